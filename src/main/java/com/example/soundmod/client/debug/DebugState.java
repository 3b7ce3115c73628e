/*
 * Holds the single client-side switch that the debug overlay checks before drawing anything.
 */
package com.example.soundmod.client.debug;

public final class DebugState {
    private static boolean enabled;

    private DebugState() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        DebugState.enabled = enabled;
    }
}
