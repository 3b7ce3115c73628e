// Stand-in for the game's net.minecraft.world.chunk.AbstractChunkProvider (the real game is not served by any registry).
package net.minecraft.world.chunk;

public interface AbstractChunkProvider {
    /** chunkExists */
    boolean func_73149_a(int chunkX, int chunkZ);
}
