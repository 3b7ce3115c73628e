/*
 * Checks how a placed sound player block reacts to the player: a plain use opens its screen, a
 * sneak-use plays its sound, and sneak-uses that come too soon are ignored. place() puts the block
 * at x, 64, 0 with the player two blocks away and sends a C2SUpdateConfigPacket that sets only the
 * sound id and turns the zone off. It returns the source id under which the block's sound appears
 * in the audio snapshot and in the debug log.
 */
package com.example.soundmod.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.soundmod.Game;
import com.example.soundmod.client.audio.AudioPlaybackService;
import com.example.soundmod.client.screen.SoundPlayerScreen;
import com.example.soundmod.common.SoundSettings;
import com.example.soundmod.net.NetworkHandler;
import com.example.soundmod.net.packet.C2SUpdateConfigPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;

import org.junit.jupiter.api.Test;

class BlockTest {
    static String place(int x, String sound) {
        BlockPos pos = new BlockPos(x, 64, 0);
        Game.run("tp " + x + " 64 2", "place " + x + " 64 0", "tick 1");
        SoundSettings s = new SoundSettings();
        s.soundId = sound;
        CompoundNBT p = new CompoundNBT();
        p.func_218657_a("settings", s.toNbt());
        p.func_74757_a("zoneEnabled", false);
        NetworkHandler.CHANNEL.sendToServer(new C2SUpdateConfigPacket(pos, p));
        Game.run("tick 1");
        // The source id is built from the position's func_218275_a value; TriggerTest and the
        // debug log markers use the same form.
        return "sound_player:" + pos.func_218275_a();
    }

    static long count(String text, String part) {
        // Counts non-overlapping matches, since removing every match shortens the text by count
        // times the part's length; for example, two matches of a 10-character part remove 20
        // characters and give 2.
        return (text.length() - text.replace(part, "").length()) / part.length();
    }

    @Test
    void useOpensTheScreenAndSneakUsePlaysTheSound() {
        String id = place(200, "long");
        Game.run("use 200 64 0", "tick 1");
        assertTrue(Minecraft.func_71410_x().currentScreen instanceof SoundPlayerScreen);
        assertTrue(AudioPlaybackService.get().snapshot().stream().noneMatch(v -> v.sourceId.equals(id)));
        // Key 256 followed by a tick is expected to close the screen before the sneak-use, which
        // the null check below confirms.
        Game.run("key 256", "tick 1", "sneakuse 200 64 0", "tick 1");
        assertNull(Minecraft.func_71410_x().currentScreen);
        assertTrue(AudioPlaybackService.get().snapshot().stream().anyMatch(v -> v.sourceId.equals(id) && v.soundId.equals("long")));
    }

    @Test
    void repeatClicksWithinSixTicksAreIgnored() {
        String played = "[" + place(205, "beep") + "] play request soundId=";
        Game.run("/sounddebug level 1");
        // The three clicks land 0, 5 and 6 ticks after the first one: the click 5 ticks later
        // falls inside the window and is ignored, while the click 6 ticks later plays again.
        assertEquals(1, count(Game.run("sneakuse 205 64 0", "tick 5"), played));
        assertEquals(0, count(Game.run("sneakuse 205 64 0", "tick 1"), played));
        assertEquals(1, count(Game.run("sneakuse 205 64 0", "tick 1"), played));
    }
}
