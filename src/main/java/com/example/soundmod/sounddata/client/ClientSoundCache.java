package com.example.soundmod.sounddata.client;

import com.example.soundmod.SoundMod;
import com.example.soundmod.common.SoundManifestEntry;
import com.example.soundmod.core.ModConfig;
import com.example.soundmod.util.HashUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * The client's sound files under <gameDir>/soundmod_cache, each named by its sha256, so the same
 * content is stored once and is still there when the player joins again. A file's modification
 * time is its last use, which decides what goes first when the cache grows over maxCacheMb.
 */
public final class ClientSoundCache {
    private static final ClientSoundCache INSTANCE = new ClientSoundCache();
    private static final String TEMP_SUFFIX = ".part";

    public static ClientSoundCache get() {
        return INSTANCE;
    }

    public enum Status {
        AVAILABLE, TRANSFERRING, ERROR, MISSING, UNSUPPORTED
    }

    private List<SoundManifestEntry> entries = Collections.emptyList();
    /** TRANSFERRING or ERROR per sound id, until the file is stored or the cache cleared. */
    private final Map<String, Status> marks = new HashMap<String, Status>();

    private ClientSoundCache() {
    }

    public synchronized void applyManifest(List<SoundManifestEntry> manifest) {
        this.entries = Collections.unmodifiableList(new ArrayList<SoundManifestEntry>(manifest));
    }

    /**
     * The last manifest, in the server's order.
     */
    public synchronized List<SoundManifestEntry> entries() {
        return entries;
    }

    public synchronized SoundManifestEntry entry(String soundId) {
        for (SoundManifestEntry e : entries) {
            if (e.soundId.equals(soundId)) {
                return e;
            }
        }
        return null;
    }

    public synchronized Status status(String soundId) {
        SoundManifestEntry e = entry(soundId);
        if (e != null && e.flags == SoundManifestEntry.FLAG_UNSUPPORTED) return Status.UNSUPPORTED;
        if (e != null && e.flags == SoundManifestEntry.FLAG_HASH_ERROR) return Status.ERROR;
        Status mark = marks.get(soundId);
        if (mark != null) return mark;
        return cachedFile(e) != null ? Status.AVAILABLE : Status.MISSING;
    }

    /**
     * The cached file of the id's current hash, or null. A hit counts as a use of the file.
     */
    public synchronized Path resolveBySoundId(String soundId) {
        File file = cachedFile(entry(soundId));
        if (file == null) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return file.toPath();
    }

    public synchronized void beginTransfer(String soundId) {
        marks.put(soundId, Status.TRANSFERRING);
    }

    public synchronized void markError(String soundId) {
        marks.put(soundId, Status.ERROR);
    }

    /**
     * Where an incoming transfer is written, beside the cached files.
     */
    public synchronized Path tempPath(String transferId) {
        File dir = dir();
        dir.mkdirs();
        return new File(dir, transferId + TEMP_SUFFIX).toPath();
    }

    /**
     * Moves a finished transfer into the cache. Throws when its sha256 is not the entry's.
     */
    public synchronized void put(String transferId, SoundManifestEntry entry) throws IOException {
        Path temp = tempPath(transferId);
        String actual = HashUtil.sha256(temp);
        if (!actual.equals(entry.sha256)) {
            Files.deleteIfExists(temp);
            throw new IOException("hash mismatch for " + entry.soundId + ": expected " + entry.sha256 + ", got " + actual);
        }
        File target = new File(dir(), actual);
        Files.move(temp, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        target.setLastModified(System.currentTimeMillis());
        marks.remove(entry.soundId);
        trim(target);
    }

    public synchronized void clearAll() {
        for (File f : files()) {
            f.delete();
        }
        marks.clear();
        SoundMod.LOGGER.info("Cleared client sound cache {}", dir());
    }

    /**
     * Deletes the least recently used cached files other than keep until the cache fits in
     * maxCacheMb. Incoming transfers are not counted.
     */
    private void trim(File keep) {
        List<File> cached = new ArrayList<File>();
        long total = 0L;
        for (File f : files()) {
            if (!f.getName().endsWith(TEMP_SUFFIX)) {
                cached.add(f);
                total += f.length();
            }
        }
        cached.sort(Comparator.comparingLong(File::lastModified));
        long limit = ModConfig.CACHE_MAX_MB.get() * 1024L * 1024L;
        for (File f : cached) {
            if (total <= limit) {
                break;
            }
            long size = f.length();
            if (!f.equals(keep) && f.delete()) {
                total -= size;
            }
        }
    }

    private File cachedFile(SoundManifestEntry e) {
        if (e == null || e.flags != SoundManifestEntry.FLAG_READY || e.sha256.isEmpty()) {
            return null;
        }
        File file = new File(dir(), e.sha256);
        return file.isFile() ? file : null;
    }

    private static File[] files() {
        File[] files = dir().listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    private static File dir() {
        return new File(Minecraft.func_71410_x().field_71412_D, "soundmod_cache");
    }
}
