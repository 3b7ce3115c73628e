// Stand-in for the game's net.minecraft.world.World (the real game is not served by any registry).
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.block.BlockState;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.tileentity.ITickableTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.RayTraceContext;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.chunk.AbstractChunkProvider;
import net.minecraft.world.chunk.Chunk;

public abstract class World implements IBlockReader {
    /** isRemote: true on the client side. */
    public final boolean field_72995_K;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final Set<BlockPos> powered = new HashSet<>();
    private final AbstractChunkProvider chunkProvider = this::chunkExists;
    protected long gameTime;

    protected World(boolean isRemote) {
        this.field_72995_K = isRemote;
    }

    public abstract List<? extends PlayerEntity> getPlayers();

    public Map<BlockPos, BlockState> blocks() {
        return blocks;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.get(pos);
    }

    /** Places a block; a block with a tile entity gets a new one at that position. */
    public TileEntity setBlockState(BlockPos pos, BlockState state) {
        // The game's method returns whether the block changed and sends neighbor and client
        // updates, while this one only stores the state and swaps the tile entity.
        blocks.put(pos, state);
        Map<BlockPos, TileEntity> tiles = func_175726_f(pos).func_177434_r();
        tiles.remove(pos);
        if (!state.func_177230_c().hasTileEntity(state)) {
            return null;
        }
        TileEntity te = state.func_177230_c().createTileEntity(state, this);
        te.func_226984_a_(this, pos);
        tiles.put(pos, te);
        return te;
    }

    @Override
    public TileEntity func_175625_s(BlockPos pos) {
        Chunk chunk = chunks.get(chunkKey(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4));
        return chunk == null ? null : chunk.func_177434_r().get(pos);
    }

    /** isBlockPowered */
    public boolean func_175640_z(BlockPos pos) {
        // Power here comes only from setPowered, while the game's check asks each of the six
        // neighbors for a redstone signal.
        return powered.contains(pos);
    }

    /** A redstone signal at pos goes on or off; the block there gets a neighbor update. */
    public void setPowered(BlockPos pos, boolean on) {
        if (on) {
            powered.add(pos);
        } else {
            powered.remove(pos);
        }
        BlockState state = getBlockState(pos);
        if (state != null) {
            state.func_177230_c().func_220069_a(state, this, pos, state.func_177230_c(), pos, false);
        }
    }

    /** getGameTime */
    public long func_82737_E() {
        return gameTime;
    }

    /** getChunkAt */
    public Chunk func_175726_f(BlockPos pos) {
        return func_212866_a_(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4);
    }

    /** getChunk */
    public Chunk func_212866_a_(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(chunkKey(chunkX, chunkZ), k -> new Chunk(this, chunkX, chunkZ));
    }

    /** getChunkProvider */
    public AbstractChunkProvider func_72863_F() {
        return chunkProvider;
    }

    private boolean chunkExists(int chunkX, int chunkZ) {
        if (chunks.containsKey(chunkKey(chunkX, chunkZ))) {
            return true;
        }
        for (PlayerEntity p : getPlayers()) {
            BlockPos pos = p.func_233580_cy_();
            if (pos.func_177958_n() >> 4 == chunkX && pos.func_177952_p() >> 4 == chunkZ) {
                return true;
            }
        }
        return false;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL);
    }

    /** Ticks every tickable tile entity once. */
    public void tickTiles() {
        gameTime++;
        List<TileEntity> tiles = new ArrayList<>();
        for (Chunk chunk : chunks.values()) {
            tiles.addAll(chunk.func_177434_r().values());
        }
        for (TileEntity te : tiles) {
            if (te instanceof ITickableTileEntity) {
                ((ITickableTileEntity) te).func_73660_a();
            }
        }
    }

    /** rayTraceBlocks: BLOCK at the first placed block the segment passes through, else MISS. */
    public RayTraceResult func_217299_a(RayTraceContext ctx) {
        Vector3d a = ctx.start;
        Vector3d b = ctx.end;
        double dx = b.field_72450_a - a.field_72450_a;
        double dy = b.field_72448_b - a.field_72448_b;
        double dz = b.field_72449_c - a.field_72449_c;
        // The segment is sampled sixteen times per block of length, and any stored block counts as
        // a full cube, while the game's trace steps exactly through each block's collision shape;
        // a 3-block segment gives 48 steps and tests 49 points.
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 16));
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vector3d p = new Vector3d(a.field_72450_a + dx * t, a.field_72448_b + dy * t, a.field_72449_c + dz * t);
            BlockPos pos = new BlockPos(p.field_72450_a, p.field_72448_b, p.field_72449_c);
            if (blocks.containsKey(pos)) {
                return new BlockRayTraceResult(p, pos, RayTraceResult.Type.BLOCK);
            }
        }
        return new BlockRayTraceResult(b, new BlockPos(b.field_72450_a, b.field_72448_b, b.field_72449_c), RayTraceResult.Type.MISS);
    }
}
