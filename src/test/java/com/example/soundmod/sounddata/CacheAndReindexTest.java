/*
 * Drives one running game through Game.run commands to check how new or changed sound files are
 * picked up and how the client cache keeps its statuses and size. A file written under the sound
 * folder must first be reported as a change. It is reindexed only after it has held still, and
 * only then does its entry reach ClientSoundCache. The tests share the singleton ClientSoundCache,
 * ServerSoundRepository and ModConfig values, so the last test puts back the cache size cap, its
 * own files and the original manifest in a finally block.
 */
package com.example.soundmod.sounddata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.soundmod.Game;
import com.example.soundmod.common.SoundManifestEntry;
import com.example.soundmod.core.ModConfig;
import com.example.soundmod.sounddata.client.ClientSoundCache;
import com.example.soundmod.sounddata.client.ClientSoundCache.Status;
import com.example.soundmod.sounddata.server.ServerSoundRepository;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CacheAndReindexTest {
    /**
     * Runs the game one tick at a time, at most 100 ticks, and gathers every tick's output until
     * text appears in it. If text never appears it fails with text as the message; otherwise it
     * returns all output gathered so far.
     */
    private static String tickUntil(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 100 && out.indexOf(text) < 0; i++) {
            out.append(Game.run("tick 1"));
        }
        assertTrue(out.indexOf(text) >= 0, text);
        return out.toString();
    }

    @Test
    void addedFileIsReindexedAfterSettlingAndReachesTheClient() throws Exception {
        ClientSoundCache cache = ClientSoundCache.get();
        Game.run("/sounddebug level 2");
        long start = System.currentTimeMillis();
        // The file Music/fresh.ogg is 3 bytes long and gets the id music.fresh: the folder and
        // name are lowercased, the slash becomes a dot and the extension is dropped.
        Files.write(Game.sounds().resolve("Music/fresh.ogg"), new byte[] {1, 2, 3});
        tickUntil("change detected");
        // The change must be detected within 1600 ms of the write.
        assertTrue(System.currentTimeMillis() - start < 1600);
        // Detection alone adds nothing to the client cache; the entry only appears after the
        // reindex.
        assertNull(cache.entry("music.fresh"));
        tickUntil("auto reindex applied");
        // Two more ticks run before the client is checked, so the new manifest has time to arrive
        // there after the reindex message.
        Game.run("tick 2");
        assertEquals(3, cache.entry("music.fresh").size);
        assertEquals(Status.AVAILABLE, cache.status("music.fresh"));
    }

    @Test
    void changeMustHoldStillForOneCheckAndRevertingCancelsIt() throws Exception {
        ServerSoundRepository repo = ServerSoundRepository.get();
        Game.run("/sounddebug level 2");
        Path grow = Game.sounds().resolve("grow.ogg");
        Files.write(grow, new byte[10]);
        tickUntil("change detected");
        long detected = System.currentTimeMillis();
        // Appending before the reindex changes the file again, so the wait must start over from
        // this second write.
        Files.write(grow, new byte[10], StandardOpenOption.APPEND);
        tickUntil("auto reindex applied");
        // More than 1500 ms pass between detection and the reindex, which shows the append pushed
        // the reindex back.
        assertTrue(System.currentTimeMillis() - detected > 1500);
        Game.run("tick 2");
        // 10 written bytes plus 10 appended make 20, so the index read the file after the append,
        // not at first detection.
        assertEquals(20, ClientSoundCache.get().entry("grow").size);

        // The version is noted so the test can show that a file which came and went left the
        // manifest untouched.
        int version = repo.getManifestVersion();
        Files.write(Game.sounds().resolve("brief.ogg"), new byte[5]);
        tickUntil("change detected");
        Files.delete(Game.sounds().resolve("brief.ogg"));
        // Fifty ticks pass with the file gone; there must be no reindex and the version must not
        // change.
        String out = Game.run("tick 50");
        assertFalse(out.contains("auto reindex applied"), out);
        assertEquals(version, repo.getManifestVersion());
    }

    @Test
    void cacheStatusRulesAndSizeBound() throws Exception {
        ClientSoundCache cache = ClientSoundCache.get();
        Game.start();
        // The manifest is kept so the finally block can restore it after the test swaps in its
        // own.
        List<SoundManifestEntry> manifest = cache.entries();
        SoundManifestEntry beep = cache.entry("beep");
        File dir = Game.gameDir().resolve("soundmod_cache").toFile();
        List<File> sparse = new ArrayList<>();
        try {
            // readme is in the game's sound folder but is UNSUPPORTED; beep is AVAILABLE.
            assertEquals(Status.UNSUPPORTED, cache.status("readme"));
            assertEquals(Status.AVAILABLE, cache.status("beep"));
            // Status goes AVAILABLE to TRANSFERRING on beginTransfer, then to ERROR on markError.
            cache.beginTransfer("beep");
            assertEquals(Status.TRANSFERRING, cache.status("beep"));
            cache.markError("beep");
            assertEquals(Status.ERROR, cache.status("beep"));
            // beginTransfer leaves an UNSUPPORTED entry UNSUPPORTED.
            cache.beginTransfer("readme");
            assertEquals(Status.UNSUPPORTED, cache.status("readme"));

            List<SoundManifestEntry> changed = new ArrayList<>(manifest);
            // An entry flagged FLAG_HASH_ERROR reads as ERROR. A FLAG_READY entry with no cached
            // file reads as MISSING, and so does an id that is in no manifest.
            changed.add(new SoundManifestEntry("bad", "bad.ogg", "00", 1, 0, SoundManifestEntry.FLAG_HASH_ERROR));
            changed.add(new SoundManifestEntry("gone", "gone.ogg", "11", 1, 0, SoundManifestEntry.FLAG_READY));
            cache.applyManifest(changed);
            assertEquals(Status.ERROR, cache.status("bad"));
            assertEquals(Status.MISSING, cache.status("gone"));
            assertEquals(Status.MISSING, cache.status("nothing"));

            // A one-byte temp file offered as beep must be refused with an IOException. The temp
            // file must be deleted, and beep stays ERROR.
            Files.write(cache.tempPath("wrong"), new byte[] {9});
            assertThrows(IOException.class, () -> cache.put("wrong", beep));
            assertFalse(cache.tempPath("wrong").toFile().exists());
            assertEquals(Status.ERROR, cache.status("beep"));

            // Each sparse file is 30L << 20 bytes, that is 30 MB, so the three add up to 90 MB
            // against a 64 MB cap.
            ModConfig.CACHE_MAX_MB.set(64);
            long now = System.currentTimeMillis();
            for (int i = 0; i < 3; i++) {
                File f = new File(dir, "old" + i);
                try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                    raf.setLength(30L << 20);
                }
                // The ages are 60, 59 and 58 minutes. old0 is then touched to 100 seconds ago,
                // which leaves old1 as the oldest.
                f.setLastModified(now - 3_600_000 + i * 60_000);
                sparse.add(f);
            }
            new File(dir, "old0").setLastModified(now - 100_000);
            // The cached file of long is moved into temp "again" and then put back, which runs the
            // size check.
            Files.copy(cache.resolveBySoundId("long"), cache.tempPath("again"));
            Files.delete(cache.resolveBySoundId("long"));
            cache.put("again", cache.entry("long"));
            assertEquals(Status.AVAILABLE, cache.status("long"));
            // Only old1, the oldest by modification time, is evicted; old0 and old2 stay.
            assertTrue(sparse.get(0).exists());
            assertFalse(sparse.get(1).exists());
            assertTrue(sparse.get(2).exists());

            // Cache files are named by their sha256. Putting the correct content for beep again
            // moves it from ERROR back to AVAILABLE.
            Path beepFile = dir.toPath().resolve(beep.sha256);
            Files.copy(beepFile, cache.tempPath("same"));
            cache.put("same", beep);
            assertEquals(Status.AVAILABLE, cache.status("beep"));
        } finally {
            // The cap, the sparse files and the original manifest are put back so later tests see
            // the cache as it was.
            ModConfig.CACHE_MAX_MB.set(1024);
            sparse.forEach(File::delete);
            cache.applyManifest(manifest);
        }
    }
}
