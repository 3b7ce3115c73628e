// Stand-in for the game's net.minecraft.client.gui.screen.Screen (the real game is not served by any registry).
package net.minecraft.client.gui.screen;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.client.renderer.DrawLog;
import net.minecraft.util.text.ITextComponent;

public abstract class Screen extends AbstractGui {
    protected final ITextComponent title;
    /** children: what mouse and keys reach */
    protected final List<IGuiEventListener> field_230705_e_ = new ArrayList<>();
    /** buttons: what render draws */
    protected final List<Widget> field_230710_m_ = new ArrayList<>();
    protected Minecraft field_230706_i_;
    protected FontRenderer field_230712_o_;
    /** width, height */
    public int field_230708_k_;
    public int field_230709_l_;

    protected Screen(ITextComponent title) {
        this.title = title;
    }

    /** init: takes the window, forgets the old widgets, then builds them anew */
    public void func_231158_b_(Minecraft mc, int width, int height) {
        this.field_230706_i_ = mc;
        this.field_230712_o_ = mc.field_71466_p;
        this.field_230708_k_ = width;
        this.field_230709_l_ = height;
        this.field_230710_m_.clear();
        this.field_230705_e_.clear();
        this.func_231160_c_();
    }

    /** init */
    protected void func_231160_c_() {
    }

    /** addButton: drawn and reached by input */
    protected <T extends Widget> T func_230480_a_(T widget) {
        this.field_230710_m_.add(widget);
        this.field_230705_e_.add(widget);
        return widget;
    }

    /** render */
    public void func_230430_a_(MatrixStack ms, int mouseX, int mouseY, float partialTicks) {
        for (Widget w : this.field_230710_m_) {
            w.func_230430_a_(ms, mouseX, mouseY, partialTicks);
        }
    }

    /** renderBackground: the translucent shade over the world */
    public void func_230446_a_(MatrixStack ms) {
        func_238467_a_(ms, 0, 0, this.field_230708_k_, this.field_230709_l_, 0xC0101010);
    }

    /** renderTooltip */
    public void func_238652_a_(MatrixStack ms, ITextComponent text, int x, int y) {
        DrawLog.tooltip(ms, x, y, text.getString());
    }

    /** mouseClicked: offered to the children in order until one takes it; the other text fields lose focus */
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        IGuiEventListener taker = null;
        for (IGuiEventListener child : this.field_230705_e_) {
            if (child.func_231044_a_(mouseX, mouseY, button)) {
                taker = child;
                break;
            }
        }
        for (IGuiEventListener child : this.field_230705_e_) {
            if (child != taker && child instanceof TextFieldWidget) {
                ((TextFieldWidget) child).func_146195_b(false);
            }
        }
        return taker != null;
    }

    /** mouseScrolled: to the child under the mouse */
    public boolean func_231043_a_(double mouseX, double mouseY, double delta) {
        for (IGuiEventListener child : this.field_230705_e_) {
            if (child.func_231047_b_(mouseX, mouseY)) {
                return child.func_231043_a_(mouseX, mouseY, delta);
            }
        }
        return false;
    }

    /** keyPressed: Escape closes */
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            this.func_231175_as__();
            return true;
        }
        return false;
    }

    /** charTyped */
    public boolean func_231042_a_(char c, int modifiers) {
        return false;
    }

    /** closeScreen */
    public void func_231175_as__() {
        this.field_230706_i_.func_147108_a(null);
    }

    /** onClose: the screen is closed or replaced */
    public void func_231164_f_() {
    }

    /** tick */
    public void func_231023_e_() {
    }
}
