/*
 * Answers a server's diagnostic request about one sound id from the client's sound cache. handle
 * looks up the id's cache status and resolved file path. When the file exists, it measures the
 * file's size and SHA-256 hash. It sends all of this back in a C2SClientDiagReportPacket that
 * echoes the request id, so the server can match the answer to its request.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.net.NetworkHandler;
import com.example.soundmod.sounddata.client.ClientSoundCache;
import com.example.soundmod.util.HashUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class S2CClientDiagRequestPacket {
    public final String requestId;
    public final String soundId;

    public S2CClientDiagRequestPacket(String requestId, String soundId) {
        this.requestId = requestId;
        this.soundId = soundId;
    }

    public static void encode(S2CClientDiagRequestPacket msg, PacketBuffer buf) {
        buf.func_180714_a(msg.requestId);
        buf.func_180714_a(msg.soundId);
    }

    public static S2CClientDiagRequestPacket decode(PacketBuffer buf) {
        return new S2CClientDiagRequestPacket(buf.func_150789_c(128), buf.func_150789_c(256));
    }

    public static void handle(S2CClientDiagRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientSoundCache cache = ClientSoundCache.get();
            ClientSoundCache.Status status = cache.status(msg.soundId);
            Path path = cache.resolveBySoundId(msg.soundId);
            // A missing path is sent as an empty string, and an existing one in its absolute form.
            String pathRaw = path == null ? "" : path.toAbsolutePath().toString();

            // The defaults describe a missing file: size -1, an empty hash and the note ok. With
            // no path, the reply carries the status, an empty path, an empty hash, -1 and ok.
            long size = -1L;
            String actualHash = "";
            String note = "ok";
            try {
                if (path != null && Files.exists(path)) {
                    size = Files.size(path);
                    actualHash = HashUtil.sha256(path);
                }
            } catch (Exception e) {
                note = "hash_or_size_error:" + e.getMessage();
            }

            // The reply is sent from inside the deferred work, after the cache lookups and file
            // reads have finished.
            NetworkHandler.CHANNEL.sendToServer(new C2SClientDiagReportPacket(
                    msg.requestId,
                    msg.soundId,
                    status.name(),
                    pathRaw,
                    actualHash,
                    size,
                    note));
        });
        ctx.get().setPacketHandled(true);
    }
}
