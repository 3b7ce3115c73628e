// Stand-in for the game's net.minecraft.nbt.INBT (the real game is not served by any registry).
package net.minecraft.nbt;

/** A compound or a list; plain values are kept inside them as boxed numbers and strings. */
public interface INBT {
}
