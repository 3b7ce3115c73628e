// Stand-in for the game's net.minecraft.client.gui.widget.TextFieldWidget (the real game is not served by any registry).
package net.minecraft.client.gui.widget;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.KeyboardListener;
import net.minecraft.client.Minecraft;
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

    /** keyPressed: editing keys; modifiers 1 = Shift, 2 = Ctrl */
    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        if (!canWrite()) {
            return false;
        }
        boolean shift = (modifiers & 1) != 0;
        if ((modifiers & 2) != 0 && !shift) {
            KeyboardListener clipboard = Minecraft.func_71410_x().field_195559_v;
            switch (keyCode) {
                case 65: // A: select all
                    this.cursor = text.length();
                    this.selectionEnd = 0;
                    return true;
                case 67: // C: copy
                    clipboard.func_197960_a(selected());
                    return true;
                case 86: // V: paste
                    write(clipboard.func_197965_a());
                    return true;
                case 88: // X: cut
                    clipboard.func_197960_a(selected());
                    write("");
                    return true;
                default:
                    break;
            }
        }
        switch (keyCode) {
            case 259: // Backspace
                delete(-1);
                return true;
            case 261: // Delete
                delete(1);
                return true;
            case 262: // Right
                moveTo(cursor + 1, shift);
                return true;
            case 263: // Left
                moveTo(cursor - 1, shift);
                return true;
            case 268: // Home
                moveTo(0, shift);
                return true;
            case 269: // End
                moveTo(text.length(), shift);
                return true;
            default:
                return false;
        }
    }

    private boolean canWrite() {
        return this.field_230694_p_ && func_230999_j_();
    }

    private String selected() {
        return text.substring(Math.min(cursor, selectionEnd), Math.max(cursor, selectionEnd));
    }

    /** Replaces the selection with s, as far as the maximum length allows. */
    private void write(String s) {
        int start = Math.min(cursor, selectionEnd);
        int end = Math.max(cursor, selectionEnd);
        StringBuilder allowed = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c >= ' ' && c != 127 && c != '\u00a7') {
                allowed.append(c);
            }
        }
        int room = MAX_LENGTH - text.length() + (end - start);
        String add = allowed.length() > room ? allowed.substring(0, room) : allowed.toString();
        this.text = text.substring(0, start) + add + text.substring(end);
        this.cursor = this.selectionEnd = start + add.length();
    }

    /** Deletes the selection, or else one character before (-1) or after (1) the cursor. */
    private void delete(int direction) {
        if (cursor == selectionEnd) {
            this.selectionEnd = Math.max(0, Math.min(text.length(), cursor + direction));
        }
        write("");
    }

    private void moveTo(int position, boolean keepSelection) {
        this.cursor = Math.max(0, Math.min(text.length(), position));
        if (!keepSelection) {
            this.selectionEnd = this.cursor;
        }
    }
}
