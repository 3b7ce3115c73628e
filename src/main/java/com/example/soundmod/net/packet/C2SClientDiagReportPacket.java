/*
 * Carries a client's answer to a server diagnostic request about one sound id. It holds the echoed
 * request id, the cache status name, the resolved local path, the file's hash and size, and a
 * free-text note. S2CClientDiagRequestPacket builds it on the client, where size is -1 and the
 * hash is empty when no file was found, and note holds any error text. On the server, handle
 * passes the whole packet, with the sending player, to ModCommands.handleClientDiagReport.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.command.ModCommands;

import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class C2SClientDiagReportPacket {
    public final String requestId;
    public final String soundId;
    public final String status;
    public final String localPath;
    public final String actualHash;
    public final long size;
    public final String note;

    public C2SClientDiagReportPacket(String requestId, String soundId, String status, String localPath, String actualHash, long size, String note) {
        this.requestId = requestId;
        this.soundId = soundId;
        this.status = status;
        this.localPath = localPath;
        this.actualHash = actualHash;
        this.size = size;
        this.note = note;
    }

    public static void encode(C2SClientDiagReportPacket msg, PacketBuffer buf) {
        buf.func_180714_a(msg.requestId);
        buf.func_180714_a(msg.soundId);
        buf.func_180714_a(msg.status);
        buf.func_180714_a(msg.localPath);
        buf.func_180714_a(msg.actualHash);
        buf.writeLong(msg.size);
        buf.func_180714_a(msg.note);
    }

    /**
     * Arguments are read in the field order that encode writes them, with size as a long between
     * actualHash and note. Reordering either method breaks the other.
     */
    public static C2SClientDiagReportPacket decode(PacketBuffer buf) {
        return new C2SClientDiagReportPacket(
                buf.func_150789_c(128),
                buf.func_150789_c(256),
                buf.func_150789_c(64),
                buf.func_150789_c(32767),
                buf.func_150789_c(128),
                buf.readLong(),
                buf.func_150789_c(32767));
    }

    public static void handle(C2SClientDiagReportPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayerEntity sender = ctx.get().getSender();
            // Reports that arrive without a sender are discarded.
            if (sender != null) {
                ModCommands.handleClientDiagReport(sender, msg);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
