// Stand-in for the game's net.minecraft.block.BlockState (the real game is not served by any registry).
package net.minecraft.block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    /** getBlock */
    public Block func_177230_c() {
        return block;
    }
}
