// Stand-in for the game's net.minecraft.tileentity.ITickableTileEntity (the real game is not served by any registry).
package net.minecraft.tileentity;

public interface ITickableTileEntity {
    /** tick, once per server tick */
    void func_73660_a();
}
