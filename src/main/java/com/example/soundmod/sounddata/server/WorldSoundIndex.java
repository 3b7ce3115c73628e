/*
 * Builds a sorted manifest of the files in the world's customsounds folder and maps sound ids back
 * to file paths. scanWorldFolder walks the folder and runs indexFile on each regular file.
 * indexFile checks the path, reads its size and modification time, skips files over the size
 * limit, marks non-ogg files unsupported and hashes ogg files. resolveSound returns a path only
 * for entries marked ready. The manifest list is the shared state; every public method that
 * touches it is synchronized on the index.
 */
package com.example.soundmod.sounddata.server;

import com.example.soundmod.SoundMod;
import com.example.soundmod.common.SoundManifestEntry;
import com.example.soundmod.core.ModConfig;
import com.example.soundmod.core.SoundDebug;
import com.example.soundmod.util.HashUtil;
import com.example.soundmod.util.PathSafety;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

public class WorldSoundIndex {
    private final Path worldRoot;
    private final Path soundsRoot;
    /**
     * Rebuilt from scratch on each scan and sorted by soundId at the end; callers only ever get
     * copies.
     */
    private final List<SoundManifestEntry> manifest = new ArrayList<>();

    public WorldSoundIndex(Path worldRoot) {
        this.worldRoot = worldRoot.toAbsolutePath().normalize();
        this.soundsRoot = this.worldRoot.resolve("customsounds").toAbsolutePath().normalize();
    }

    public synchronized void scanWorldFolder() {
        // The old entries are cleared first, so if the folder cannot be created the manifest stays
        // empty.
        manifest.clear();
        SoundDebug.log(SoundDebug.Level.L1, "INDEX", "WORLD", "scan start soundsRoot={}", soundsRoot);
        try {
            Files.createDirectories(soundsRoot);
        } catch (IOException e) {
            SoundMod.LOGGER.error("Could not create customsounds folder {}", soundsRoot, e);
            SoundDebug.warn(SoundDebug.Level.L1, "INDEX", "WORLD", "create directory failed: {}", e.getMessage());
            return;
        }

        try (Stream<Path> files = Files.walk(soundsRoot)) {
            files.filter(Files::isRegularFile)
                    .forEach(this::indexFile);
        } catch (IOException | UncheckedIOException e) {
            SoundMod.LOGGER.error("Failed to scan customsounds folder {}", soundsRoot, e);
            SoundDebug.warn(SoundDebug.Level.L1, "INDEX", "WORLD", "walk failed: {}", e.getMessage());
        }

        manifest.sort(Comparator.comparing(entry -> entry.soundId));
        SoundMod.LOGGER.info("Indexed {} custom sounds in {}", manifest.size(), soundsRoot);
        SoundDebug.log(SoundDebug.Level.L1, "INDEX", "WORLD", "scan done entries={}", manifest.size());
    }

    private void indexFile(Path file) {
        Path safe;
        try {
            // Any exception from the containment check drops the file completely; it never reaches
            // the manifest.
            safe = PathSafety.normalizeInside(soundsRoot, file);
        } catch (Exception ex) {
            SoundMod.LOGGER.warn("Rejected path {} due to traversal guard", file);
            SoundDebug.warn(SoundDebug.Level.L2, "INDEX", "FILE", "path rejected raw={}", file);
            return;
        }

        String relative;
        try {
            relative = soundsRoot.relativize(safe).toString().replace('\\', '/');
        } catch (IllegalArgumentException ex) {
            SoundMod.LOGGER.warn("Failed to relativize {} against {}: {}", safe, soundsRoot, ex.getMessage());
            SoundDebug.warn(SoundDebug.Level.L2, "INDEX", "FILE", "relativize failed safe={} root={} err={}", safe, soundsRoot, ex.getMessage());
            return;
        }

        String ext = extension(relative);
        int flags = SoundManifestEntry.FLAG_READY;
        String hash = "";
        long size;
        long lastModified;
        try {
            size = Files.size(safe);
            lastModified = Files.getLastModifiedTime(safe).toMillis();
        } catch (IOException e) {
            SoundMod.LOGGER.warn("Failed to stat {}", safe, e);
            SoundDebug.warn(SoundDebug.Level.L2, "INDEX", relative, "stat failed: {}", e.getMessage());
            return;
        }

        // Oversized files are left out of the manifest, not listed with an error flag.
        if (size > ModConfig.MAX_SOUND_FILE_BYTES.get()) {
            SoundMod.LOGGER.warn("Rejected oversized file {} ({} bytes)", relative, size);
            SoundDebug.warn(SoundDebug.Level.L1, "INDEX", relative, "oversized size={} limit={}", size, ModConfig.MAX_SOUND_FILE_BYTES.get());
            return;
        }

        // Other formats are still listed, flagged unsupported with an empty hash, so resolveSound
        // never returns them.
        if (!"ogg".equals(ext)) {
            flags = SoundManifestEntry.FLAG_UNSUPPORTED;
            manifest.add(new SoundManifestEntry(soundIdFor(relative), relative, "", size, lastModified, flags));
            SoundMod.LOGGER.warn("Unsupported sound format in v1: {}", relative);
            SoundDebug.warn(SoundDebug.Level.L1, "INDEX", relative, "unsupported ext={}", ext);
            return;
        }

        try {
            hash = HashUtil.sha256(safe);
        } catch (Exception e) {
            // A hashing failure still adds the entry, but with FLAG_HASH_ERROR and an empty hash,
            // which resolveSound skips.
            flags = SoundManifestEntry.FLAG_HASH_ERROR;
            HashUtil.logHashError(safe, e);
            SoundDebug.warn(SoundDebug.Level.L1, "INDEX", relative, "hash failed: {}", e.getMessage());
        }

        manifest.add(new SoundManifestEntry(soundIdFor(relative), relative, hash, size, lastModified, flags));
        SoundDebug.log(SoundDebug.Level.L2, "INDEX", soundIdFor(relative), "ready relative={} size={} hash={}", relative, size, hash);
    }

    /**
     * "Birds/Forest Day.OGG" gives "ogg"; a path with no dot gives "".
     */
    private static String extension(String path) {
        int dotIndex = path.lastIndexOf('.');
        return dotIndex >= 0 ? path.substring(dotIndex + 1).toLowerCase(Locale.ROOT) : "";
    }

    /**
     * "Birds/Forest Day.OGG" becomes "birds.forest_day": the extension is removed, then the text
     * is lowercased, spaces become underscores and slashes become dots.
     */
    private static String soundIdFor(String relativePath) {
        String base = relativePath;
        int dot = base.lastIndexOf('.');
        // Requiring dot > 0 keeps a name that starts with a dot, like ".hidden", whole.
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        return base.toLowerCase(Locale.ROOT).replace(' ', '_').replace('/', '.');
    }

    public synchronized List<SoundManifestEntry> getManifest() {
        // Returns a read-only copy, so later scans never change a list a caller already holds.
        return Collections.unmodifiableList(new ArrayList<>(manifest));
    }

    /**
     * Linear search; the first entry with a matching id that is ready wins, and null means no such
     * ready entry.
     */
    public synchronized Path resolveSound(String soundId) {
        for (SoundManifestEntry entry : manifest) {
            if (entry.soundId.equals(soundId) && entry.flags == SoundManifestEntry.FLAG_READY) {
                // The stored relative path is checked again against the sounds root before it is
                // returned.
                return PathSafety.normalizeInside(soundsRoot, soundsRoot.resolve(entry.relativePath));
            }
        }
        return null;
    }

    public Path getSoundsRoot() {
        return soundsRoot;
    }
}
