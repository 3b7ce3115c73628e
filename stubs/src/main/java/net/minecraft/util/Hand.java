// Stand-in for the game's net.minecraft.util.Hand (the real game is not served by any registry).
package net.minecraft.util;

public enum Hand {
    MAIN_HAND, OFF_HAND
}
