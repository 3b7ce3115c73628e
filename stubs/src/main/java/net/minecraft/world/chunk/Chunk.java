// Stand-in for the game's net.minecraft.world.chunk.Chunk (the real game is not served by any registry).
package net.minecraft.world.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class Chunk {
    public final World world;
    public final int x;
    public final int z;
    private final Map<BlockPos, TileEntity> tiles = new HashMap<>();

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    /** getTileEntityMap */
    public Map<BlockPos, TileEntity> func_177434_r() {
        return tiles;
    }
}
