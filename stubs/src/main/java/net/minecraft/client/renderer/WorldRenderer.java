// Stand-in for the game's net.minecraft.client.renderer.WorldRenderer (the real game is not served by any registry).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;
import net.minecraft.util.math.AxisAlignedBB;

public class WorldRenderer {
    /** drawBoundingBox: the box's twelve edges in one colour */
    public static void func_228430_a_(MatrixStack ms, IVertexBuilder buffer, AxisAlignedBB box, float red, float green, float blue, float alpha) {
        DrawLog.box(ms, box, red, green, blue, alpha);
    }
}
