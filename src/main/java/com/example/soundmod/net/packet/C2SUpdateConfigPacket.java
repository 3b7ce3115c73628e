/*
 * Lets a client change the settings of a SoundPlayerTileEntity at a block position by sending an
 * NBT payload. On the server, handle drops the packet when there is no sender, when the sender's
 * field_70170_p is null, or when the player is out of reach of the block. Otherwise it applies the
 * payload through updateFromClient. It then calls play or stop when the payload's requestPlayNow
 * or requestStopNow flag is set. A position holding any other kind of tile entity is left alone.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.gameplay.tile.SoundPlayerTileEntity;

import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.PacketBuffer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.network.NetworkEvent;

public class C2SUpdateConfigPacket {
    private final BlockPos pos;
    private final CompoundNBT payload;

    public C2SUpdateConfigPacket(BlockPos pos, CompoundNBT payload) {
        this.pos = pos;
        this.payload = payload;
    }

    public static void encode(C2SUpdateConfigPacket msg, PacketBuffer buf) {
        buf.func_179255_a(msg.pos);
        buf.func_150786_a(msg.payload);
    }

    public static C2SUpdateConfigPacket decode(PacketBuffer buf) {
        return new C2SUpdateConfigPacket(buf.func_179259_c(), buf.func_150793_b());
    }

    public static void handle(C2SUpdateConfigPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayerEntity player = ctx.get().getSender();
            if (player == null || player.field_70170_p == null) return;
            // Only a player within reach of the block may change it, by the rule of its screen's
            // container (SoundPlayerContainer.func_75145_c).
            if (player.func_70092_e(msg.pos.func_177958_n() + 0.5, msg.pos.func_177956_o() + 0.5, msg.pos.func_177952_p() + 0.5) >= 64.0) return;
            TileEntity te = player.field_70170_p.func_175625_s(msg.pos);
            if (te instanceof SoundPlayerTileEntity) {
                SoundPlayerTileEntity sound = (SoundPlayerTileEntity)te;
                // The payload is applied before the flags are read, so play and stop act on the
                // tile entity after updateFromClient has run.
                sound.updateFromClient(msg.payload);
                if (msg.payload.func_74767_n("requestPlayNow")) {
                    sound.play();
                }
                // The two flags are checked independently, so a payload with both set plays and
                // then stops.
                if (msg.payload.func_74767_n("requestStopNow")) {
                    sound.stop();
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
