// Stand-in for the game's net.minecraft.world.IBlockReader (the real game is not served by any registry).
package net.minecraft.world;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;

public interface IBlockReader {
    /** getTileEntity */
    TileEntity func_175625_s(BlockPos pos);
}
