/*
 * Keeps one global diagnostic level and gates log output on it. Callers set the level directly, by
 * numeric code, or with an on/off switch. log and warn format a tagged message and send it to
 * SoundMod.LOGGER only when enabled reports that the threshold is reached. The most verbose level
 * also requires the dev logging profile.
 */
package com.example.soundmod.core;

import com.example.soundmod.SoundMod;

/**
 * Ступенчатый режим диагностики звуковой системы.
 */
public final class SoundDebug {
    /**
     * volatile, so a level set on one thread is seen by logging calls on other threads.
     */
    private static volatile Level level = Level.OFF;

    private SoundDebug() {
    }

    public static Level getLevel() {
        return level;
    }

    public static void setLevel(Level newLevel) {
        level = newLevel == null ? Level.OFF : newLevel;
        SoundMod.LOGGER.info("[SOUNDDBG][COMMAND][GLOBAL] level={}", level.name());
    }

    public static void setLevelCode(int code) {
        setLevel(Level.fromCode(code));
    }

    /**
     * Enabling raises the level to L2 only when it is OFF; an existing L1 or L3 is kept. Disabling
     * always sets OFF.
     */
    public static void setEnabled(boolean enabled) {
        if (enabled) {
            if (level == Level.OFF) {
                setLevel(Level.L2);
            }
        } else {
            setLevel(Level.OFF);
        }
    }

    /**
     * Threshold OFF has code 0, so it passes even when the level is OFF. Threshold L3 with level
     * L3 still fails outside the dev profile.
     */
    public static boolean enabled(Level threshold) {
        if (threshold == Level.L3 && !isDevProfile()) {
            return false;
        }
        return level.code() >= threshold.code();
    }

    private static boolean isDevProfile() {
        try {
            String profile = ModConfig.LOG_PROFILE.get();
            return profile != null && profile.trim().equalsIgnoreCase("dev");
        } catch (Exception ignored) {
            return false;
        }
    }

    public static void log(Level threshold, String stage, String id, String message, Object... args) {
        if (!enabled(threshold)) {
            return;
        }
        String fmt = "[SOUNDDBG][" + stage + "][" + id + "] " + message;
        SoundMod.LOGGER.info(fmt, args);
    }

    public static void warn(Level threshold, String stage, String id, String message, Object... args) {
        if (!enabled(threshold)) {
            return;
        }
        String fmt = "[SOUNDDBG][" + stage + "][" + id + "] " + message;
        SoundMod.LOGGER.warn(fmt, args);
    }

    public enum Level {
        OFF(0),
        L1(1),
        L2(2),
        L3(3);

        private final int code;

        Level(int code) {
            this.code = code;
        }

        public int code() {
            return this.code;
        }

        /**
         * Codes with no matching level map to OFF; for example, 7 or -1 yields OFF.
         */
        public static Level fromCode(int code) {
            for (Level level : values()) {
                if (level.code == code) {
                    return level;
                }
            }
            return OFF;
        }
    }
}
