// Stand-in for the game's net.minecraft.client.gui.widget.TextFieldWidget (the real game is not served by any registry).
package net.minecraft.client.gui.widget;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.DrawLog;
import net.minecraft.util.text.ITextComponent;

/** One line of text, at most 32 characters; the selection runs from cursor to selectionEnd. */
public class TextFieldWidget extends Widget {
    private String text = "";
    private static final int MAX_LENGTH = 32;
    private int cursor;
    private int selectionEnd;

    public TextFieldWidget(FontRenderer font, int x, int y, int width, int height, ITextComponent title) {
        super(x, y, width, height, title);
    }

    /** setText: cut to the maximum length, cursor at the end */
    public void func_146180_a(String value) {
        this.text = value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH) : value;
        this.cursor = this.selectionEnd = this.text.length();
    }

    /** getText */
    public String func_146179_b() {
        return text;
    }

    /** setFocused2 */
    public void func_146195_b(boolean focused) {
        setFocused(focused);
    }

    @Override
    public void func_230431_b_(MatrixStack ms, int mouseX, int mouseY, float partialTicks) {
        String state = func_230999_j_() ? "focused" : "";
        if (cursor != selectionEnd) {
            state += " sel " + Math.min(cursor, selectionEnd) + "-" + Math.max(cursor, selectionEnd);
        }
        DrawLog.widget(ms, "field", x, y, width, height, text, state.trim());
    }

    /** mouseClicked: a visible field takes the focus when hit and loses it otherwise; the cursor goes to the end */
    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        if (!this.field_230694_p_) {
            return false;
        }
        boolean hit = over(mouseX, mouseY);
        setFocused(hit);
        if (hit && button == 0) {
            this.cursor = this.selectionEnd = text.length();
            return true;
        }
        return false;
    }

    /** charTyped: printable characters replace the selection */
    @Override
    public boolean func_231042_a_(char c, int modifiers) {
        if (!canWrite() || c < ' ' || c == 127 || c == '\u00a7') {
            return false;
        }
        write(String.valueOf(c));
        return true;
    }

    /** keyPressed: Backspace deletes; Ctrl+A (modifiers 2) selects all, so the next character replaces it */
    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        if (!canWrite()) {
            return false;
        }
        if (keyCode == 65 && (modifiers & 2) != 0) {
            this.cursor = text.length();
            this.selectionEnd = 0;
            return true;
        }
        if (keyCode == 259) {
            if (cursor == selectionEnd) {
                this.selectionEnd = Math.max(0, cursor - 1);
            }
            write("");
            return true;
        }
        return false;
    }

    private boolean canWrite() {
        return this.field_230694_p_ && func_230999_j_();
    }

    /** Replaces the selection with s, as far as the maximum length allows. */
    private void write(String s) {
        int start = Math.min(cursor, selectionEnd);
        int end = Math.max(cursor, selectionEnd);
        int room = MAX_LENGTH - text.length() + (end - start);
        String add = s.length() > room ? s.substring(0, room) : s;
        this.text = text.substring(0, start) + add + text.substring(end);
        this.cursor = this.selectionEnd = start + add.length();
    }
}
