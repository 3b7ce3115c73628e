/*
 * Carries one piece of a file transfer from server to client: the transfer id, the chunk's index
 * and its bytes. handle hands all three to ClientTransferManager.chunk on the main thread.
 * Matching the chunk to the transfer opened by S2CFileTransferBeginPacket is left to that manager.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.net.ClientTransferManager;

import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class S2CFileChunkPacket {
    private final String transferId;
    private final int chunkIndex;
    private final byte[] bytes;

    public S2CFileChunkPacket(String transferId, int chunkIndex, byte[] bytes) {
        this.transferId = transferId;
        this.chunkIndex = chunkIndex;
        this.bytes = bytes;
    }

    public static void encode(S2CFileChunkPacket msg, PacketBuffer buf) {
        buf.func_180714_a(msg.transferId);
        buf.func_150787_b(msg.chunkIndex);
        // The byte count is written on its own before the array. decode reads it first and passes
        // it to the byte read, so the two methods must keep this pair together and in this order.
        buf.func_150787_b(msg.bytes.length);
        buf.func_179250_a(msg.bytes);
    }

    public static S2CFileChunkPacket decode(PacketBuffer buf) {
        String transferId = buf.func_150789_c(128);
        int chunkIndex = buf.func_150792_a();
        int size = buf.func_150792_a();
        byte[] bytes = buf.func_189425_b(size);
        return new S2CFileChunkPacket(transferId, chunkIndex, bytes);
    }

    public static void handle(S2CFileChunkPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientTransferManager.get().chunk(msg.transferId, msg.chunkIndex, msg.bytes));
        ctx.get().setPacketHandled(true);
    }
}
