// Stand-in for the game's net.minecraft.client.gui.widget.Widget (the real game is not served by any registry).
package net.minecraft.client.gui.widget;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.renderer.DrawLog;
import net.minecraft.util.text.ITextComponent;

public abstract class Widget extends AbstractGui implements IGuiEventListener {
    public int x;
    public int y;
    protected int width;
    protected int height;
    private ITextComponent message;
    /** active, visible */
    public boolean field_230693_o_ = true;
    public boolean field_230694_p_ = true;
    private boolean focused;

    public Widget(int x, int y, int width, int height, ITextComponent message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** render: only when visible */
    public void func_230430_a_(MatrixStack ms, int mouseX, int mouseY, float partialTicks) {
        if (this.field_230694_p_) {
            this.func_230431_b_(ms, mouseX, mouseY, partialTicks);
        }
    }

    /** renderButton */
    public void func_230431_b_(MatrixStack ms, int mouseX, int mouseY, float partialTicks) {
        // Unlike the game's Widget, which draws a textured button, this only records a line in
        // DrawLog and shows no hover highlight.
        DrawLog.widget(ms, "button", x, y, width, height, message.getString(), this.field_230693_o_ ? "active" : "inactive");
    }

    /** mouseClicked: a left click on a visible, active widget */
    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        if (button == 0 && this.field_230693_o_ && this.field_230694_p_ && over(mouseX, mouseY)) {
            // The game's Widget plays the click sound before onClick; no sound is played here.
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    /** isMouseOver */
    @Override
    public boolean func_231047_b_(double mouseX, double mouseY) {
        return this.field_230693_o_ && this.field_230694_p_ && over(mouseX, mouseY);
    }

    protected boolean over(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** isFocused */
    public boolean func_230999_j_() {
        return focused;
    }

    protected void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** setMessage */
    public void func_238482_a_(ITextComponent message) {
        this.message = message;
    }

    public ITextComponent getMessage() {
        return message;
    }
}
