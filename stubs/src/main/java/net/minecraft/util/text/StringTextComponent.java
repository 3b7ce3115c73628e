// Stand-in for the game's net.minecraft.util.text.StringTextComponent (the real game is not served by any registry).
package net.minecraft.util.text;

public class StringTextComponent implements ITextComponent {
    public static final ITextComponent field_240750_d_ = new StringTextComponent("");
    private final String text;

    public StringTextComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
