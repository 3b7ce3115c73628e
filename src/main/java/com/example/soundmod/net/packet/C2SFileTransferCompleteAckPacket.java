/*
 * Tells the server whether the client finished a file transfer, identified by transfer id, with a
 * success flag. encode writes the id and then the flag, and decode reads them in that order.
 * handle, on the main thread, passes both with the sending player to
 * SoundTransferManager.onTransferCompleteAck. Packets without a sender are ignored.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.net.SoundTransferManager;

import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class C2SFileTransferCompleteAckPacket {
    private final String transferId;
    private final boolean success;

    public C2SFileTransferCompleteAckPacket(String transferId, boolean success) {
        this.transferId = transferId;
        this.success = success;
    }

    public static void encode(C2SFileTransferCompleteAckPacket msg, PacketBuffer buf) {
        buf.func_180714_a(msg.transferId);
        buf.writeBoolean(msg.success);
    }

    public static C2SFileTransferCompleteAckPacket decode(PacketBuffer buf) {
        // The boolean comes after the id string, so it must be read second.
        return new C2SFileTransferCompleteAckPacket(buf.func_150789_c(128), buf.readBoolean());
    }

    public static void handle(C2SFileTransferCompleteAckPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayerEntity sender = ctx.get().getSender();
            if (sender != null) {
                SoundTransferManager.get().onTransferCompleteAck(sender, msg.transferId, msg.success);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
