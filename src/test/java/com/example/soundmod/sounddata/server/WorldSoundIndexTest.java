/*
 * Checks that scanning a world's customsounds folder builds a manifest sorted by id, and that it
 * gives each file the right id, path, flags and SHA-256. Files over the size limit are left out,
 * and non-sound files are kept with a flag and no hash. It also checks that
 * PathSafety.normalizeInside accepts paths that resolve inside the root and rejects paths that
 * leave it. @TempDir gives each test a fresh world folder.
 */
package com.example.soundmod.sounddata.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.example.soundmod.common.SoundManifestEntry;
import com.example.soundmod.core.ModConfig;
import com.example.soundmod.util.PathSafety;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldSoundIndexTest {
    @TempDir
    Path world;

    @Test
    void indexesFolderIntoSortedManifest() throws Exception {
        Path root = world.resolve("customsounds");
        Files.createDirectories(root.resolve("Music"));
        Path boss = Files.write(root.resolve("Music/Boss Theme.ogg"), "abc".getBytes(StandardCharsets.UTF_8));
        Files.write(root.resolve("notes.txt"), new byte[10]);
        Files.write(root.resolve("big.ogg"), new byte[2000]);

        // ModConfig is shared by the tests, so the 1024-byte limit is restored in finally even if
        // the scan throws.
        int before = ModConfig.MAX_SOUND_FILE_BYTES.get();
        ModConfig.MAX_SOUND_FILE_BYTES.set(1024);
        WorldSoundIndex index = new WorldSoundIndex(world);
        try {
            index.scanWorldFolder();
        } finally {
            ModConfig.MAX_SOUND_FILE_BYTES.set(before);
        }

        List<SoundManifestEntry> manifest = index.getManifest();
        // big.ogg is 2000 bytes, over the 1024-byte limit, so only two entries remain.
        assertEquals(2, manifest.size());
        SoundManifestEntry ogg = manifest.get(0);
        // "Music/Boss Theme.ogg" becomes "music.boss_theme": it is lowercased, the space becomes
        // an underscore, the slash becomes a dot and the extension is dropped.
        assertEquals("music.boss_theme", ogg.soundId);
        assertEquals("Music/Boss Theme.ogg", ogg.relativePath);
        assertEquals(0, ogg.flags);
        // This is the SHA-256 of the three bytes "abc".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", ogg.sha256);
        SoundManifestEntry txt = manifest.get(1);
        assertEquals("notes", txt.soundId);
        // notes.txt is kept with flags 1 and an empty hash, and it resolves to no path.
        assertEquals(1, txt.flags);
        assertEquals("", txt.sha256);

        assertEquals(boss.toAbsolutePath().normalize(), index.resolveSound("music.boss_theme"));
        assertNull(index.resolveSound("notes"));
    }

    @Test
    void pathOutsideRootIsRejected() {
        Path root = world.resolve("customsounds");
        // x/../a.ogg normalizes to a path inside root, but ../secret.ogg leaves root and throws.
        assertEquals(root.resolve("a.ogg").toAbsolutePath(), PathSafety.normalizeInside(root, root.resolve("x/../a.ogg")));
        assertThrows(IllegalArgumentException.class, () -> PathSafety.normalizeInside(root, root.resolve("../secret.ogg")));
    }
}
