// Stand-in for the game's net.minecraft.util.math.BlockRayTraceResult (the real game is not served by any registry).
package net.minecraft.util.math;

import net.minecraft.util.math.vector.Vector3d;

public class BlockRayTraceResult extends RayTraceResult {
    private final BlockPos pos;

    public BlockRayTraceResult(Vector3d hitVec, BlockPos pos, Type type) {
        super(hitVec, type);
        this.pos = pos;
    }

    /** getPos */
    public BlockPos func_216350_a() {
        return pos;
    }
}
