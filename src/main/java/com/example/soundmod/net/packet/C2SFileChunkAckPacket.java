/*
 * Acknowledges to the server that one file chunk was received, identified by its transfer id and
 * chunk index. encode and decode handle the two fields in that order. handle, on the main thread,
 * forwards the ack with the sending player to SoundTransferManager.onChunkAck and does nothing
 * when there is no sender.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.net.SoundTransferManager;

import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class C2SFileChunkAckPacket {
    private final String transferId;
    private final int chunkIndex;

    public C2SFileChunkAckPacket(String transferId, int chunkIndex) {
        this.transferId = transferId;
        this.chunkIndex = chunkIndex;
    }

    public static void encode(C2SFileChunkAckPacket msg, PacketBuffer buf) {
        buf.func_180714_a(msg.transferId);
        buf.func_150787_b(msg.chunkIndex);
    }

    public static C2SFileChunkAckPacket decode(PacketBuffer buf) {
        // transferId is read before chunkIndex, matching the order encode writes them.
        return new C2SFileChunkAckPacket(buf.func_150789_c(128), buf.func_150792_a());
    }

    public static void handle(C2SFileChunkAckPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayerEntity sender = ctx.get().getSender();
            if (sender != null) {
                SoundTransferManager.get().onChunkAck(sender, msg.transferId, msg.chunkIndex);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
