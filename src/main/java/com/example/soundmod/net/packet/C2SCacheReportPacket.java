/*
 * Carries a client's report on its local sound cache to the server: a list of cached hashes and a
 * list of sound ids it lacks. encode writes each list as a count followed by its entries, and
 * decode reads them back in that same order, so the two methods must change together. On the
 * server, handle logs both list sizes and passes only the missing ids, with the sending player, to
 * SoundTransferManager.enqueueMissing. The hash list is counted in the log but not otherwise used
 * here.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.core.SoundDebug;
import com.example.soundmod.net.SoundTransferManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class C2SCacheReportPacket {
    private final List<String> localHashes;
    private final List<String> missingSoundIds;

    public C2SCacheReportPacket(List<String> localHashes, List<String> missingSoundIds) {
        this.localHashes = localHashes;
        this.missingSoundIds = missingSoundIds;
    }

    public static void encode(C2SCacheReportPacket msg, PacketBuffer buf) {
        buf.func_150787_b(msg.localHashes.size());
        for (String hash : msg.localHashes) {
            buf.func_180714_a(hash);
        }
        buf.func_150787_b(msg.missingSoundIds.size());
        for (String id : msg.missingSoundIds) {
            buf.func_180714_a(id);
        }
    }

    public static C2SCacheReportPacket decode(PacketBuffer buf) {
        // Each list is rebuilt from the count written before it, so a count of zero yields an
        // empty list, which is still passed on.
        int hashSize = buf.func_150792_a();
        List<String> hashes = new ArrayList<String>();
        for (int i = 0; i < hashSize; i++) {
            hashes.add(buf.func_150789_c(128));
        }
        int missSize = buf.func_150792_a();
        List<String> missing = new ArrayList<String>();
        for (int i = 0; i < missSize; i++) {
            missing.add(buf.func_150789_c(256));
        }
        return new C2SCacheReportPacket(hashes, missing);
    }

    /**
     * enqueueWork defers the body to the main thread, so the sender lookup and the queueing run
     * there. setPacketHandled is called at once, outside the deferred work.
     */
    public static void handle(C2SCacheReportPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayerEntity sender = ctx.get().getSender();
            // A report with no sender is dropped without being logged.
            if (sender != null) {
                SoundDebug.log(SoundDebug.Level.L1, "MANIFEST", sender.func_195047_I_(),
                        "cache report localHashes={} missing={}", msg.localHashes.size(), msg.missingSoundIds.size());
                SoundTransferManager.get().enqueueMissing(sender, msg.missingSoundIds);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
