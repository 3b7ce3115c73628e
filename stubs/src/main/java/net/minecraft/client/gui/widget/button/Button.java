// Stand-in for the game's net.minecraft.client.gui.widget.button.Button (the real game is not served by any registry).
package net.minecraft.client.gui.widget.button;

import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.text.ITextComponent;

public class Button extends Widget {
    private final IPressable onPress;

    public Button(int x, int y, int width, int height, ITextComponent message, IPressable onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public void onPress() {
        this.onPress.onPress(this);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    /** keyPressed: Enter, Space or keypad Enter press the button that last took a click */
    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        if (this.field_230693_o_ && this.field_230694_p_ && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
            onPress();
            return true;
        }
        return false;
    }

    public interface IPressable {
        void onPress(Button button);
    }
}
