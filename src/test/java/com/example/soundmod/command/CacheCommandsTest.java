/*
 * Runs the two cache commands through the game harness and checks the client sound cache
 * afterwards. The first test adds a new file to the server sounds folder and expects /soundreload
 * to announce the reload and make the sound AVAILABLE on the client within five ticks. The second
 * expects /soundcacheclear to work for the player, to be refused from the console, and to leave
 * the cache folder and the statuses of known sounds empty.
 */
package com.example.soundmod.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.soundmod.Game;
import com.example.soundmod.sounddata.client.ClientSoundCache;
import com.example.soundmod.sounddata.client.ClientSoundCache.Status;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CacheCommandsTest {
    @Test
    void soundReloadSendsANewFileToTheClient() throws Exception {
        Game.start();
        byte[] data = Files.readAllBytes(Game.sounds().resolve("beep.ogg"));
        // Arrays.copyOf pads the copy with one zero byte, so added.ogg is built from a real sound
        // file but differs from beep.ogg in both length and content.
        Files.write(Game.sounds().resolve("added.ogg"), Arrays.copyOf(data, data.length + 1));
        assertTrue(Game.run("/soundreload", "tick 5").contains("[chat] customsounds reloaded"));
        assertNotNull(ClientSoundCache.get().entry("added"));
        assertEquals(Status.AVAILABLE, ClientSoundCache.get().status("added"));
    }

    @Test
    void soundCacheClearEmptiesThePlayersCache() {
        String out = Game.run("/soundcacheclear", "tick 1", "console /soundcacheclear");
        assertTrue(out.contains("[chat] client sound cache clear requested"), out);
        assertTrue(out.contains("[console] error: Run this command as a player."), out);
        // A count of zero means the folder still exists but is empty; if the folder were gone,
        // listFiles would return null and this line would throw.
        assertEquals(0, new File(Game.gameDir().toFile(), "soundmod_cache").listFiles().length);
        assertEquals(Status.MISSING, ClientSoundCache.get().status("beep"));
        assertEquals(Status.MISSING, ClientSoundCache.get().status("music.boss_theme"));
    }
}
