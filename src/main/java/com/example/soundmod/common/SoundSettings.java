/*
 * Holds per-source sound parameters with defaults, converts them to and from CompoundNBT, and
 * keeps numeric values inside fixed ranges. toNbt writes every field, storing enums by name.
 * fromNbt starts from a default instance, overwrites only the keys the tag contains, turns unknown
 * enum names into a fallback through parse, then runs sanitizeInPlace. sanitizedCopy reuses that
 * round trip to produce an independent, range-checked instance.
 */
package com.example.soundmod.common;

import net.minecraft.nbt.CompoundNBT;

/**
 * Модель настроек звука, сохраняемая в NBT и передающаяся по сети.
 */
public class SoundSettings {
    public String soundId = "";
    public float volume = 1.0f;
    public float pitch = 1.0f;
    public float radius = 16.0f;
    public boolean loop;
    public int startDelayTicks;
    public int repeatDelayTicks;
    public AttenuationMode attenuationMode = AttenuationMode.LINEAR;
    public String category = SoundCategoryEx.AMBIENT;
    public int priority;
    public boolean use3d = true;
    public boolean doppler;
    public boolean occlusion;
    public boolean reverb;
    public float reverbStrength;
    public float occlusionStrength;
    public int fadeInTicks;
    public int fadeOutTicks;
    public boolean crossfade;
    public ActivationMode activationMode = ActivationMode.CLICK;
    public RedstoneMode redstoneMode = RedstoneMode.EDGE;

    public CompoundNBT toNbt() {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74778_a("soundId", this.soundId);
        tag.func_74776_a("volume", this.volume);
        tag.func_74776_a("pitch", this.pitch);
        tag.func_74776_a("radius", this.radius);
        tag.func_74757_a("loop", this.loop);
        tag.func_74768_a("startDelayTicks", this.startDelayTicks);
        tag.func_74768_a("repeatDelayTicks", this.repeatDelayTicks);
        tag.func_74778_a("attenuationMode", this.attenuationMode.name());
        tag.func_74778_a("category", this.category);
        tag.func_74768_a("priority", this.priority);
        tag.func_74757_a("use3d", this.use3d);
        tag.func_74757_a("doppler", this.doppler);
        tag.func_74757_a("occlusion", this.occlusion);
        tag.func_74757_a("reverb", this.reverb);
        tag.func_74776_a("reverbStrength", this.reverbStrength);
        tag.func_74776_a("occlusionStrength", this.occlusionStrength);
        tag.func_74768_a("fadeInTicks", this.fadeInTicks);
        tag.func_74768_a("fadeOutTicks", this.fadeOutTicks);
        tag.func_74757_a("crossfade", this.crossfade);
        tag.func_74778_a("activationMode", this.activationMode.name());
        tag.func_74778_a("redstoneMode", this.redstoneMode.name());
        return tag;
    }

    /**
     * A tag lacking a key leaves that field at its initializer, so partial tags still load: a tag
     * holding only "volume" yields pitch 1.0 and radius 16.0.
     */
    public static SoundSettings fromNbt(CompoundNBT tag) {
        SoundSettings s = new SoundSettings();
        if (tag.func_74764_b("soundId")) s.soundId = tag.func_74779_i("soundId");
        if (tag.func_74764_b("volume")) s.volume = tag.func_74760_g("volume");
        if (tag.func_74764_b("pitch")) s.pitch = tag.func_74760_g("pitch");
        if (tag.func_74764_b("radius")) s.radius = tag.func_74760_g("radius");
        if (tag.func_74764_b("loop")) s.loop = tag.func_74767_n("loop");
        if (tag.func_74764_b("startDelayTicks")) s.startDelayTicks = tag.func_74762_e("startDelayTicks");
        if (tag.func_74764_b("repeatDelayTicks")) s.repeatDelayTicks = tag.func_74762_e("repeatDelayTicks");
        // Enums are stored by name, so renaming a constant makes old tags fall back to LINEAR
        // here.
        if (tag.func_74764_b("attenuationMode")) s.attenuationMode = parse(tag.func_74779_i("attenuationMode"), AttenuationMode.LINEAR);
        if (tag.func_74764_b("category")) s.category = tag.func_74779_i("category");
        if (tag.func_74764_b("priority")) s.priority = tag.func_74762_e("priority");
        if (tag.func_74764_b("use3d")) s.use3d = tag.func_74767_n("use3d");
        if (tag.func_74764_b("doppler")) s.doppler = tag.func_74767_n("doppler");
        if (tag.func_74764_b("occlusion")) s.occlusion = tag.func_74767_n("occlusion");
        if (tag.func_74764_b("reverb")) s.reverb = tag.func_74767_n("reverb");
        if (tag.func_74764_b("reverbStrength")) s.reverbStrength = tag.func_74760_g("reverbStrength");
        if (tag.func_74764_b("occlusionStrength")) s.occlusionStrength = tag.func_74760_g("occlusionStrength");
        if (tag.func_74764_b("fadeInTicks")) s.fadeInTicks = tag.func_74762_e("fadeInTicks");
        if (tag.func_74764_b("fadeOutTicks")) s.fadeOutTicks = tag.func_74762_e("fadeOutTicks");
        if (tag.func_74764_b("crossfade")) s.crossfade = tag.func_74767_n("crossfade");
        if (tag.func_74764_b("activationMode")) s.activationMode = parse(tag.func_74779_i("activationMode"), ActivationMode.CLICK);
        if (tag.func_74764_b("redstoneMode")) s.redstoneMode = parse(tag.func_74779_i("redstoneMode"), RedstoneMode.EDGE);
        sanitizeInPlace(s);
        return s;
    }

    /**
     * Builds the copy by writing source to NBT and reading it back, so the result shares no
     * mutable state with source. fromNbt has already sanitized it, and the second pass leaves it
     * unchanged.
     */
    public static SoundSettings sanitizedCopy(SoundSettings source) {
        SoundSettings copy = SoundSettings.fromNbt(source.toNbt());
        sanitizeInPlace(copy);
        return copy;
    }

    /**
     * Out-of-range or non-finite values are reset to their defaults rather than clamped to the
     * nearest bound: volume 9.0 becomes 1.0, not 8.0, and a NaN pitch becomes 1.0.
     */
    private static void sanitizeInPlace(SoundSettings s) {
        if (s.soundId == null) {
            s.soundId = "";
        }
        if (!Float.isFinite(s.volume) || s.volume < 0.0f || s.volume > 8.0f) {
            s.volume = 1.0f;
        }
        if (!Float.isFinite(s.pitch) || s.pitch < 0.05f || s.pitch > 4.0f) {
            s.pitch = 1.0f;
        }
        if (!Float.isFinite(s.radius) || s.radius < 0.1f || s.radius > 512.0f) {
            s.radius = 16.0f;
        }
        // The range checks on the two strengths must run before the reverb and occlusion defaults
        // below: with reverb on and reverbStrength 2.0, the value first drops to 0.0 and then
        // becomes 0.45.
        if (!Float.isFinite(s.reverbStrength) || s.reverbStrength < 0.0f || s.reverbStrength > 1.0f) {
            s.reverbStrength = 0.0f;
        }
        if (!Float.isFinite(s.occlusionStrength) || s.occlusionStrength < 0.0f || s.occlusionStrength > 1.0f) {
            s.occlusionStrength = 0.0f;
        }
        // An enabled effect whose strength is at or below 0.01 gets a usable default; when the
        // effect is off, its strength is left as is.
        if (s.reverb && s.reverbStrength <= 0.01f) {
            s.reverbStrength = 0.45f;
        }
        if (s.occlusion && s.occlusionStrength <= 0.01f) {
            s.occlusionStrength = 0.65f;
        }
        // Negative delays and fade lengths are raised to 0; there is no upper bound, so large
        // positive values pass through.
        if (s.startDelayTicks < 0) {
            s.startDelayTicks = 0;
        }
        if (s.repeatDelayTicks < 0) {
            s.repeatDelayTicks = 0;
        }
        if (s.fadeInTicks < 0) {
            s.fadeInTicks = 0;
        }
        if (s.fadeOutTicks < 0) {
            s.fadeOutTicks = 0;
        }
        // A null redstoneMode falls back to EDGE, the same value as its initializer.
        if (s.redstoneMode == null) {
            s.redstoneMode = RedstoneMode.EDGE;
        }
    }

    /**
     * Looks the name up in the fallback's own enum type. Any exception, such as from an unknown or
     * null name, returns the fallback: "CUBIC" for attenuation yields LINEAR.
     */
    private static <E extends Enum<E>> E parse(String raw, E fallback) {
        try {
            return Enum.valueOf(fallback.getDeclaringClass(), raw);
        }
        catch (Exception ignored) {
            return fallback;
        }
    }
}
