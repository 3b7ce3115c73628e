/*
 * Reports to the client that a file transfer failed, giving the transfer id and a reason string.
 * handle forwards both to ClientTransferManager.error on the main thread. Unlike
 * S2CFileTransferEndPacket, it carries no sound id and no success flag.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.net.ClientTransferManager;

import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class S2CFileTransferErrorPacket {
    private final String transferId;
    private final String reason;

    public S2CFileTransferErrorPacket(String transferId, String reason) {
        this.transferId = transferId;
        this.reason = reason;
    }

    public static void encode(S2CFileTransferErrorPacket msg, PacketBuffer buf) {
        buf.func_180714_a(msg.transferId);
        buf.func_180714_a(msg.reason);
    }

    public static S2CFileTransferErrorPacket decode(PacketBuffer buf) {
        return new S2CFileTransferErrorPacket(buf.func_150789_c(128), buf.func_150789_c(256));
    }

    public static void handle(S2CFileTransferErrorPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientTransferManager.get().error(msg.transferId, msg.reason));
        ctx.get().setPacketHandled(true);
    }
}
