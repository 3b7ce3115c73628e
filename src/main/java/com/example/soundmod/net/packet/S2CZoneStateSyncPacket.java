/*
 * Pushes zone state for one block to the client as a position plus an NBT payload, decoded in the
 * order it is encoded. On the game thread the handler finds the tile entity at that position
 * through mc.field_71441_e and hands the payload to loadZoneSyncPayload only if it is a
 * SoundPlayerTileEntity; anything else drops the payload.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.gameplay.tile.SoundPlayerTileEntity;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.PacketBuffer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.network.NetworkEvent;

public class S2CZoneStateSyncPacket {
    private final BlockPos pos;
    private final CompoundNBT payload;

    public S2CZoneStateSyncPacket(BlockPos pos, CompoundNBT payload) {
        this.pos = pos;
        this.payload = payload;
    }

    public static void encode(S2CZoneStateSyncPacket msg, PacketBuffer buf) {
        buf.func_179255_a(msg.pos);
        buf.func_150786_a(msg.payload);
    }

    public static S2CZoneStateSyncPacket decode(PacketBuffer buf) {
        return new S2CZoneStateSyncPacket(buf.func_179259_c(), buf.func_150793_b());
    }

    public static void handle(S2CZoneStateSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.func_71410_x();
            // A null mc.field_71441_e ends the work quietly instead of throwing on the lookup
            // below.
            if (mc.field_71441_e == null) return;
            TileEntity te = mc.field_71441_e.func_175625_s(msg.pos);
            if (te instanceof SoundPlayerTileEntity) {
                ((SoundPlayerTileEntity)te).loadZoneSyncPayload(msg.payload);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
