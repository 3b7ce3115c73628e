// Stand-in for the game's net.minecraft.block.material.Material (the real game is not served by any registry).
package net.minecraft.block.material;

public class Material {
    /** ROCK */
    public static final Material field_151576_e = new Material();
}
