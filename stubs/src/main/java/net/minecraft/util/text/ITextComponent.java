// Stand-in for the game's net.minecraft.util.text.ITextComponent (the real game is not served by any registry).
package net.minecraft.util.text;

public interface ITextComponent {
    /** getString: the text as a player reads it. */
    String getString();
}
