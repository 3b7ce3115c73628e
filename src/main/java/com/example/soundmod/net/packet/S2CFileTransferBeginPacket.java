/*
 * Opens a file transfer on the client. It names the transfer id, the sound id being sent, the
 * total size, the expected hash and the chunk size. handle passes all five to
 * ClientTransferManager.begin on the main thread. The chunk, end and error packets later refer
 * back to the same transfer id.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.net.ClientTransferManager;

import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class S2CFileTransferBeginPacket {
    private final String transferId;
    private final String soundId;
    private final long size;
    private final String hash;
    private final int chunkSize;

    public S2CFileTransferBeginPacket(String transferId, String soundId, long size, String hash, int chunkSize) {
        this.transferId = transferId;
        this.soundId = soundId;
        this.size = size;
        this.hash = hash;
        this.chunkSize = chunkSize;
    }

    public static void encode(S2CFileTransferBeginPacket msg, PacketBuffer buf) {
        buf.func_180714_a(msg.transferId);
        buf.func_180714_a(msg.soundId);
        buf.writeLong(msg.size);
        buf.func_180714_a(msg.hash);
        buf.func_150787_b(msg.chunkSize);
    }

    /**
     * Fields are read in encode's order: two strings, the size as a long, the hash string, and the
     * chunk size last. Because size is a long, file sizes above the int range still fit.
     */
    public static S2CFileTransferBeginPacket decode(PacketBuffer buf) {
        return new S2CFileTransferBeginPacket(
                buf.func_150789_c(128),
                buf.func_150789_c(256),
                buf.readLong(),
                buf.func_150789_c(128),
                buf.func_150792_a()
        );
    }

    public static void handle(S2CFileTransferBeginPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientTransferManager.get().begin(msg.transferId, msg.soundId, msg.size, msg.hash, msg.chunkSize));
        ctx.get().setPacketHandled(true);
    }
}
