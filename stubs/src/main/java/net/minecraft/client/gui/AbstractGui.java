// Stand-in for the game's net.minecraft.client.gui.AbstractGui (the real game is not served by any registry).
package net.minecraft.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;
import net.minecraft.client.renderer.DrawLog;

public abstract class AbstractGui {
    /** fill: a rectangle in ARGB colour */
    public static void func_238467_a_(MatrixStack ms, int x1, int y1, int x2, int y2, int color) {
        DrawLog.fill(ms, x1, y1, x2, y2, color);
    }
}
