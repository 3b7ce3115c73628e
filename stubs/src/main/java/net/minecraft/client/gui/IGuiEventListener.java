// Stand-in for the game's net.minecraft.client.gui.IGuiEventListener (the real game is not served by any registry).
package net.minecraft.client.gui;

/** Each method answers whether the event was taken. */
public interface IGuiEventListener {
    /** mouseClicked */
    default boolean func_231044_a_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseScrolled */
    default boolean func_231043_a_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** keyPressed */
    default boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** charTyped */
    default boolean func_231042_a_(char c, int modifiers) {
        return false;
    }

    /** isMouseOver */
    default boolean func_231047_b_(double mouseX, double mouseY) {
        return false;
    }
}
