/*
 * Menu tied to one block position, built on the client from a PacketBuffer and on the server from
 * an explicit world and pos. Neither constructor adds slots or keeps the inventory or player. Only
 * world and pos are kept, and getTile looks the tile up again on each call.
 */
package com.example.soundmod.gameplay.container;

import com.example.soundmod.gameplay.tile.SoundPlayerTileEntity;
import com.example.soundmod.registry.ModContainers;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.Container;
import net.minecraft.network.PacketBuffer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class SoundPlayerContainer extends Container {

    private final World world;
    private final BlockPos pos;

    public SoundPlayerContainer(int id, PlayerInventory playerInventory, PacketBuffer data) {
        // World and player both come from playerInventory's field_70458_d, and
        // data.func_179259_c() supplies the pos.
        this(id, playerInventory.field_70458_d.field_70170_p, data.func_179259_c(), playerInventory, playerInventory.field_70458_d);
    }

    public SoundPlayerContainer(int id, World world, BlockPos pos, PlayerInventory playerInventory, PlayerEntity player) {
        super(ModContainers.SOUND_PLAYER.get(), id);
        this.world = world;
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }

    public SoundPlayerTileEntity getTile() {
        TileEntity te = world.func_175625_s(pos);
        // This returns null once the block at pos no longer holds a SoundPlayerTileEntity, so
        // callers must check.
        return te instanceof SoundPlayerTileEntity ? (SoundPlayerTileEntity) te : null;
    }

    @Override
    public boolean func_75145_c(PlayerEntity player) {
        // The limit of 64.0 is measured from the centre of the block at pos, which is its
        // coordinates plus 0.5 on each axis.
        return player.func_70092_e(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5) < 64.0;
    }
}
