// Stand-in for the game's net.minecraft.util.math.RayTraceResult (the real game is not served by any registry).
package net.minecraft.util.math;

import net.minecraft.util.math.vector.Vector3d;

public abstract class RayTraceResult {
    protected final Vector3d hitVec;
    private final Type type;

    protected RayTraceResult(Vector3d hitVec, Type type) {
        this.hitVec = hitVec;
        this.type = type;
    }

    /** getType */
    public Type func_216346_c() {
        return type;
    }

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
