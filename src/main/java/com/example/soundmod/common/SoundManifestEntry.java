/*
 * Describes one sound file by id, relative path, hash, size, modification time and a flags code,
 * and moves that record through a PacketBuffer. write emits the three strings, then the two longs,
 * then the flags, and read consumes them in that same order, so the two methods must change
 * together. hashes collects the non-empty sha256 values from a list of entries.
 */
package com.example.soundmod.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.PacketBuffer;

public class SoundManifestEntry {
    public static final int FLAG_READY = 0;
    public static final int FLAG_UNSUPPORTED = 1;
    public static final int FLAG_HASH_ERROR = 2;

    public final String soundId;
    public final String relativePath;
    public final String sha256;
    public final long size;
    public final long lastModified;
    public final int flags;

    public SoundManifestEntry(String soundId, String relativePath, String sha256, long size, long lastModified, int flags) {
        this.soundId = soundId;
        this.relativePath = relativePath;
        this.sha256 = sha256;
        this.size = size;
        this.lastModified = lastModified;
        this.flags = flags;
    }

    public static void write(PacketBuffer buf, SoundManifestEntry e) {
        buf.func_180714_a(e.soundId);
        buf.func_180714_a(e.relativePath);
        buf.func_180714_a(e.sha256);
        buf.writeLong(e.size);
        buf.writeLong(e.lastModified);
        buf.func_150787_b(e.flags);
    }

    public static SoundManifestEntry read(PacketBuffer buf) {
        return new SoundManifestEntry(buf.func_150789_c(32767), buf.func_150789_c(32767), buf.func_150789_c(32767), buf.readLong(), buf.readLong(), buf.func_150792_a());
    }

    public static List<String> hashes(List<SoundManifestEntry> entries) {
        List<String> hashes = new ArrayList<String>();
        for (SoundManifestEntry entry : entries) {
            // Entries with an empty hash are left out; duplicates are kept and list order is
            // preserved.
            if (!entry.sha256.isEmpty()) {
                hashes.add(entry.sha256);
            }
        }
        return hashes;
    }
}
