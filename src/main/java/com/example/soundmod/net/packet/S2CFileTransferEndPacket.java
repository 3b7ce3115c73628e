/*
 * Closes a file transfer on the client with a success flag and a reason. encode writes transferId,
 * soundId, success and reason in that order, and decode reads them back the same way. handle
 * passes transferId, success and reason to ClientTransferManager.end on the main thread. soundId
 * travels in the packet but is not passed on by the handler.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.net.ClientTransferManager;

import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class S2CFileTransferEndPacket {
    private final String transferId;
    private final String soundId;
    private final boolean success;
    private final String reason;

    public S2CFileTransferEndPacket(String transferId, String soundId, boolean success, String reason) {
        this.transferId = transferId;
        this.soundId = soundId;
        this.success = success;
        this.reason = reason;
    }

    public static void encode(S2CFileTransferEndPacket msg, PacketBuffer buf) {
        buf.func_180714_a(msg.transferId);
        buf.func_180714_a(msg.soundId);
        buf.writeBoolean(msg.success);
        buf.func_180714_a(msg.reason);
    }

    public static S2CFileTransferEndPacket decode(PacketBuffer buf) {
        // The boolean sits between the two id strings and the reason, so moving it in encode
        // requires the same move here.
        return new S2CFileTransferEndPacket(buf.func_150789_c(128), buf.func_150789_c(256), buf.readBoolean(), buf.func_150789_c(256));
    }

    public static void handle(S2CFileTransferEndPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientTransferManager.get().end(msg.transferId, msg.success, msg.reason));
        ctx.get().setPacketHandled(true);
    }
}
