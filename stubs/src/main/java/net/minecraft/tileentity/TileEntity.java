// Stand-in for the game's net.minecraft.tileentity.TileEntity (the real game is not served by any registry).
package net.minecraft.tileentity;

import net.minecraft.block.BlockState;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SUpdateTileEntityPacket;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public abstract class TileEntity {
    private final TileEntityType<?> type;
    /** world */
    protected World field_145850_b;
    /** pos */
    protected BlockPos field_174879_c = new BlockPos(0, 0, 0);

    public TileEntity(TileEntityType<?> type) {
        this.type = type;
    }

    /** setWorldAndPos */
    public void func_226984_a_(World world, BlockPos pos) {
        this.field_145850_b = world;
        this.field_174879_c = pos;
    }

    /** getPos */
    public BlockPos func_174877_v() {
        return field_174879_c;
    }

    /** getBlockState */
    public BlockState func_195044_w() {
        return field_145850_b == null ? null : field_145850_b.getBlockState(field_174879_c);
    }

    /** markDirty: the world keeps the tile; saving happens when the world saves. */
    public void func_70296_d() {
    }

    /** write (save) */
    public CompoundNBT func_189515_b(CompoundNBT tag) {
        // An unregistered type writes the text "null" as its id here, where the game's class
        // throws instead.
        tag.func_74778_a("id", String.valueOf(type.getRegistryName()));
        tag.func_74768_a("x", field_174879_c.func_177958_n());
        tag.func_74768_a("y", field_174879_c.func_177956_o());
        tag.func_74768_a("z", field_174879_c.func_177952_p());
        return tag;
    }

    /** read (load) */
    public void func_230337_a_(BlockState state, CompoundNBT tag) {
        this.field_174879_c = new BlockPos(tag.func_74762_e("x"), tag.func_74762_e("y"), tag.func_74762_e("z"));
    }

    /** getUpdatePacket */
    public SUpdateTileEntityPacket func_189518_D_() {
        return null;
    }

    /** getUpdateTag */
    public CompoundNBT func_189517_E_() {
        return func_189515_b(new CompoundNBT());
    }

    public void onDataPacket(NetworkManager net, SUpdateTileEntityPacket packet) {
    }
}
