/*
 * Runs the sound commands end to end through Game.run, which accepts chat commands,
 * console-prefixed commands and harness steps such as tick and frame, and returns the log text
 * they produce. Each test checks that text and also live state: the client cache status, the audio
 * service snapshot and the SoundDebug level. The debug-level test also fixes the rules for
 * toggling and for range-checking levels, and it restores the level and the log profile it
 * changes.
 */
package com.example.soundmod.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.soundmod.Game;
import com.example.soundmod.client.audio.AudioPlaybackService;
import com.example.soundmod.common.SoundManifestEntry;
import com.example.soundmod.core.ModConfig;
import com.example.soundmod.core.SoundDebug;
import com.example.soundmod.core.SoundDebug.Level;
import com.example.soundmod.sounddata.client.ClientSoundCache;
import com.example.soundmod.sounddata.client.ClientSoundCache.Status;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL10;

class CommandsTest {
    /**
     * True only when one snapshot entry matches both ids, is in the AL_PLAYING state and has a
     * radius of exactly 48.
     */
    private static boolean playing(String sourceId, String soundId) {
        return AudioPlaybackService.get().snapshot().stream().anyMatch(s -> s.sourceId.equals(sourceId)
                && s.soundId.equals(soundId) && s.alState == AL10.AL_PLAYING && s.radius == 48.0F);
    }

    @Test
    void playSoundCustomFetchesAMissingFileThenPlays() throws Exception {
        Game.start();
        ClientSoundCache cache = ClientSoundCache.get();
        // Deleting the cached file first makes the command fetch beep before it plays, and the
        // MISSING check confirms that the file is really gone.
        Files.delete(cache.resolveBySoundId("beep"));
        assertEquals(Status.MISSING, cache.status("beep"));
        String out = Game.run("/playsoundcustom beep 3 64 0", "tick 5");
        assertTrue(out.contains("[chat] Playing custom sound: beep"), out);
        assertEquals(Status.AVAILABLE, cache.status("beep"));
        Game.run("/playsoundcustom beep 3 64 0", "tick 1");
        assertTrue(playing("command_global", "beep"));
    }

    @Test
    void stopSoundCustomStopsTheCommandSound() {
        Game.run("/playsoundcustom long 0 64 2", "tick 1");
        assertTrue(playing("command_global", "long"));
        assertTrue(Game.run("/stopsoundcustom", "tick 1").contains("[chat] Stopped custom command sound"));
        assertFalse(AudioPlaybackService.get().snapshot().stream().anyMatch(s -> s.sourceId.equals("command_global")));
    }

    @Test
    void soundDebugSetsLevelEverywhereAndTogglesOverlay() {
        Game.run("/sounddebug level 3");
        assertEquals(Level.L3, SoundDebug.getLevel());
        // Resetting the level to OFF locally and then seeing L3 return after one tick shows that
        // the level set by the command is applied again during the tick.
        SoundDebug.setLevel(Level.OFF);
        Game.run("tick 1");
        assertEquals(Level.L3, SoundDebug.getLevel());
        // The frame step draws the overlay, so the SOUNDDBG line shows up only while debugging is
        // switched on.
        assertTrue(Game.run("/sounddebug on", "tick 1", "frame").contains("SOUNDDBG Active Sources: "));
        String off = Game.run("/sounddebug off", "tick 1", "frame");
        assertFalse(off.contains("SOUNDDBG Active Sources"), off);
        assertEquals(Level.OFF, SoundDebug.getLevel());
    }

    @Test
    void soundSyncTransfersTheSoundToThePlayer() throws Exception {
        Game.start();
        ClientSoundCache cache = ClientSoundCache.get();
        Path file = cache.resolveBySoundId("music.boss_theme");
        Files.delete(file);
        String out = Game.run("/soundsync Dev music.boss_theme", "tick 5");
        assertTrue(out.contains("[chat] sync queued for Dev sound=music.boss_theme"), out);
        assertEquals(Status.AVAILABLE, cache.status("music.boss_theme"));
        assertTrue(Files.isRegularFile(file));
    }

    @Test
    void soundDiagReportsTheServerEntryOrAnError() throws Exception {
        Game.start();
        Path boss = Game.sounds().resolve("Music/Boss Theme.ogg");
        String out = Game.run("/sounddiag music.boss_theme", "/sounddiag nosuch");
        // The expected size is read from the server's own file, so the check holds for whatever
        // length the asset has.
        assertTrue(out.contains("[chat] sounddiag: id=music.boss_theme flags=0 size=" + Files.size(boss)), out);
        assertTrue(out.contains(" exists=true path=" + boss), out);
        assertTrue(out.contains("[chat] error: sounddiag: not found in manifest: nosuch"), out);
    }

    @Test
    void soundDiagClientReportComesBackToTheAsker() {
        Game.start();
        SoundManifestEntry e = ClientSoundCache.get().entry("long");
        Path p = ClientSoundCache.get().resolveBySoundId("long");
        // The request comes from the console, so the client's report must come back to the
        // console, and the chat check below confirms it is not also sent to the player.
        String out = Game.run("console /sounddiagclient Dev long", "tick 3");
        assertTrue(out.contains("[console] sounddiagclient: player=Dev sound=long status=AVAILABLE size=" + e.size
                + " hash=" + e.sha256 + " path=" + p.toAbsolutePath()), out);
        assertFalse(out.contains("[chat] sounddiagclient: player"), out);
    }

    @Test
    void debugLevelRules() {
        Game.start();
        SoundDebug.setLevel(Level.L1);
        // setEnabled(true) keeps an explicitly set L1, but after a disable and enable cycle the
        // level is expected to be L2.
        SoundDebug.setEnabled(true);
        assertEquals(Level.L1, SoundDebug.getLevel());
        SoundDebug.setEnabled(false);
        SoundDebug.setEnabled(true);
        assertEquals(Level.L2, SoundDebug.getLevel());
        // An out-of-range code of 7 turns debugging OFF instead of failing.
        SoundDebug.setLevelCode(7);
        assertEquals(Level.OFF, SoundDebug.getLevel());
        SoundDebug.setLevel(Level.L3);
        // Under the release profile L3 is not enabled even when it is set, but L2 is; the dev
        // profile allows L3, and the finally block puts release back so other tests run under it.
        assertFalse(SoundDebug.enabled(Level.L3));
        assertTrue(SoundDebug.enabled(Level.L2));
        ModConfig.LOG_PROFILE.set("dev");
        try {
            assertTrue(SoundDebug.enabled(Level.L3));
        } finally {
            ModConfig.LOG_PROFILE.set("release");
        }
        // Levels 4 and 0 are both refused with a chat error and leave the L3 set above unchanged.
        assertTrue(Game.run("/sounddebug level 4").contains("[chat] error: "));
        assertTrue(Game.run("/sounddebug level 0").contains("[chat] error: "));
        assertEquals(Level.L3, SoundDebug.getLevel());
        SoundDebug.setLevel(Level.OFF);
    }
}
