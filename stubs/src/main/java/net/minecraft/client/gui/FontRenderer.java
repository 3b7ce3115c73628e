// Stand-in for the game's net.minecraft.client.gui.FontRenderer (the real game is not served by any registry).
package net.minecraft.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;
import net.minecraft.client.renderer.DrawLog;
import net.minecraft.util.text.ITextComponent;

public class FontRenderer {
    /** draw text */
    public void func_243248_b(MatrixStack ms, ITextComponent text, float x, float y, int color) {
        DrawLog.text(ms, x, y, color, text.getString());
    }

    /** draw text with shadow */
    public void func_243246_a(MatrixStack ms, ITextComponent text, float x, float y, int color) {
        DrawLog.text(ms, x, y, color, text.getString());
    }
}
