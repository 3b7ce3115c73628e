/*
 * Sends the server's sound manifest, a version plus its entries, to the client and gets a cache
 * report back. On the wire come the version, then the entry count, then each entry through
 * SoundManifestEntry.write, and decode reads them in that same order. On the game thread the
 * handler stores the manifest in ClientSoundCache, splits the ready entries by whether a cached
 * file is found, logs the counts and answers with a C2SCacheReportPacket.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.common.SoundManifestEntry;
import com.example.soundmod.core.SoundDebug;
import com.example.soundmod.net.NetworkHandler;
import com.example.soundmod.sounddata.client.ClientSoundCache;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class S2CSoundManifestPacket {
    private final int version;
    private final List<SoundManifestEntry> entries;

    public S2CSoundManifestPacket(int version, List<SoundManifestEntry> entries) {
        this.version = version;
        this.entries = entries;
    }

    public static void encode(S2CSoundManifestPacket msg, PacketBuffer buf) {
        buf.func_150787_b(msg.version);
        // The count goes before the entries so decode knows how many reads to make; a count of
        // zero yields an empty list.
        buf.func_150787_b(msg.entries.size());
        for (SoundManifestEntry e : msg.entries) {
            SoundManifestEntry.write(buf, e);
        }
    }

    public static S2CSoundManifestPacket decode(PacketBuffer buf) {
        int version = buf.func_150792_a();
        int size = buf.func_150792_a();
        List<SoundManifestEntry> entries = new ArrayList<SoundManifestEntry>();
        for (int i = 0; i < size; i++) {
            entries.add(SoundManifestEntry.read(buf));
        }
        return new S2CSoundManifestPacket(version, entries);
    }

    /**
     * Hands the manifest to the cache, then reports the hashes of the ready entries already cached
     * and the ids of the ready entries that are not.
     */
    public static void handle(S2CSoundManifestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientSoundCache cache = ClientSoundCache.get();
            // Must come before the lookups below, because resolveBySoundId searches the manifest
            // just stored; each hit also refreshes that file's modification time, so building this
            // report counts as a use of the file.
            cache.applyManifest(msg.entries);
            List<SoundManifestEntry> held = new ArrayList<SoundManifestEntry>();
            List<String> missing = new ArrayList<String>();
            for (SoundManifestEntry e : msg.entries) {
                if (e.flags != SoundManifestEntry.FLAG_READY) {
                    continue;
                }
                if (cache.resolveBySoundId(e.soundId) != null) {
                    held.add(e);
                } else {
                    missing.add(e.soundId);
                }
            }
            SoundDebug.log(SoundDebug.Level.L1, "MANIFEST", "CLIENT", "received version={} entries={} cached={} missing={}",
                    msg.version, msg.entries.size(), held.size(), missing.size());
            NetworkHandler.CHANNEL.sendToServer(new C2SCacheReportPacket(SoundManifestEntry.hashes(held), missing));
        });
        ctx.get().setPacketHandled(true);
    }
}
