/*
 * Tests the chunked transfer of sound files from server to client: idle timeouts with a retry, the
 * final failure once retries run out, the hash check, and the per-player send queue. The tests
 * stall the link by setting NetworkRegistry.connection to null for some ticks and then putting it
 * back. Each test restores the connection and the config values it changed, either in finally
 * blocks or at its end.
 */
package com.example.soundmod.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.soundmod.Game;
import com.example.soundmod.core.ModConfig;
import com.example.soundmod.sounddata.client.ClientSoundCache;
import com.example.soundmod.sounddata.client.ClientSoundCache.Status;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Random;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.fml.network.NetworkRegistry;

import org.junit.jupiter.api.Test;

class TransferTest {
    private static String tickUntil(String text) {
        StringBuilder out = new StringBuilder();
        // Stops after 200 single ticks and then fails with the awaited text as its message; the
        // returned log covers every tick that was run.
        for (int i = 0; i < 200 && out.indexOf(text) < 0; i++) {
            out.append(Game.run("tick 1"));
        }
        assertTrue(out.indexOf(text) >= 0, text);
        return out.toString();
    }

    private static void dropCached(String id) throws Exception {
        // The cached file is stored under the entry's sha256 inside soundmod_cache, so deleting it
        // removes the client's copy of that sound.
        Files.delete(Game.gameDir().resolve("soundmod_cache").resolve(ClientSoundCache.get().entry(id).sha256));
    }

    @Test
    void idleTransferTimesOutIsRetriedThenFailsAndHashMismatchMarksError() throws Exception {
        Game.start();
        ClientSoundCache cache = ClientSoundCache.get();
        ServerPlayerEntity link = NetworkRegistry.connection;
        // A 4096-byte chunk size splits the 200000-byte file into 49 chunks, so the transfer lasts
        // long enough to be stalled partway through.
        ModConfig.CHUNK_BYTES.set(4096);
        byte[] big = new byte[200_000];
        new Random(1).nextBytes(big);
        Files.write(Game.sounds().resolve("big.ogg"), big);
        Game.run("/sounddebug level 2");
        // Waits up to 100 ticks for the new file to reach the client before it is dropped and
        // synced again.
        for (int i = 0; i < 100 && cache.status("big") != Status.AVAILABLE; i++) {
            Game.run("tick 1");
        }
        Game.run("tick 2");
        dropCached("big");
        try {
            Game.run("/soundsync Dev big");
            NetworkRegistry.connection = null;
            Game.run("tick 5");
            NetworkRegistry.connection = link;
            assertEquals(Status.TRANSFERRING, cache.status("big"));
            // The first stall must end in one retry, and the second stall in exhausted retries and
            // an ERROR status.
            tickUntil("timeout -> retry 1 soundId=big");
            NetworkRegistry.connection = null;
            Game.run("tick 5");
            NetworkRegistry.connection = link;
            assertEquals(Status.TRANSFERRING, cache.status("big"));
            tickUntil("timeout retries exhausted soundId=big");
            Game.run("tick 1");
            assertEquals(Status.ERROR, cache.status("big"));
        } finally {
            NetworkRegistry.connection = link;
        }

        Path beep = Game.sounds().resolve("beep.ogg");
        FileTime time = Files.getLastModifiedTime(beep);
        byte[] bytes = Files.readAllBytes(beep);
        // Flipping the lowest bit of the last byte changes the content but keeps the size, and the
        // modification time is set back as well; the client is then expected to end in ERROR when
        // the bytes do not match the hash.
        bytes[bytes.length - 1] ^= 1;
        Files.write(beep, bytes);
        Files.setLastModifiedTime(beep, time);
        dropCached("beep");
        Game.run("/soundsync Dev beep", "tick 2");
        assertEquals(Status.ERROR, cache.status("beep"));
        ModConfig.CHUNK_BYTES.set(131072);
    }

    @Test
    void queueKeepsParallelLimitIgnoresDuplicatesAndPutsRetriesFirst() {
        Game.start();
        ServerPlayerEntity player = NetworkRegistry.connection;
        SoundTransferManager transfers = SoundTransferManager.get();
        // A limit of one parallel transfer means only the first queued sound starts, which the
        // single "send begin" count checks.
        ModConfig.MAX_PARALLEL_TRANSFERS.set(1);
        Game.run("/sounddebug level 2");
        transfers.clearPlayer(player);
        NetworkRegistry.connection = null;
        try {
            // The repeated requests for long and music.boss_theme are refused, and the queue size
            // stays at 2.
            String out = Game.run("/soundsync Dev long", "/soundsync Dev readme", "/soundsync Dev long", "/soundsync Dev music.boss_theme",
                "/soundsync Dev music.boss_theme", "tick 2");
            assertTrue(out.contains("soundId=long accepted=true queueSize=1"), out);
            assertTrue(out.contains("soundId=long accepted=false"), out);
            assertTrue(out.contains("soundId=music.boss_theme accepted=true queueSize=2"), out);
            assertTrue(out.contains("soundId=music.boss_theme accepted=false queueSize=2"), out);
            assertEquals(1, out.split("send begin").length - 1, out);
            // When long times out, its retry is sent with retry=1 ahead of music.boss_theme, which
            // never starts sending in this log.
            out = tickUntil("timeout -> retry 1 soundId=long");
            assertTrue(out.matches("(?s).*soundId=long size=\\d+ chunkSize=\\d+ retry=1.*"), out);
            assertFalse(out.contains("soundId=music.boss_theme size"), out);
        } finally {
            transfers.clearPlayer(player);
            NetworkRegistry.connection = player;
            ModConfig.MAX_PARALLEL_TRANSFERS.set(4);
        }
    }
}
