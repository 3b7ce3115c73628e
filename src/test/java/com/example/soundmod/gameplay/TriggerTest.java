/*
 * Covers the activation modes of the sound player block (auto, click, redstone edge and hold, and
 * timer), along with start delays, scenario steps with looping, live updates and an NBT save and
 * load round trip. configure() sends a full config packet with settings, scenario, zone off and
 * play or stop requests. plays() turns each tick's debug log into lines such as "tick x sound", so
 * every test compares an exact timeline of plays. Debug level 1 is switched on wherever plays are
 * counted, because the play request lines are read from that log.
 */
package com.example.soundmod.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.soundmod.Game;
import com.example.soundmod.client.audio.AudioPlaybackService;
import com.example.soundmod.common.ActivationMode;
import com.example.soundmod.common.RedstoneMode;
import com.example.soundmod.common.ScenarioQueue;
import com.example.soundmod.common.SoundSettings;
import com.example.soundmod.gameplay.tile.SoundPlayerTileEntity;
import com.example.soundmod.net.NetworkHandler;
import com.example.soundmod.net.packet.C2SUpdateConfigPacket;
import com.example.soundmod.registry.ModTileEntities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;

import org.junit.jupiter.api.Test;

class TriggerTest {
    static SoundSettings settings(ActivationMode mode, String sound) {
        SoundSettings s = new SoundSettings();
        s.activationMode = mode;
        s.soundId = sound;
        return s;
    }

    /** What the screen's saveAndSend sends. */
    static void configure(BlockPos pos, SoundSettings s, ScenarioQueue q, boolean play, boolean stop) {
        CompoundNBT p = new CompoundNBT();
        p.func_218657_a("settings", s.toNbt());
        p.func_218657_a("scenario", q.toNbt());
        p.func_74757_a("zoneEnabled", false);
        p.func_74757_a("requestPlayNow", play);
        p.func_74757_a("requestStopNow", stop);
        NetworkHandler.CHANNEL.sendToServer(new C2SUpdateConfigPacket(pos, p));
    }

    static AudioPlaybackService.PlayingSourceView source(BlockPos pos) {
        String id = "sound_player:" + pos.func_218275_a();
        // Returns the block's current snapshot entry, or null when nothing is playing for that
        // block.
        return AudioPlaybackService.get().snapshot().stream().filter(v -> v.sourceId.equals(id)).findFirst().orElse(null);
    }

    /** Runs n ticks; "tick x sound" for each play of a block's source that reached the client. */
    static List<String> plays(int n, BlockPos... blocks) {
        List<String> out = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            String log = Game.run("tick 1");
            for (BlockPos b : blocks) {
                String mark = "[sound_player:" + b.func_218275_a() + "] play request soundId=";
                // Scans every occurrence of the marker in this tick's log, so a block that plays
                // twice in one tick gives two entries.
                for (int at = log.indexOf(mark); at >= 0; at = log.indexOf(mark, at + 1)) {
                    // The sound id is the text after the marker up to the next space; for example,
                    // "5 240 beep" means tick 5, block x 240, sound beep.
                    out.add(i + " " + b.func_177958_n() + " " + log.substring(at + mark.length()).split(" ")[0]);
                }
            }
        }
        return out;
    }

    @Test
    void configuredBlockPlaysUpdatesStopsAndKeepsItsStateOnSaveAndLoad() {
        BlockPos pos = new BlockPos(210, 64, 0);
        Game.run("tp 212 64 0", "place 210 64 0", "tick 1");
        SoundSettings s = settings(ActivationMode.AUTO, "long");
        configure(pos, s, new ScenarioQueue(), false, false);
        Game.run("tick 2");
        assertEquals("long", source(pos).soundId);
        s.radius = 30f;
        configure(pos, s, new ScenarioQueue(), false, false);
        Game.run("tick 1");
        // The new radius reaches the running source without a restart, which the liveUpdated flag
        // asserts.
        assertEquals(30f, source(pos).radius);
        assertTrue(source(pos).liveUpdated);
        s.activationMode = ActivationMode.CLICK;
        ScenarioQueue q = new ScenarioQueue();
        q.steps.add(new ScenarioQueue.Step("beep", 7));
        // Switching to CLICK with requestStopNow set stops the sound that auto mode started,
        // within two ticks.
        configure(pos, s, q, false, true);
        Game.run("tick 2");
        assertNull(source(pos));

        SoundPlayerTileEntity tile = (SoundPlayerTileEntity) Minecraft.func_71410_x().getIntegratedServer().getWorld().func_175625_s(pos);
        SoundPlayerTileEntity loaded = (SoundPlayerTileEntity) ModTileEntities.SOUND_PLAYER_TILE.get().func_200968_a();
        // A fresh tile of the same type reads, through func_230337_a_, the CompoundNBT that the
        // server tile fills through func_189515_b, and the checks below confirm that settings,
        // scenario, zone flag and a non-playing state all survive.
        loaded.func_230337_a_(tile.func_195044_w(), tile.func_189515_b(new CompoundNBT()));
        assertEquals("long", loaded.getSettings().soundId);
        assertEquals(30f, loaded.getSettings().radius);
        assertEquals(ActivationMode.CLICK, loaded.getSettings().activationMode);
        assertEquals("beep", loaded.getScenario().steps.get(0).soundId);
        assertEquals(7, loaded.getScenario().steps.get(0).delayTicks);
        assertFalse(loaded.isZoneEnabled());
        assertFalse(loaded.isPlaying());
    }

    @Test
    void redstoneEdgePlaysOnRisingEdgeOnlyAndHoldStopsWhenUnpowered() {
        BlockPos edge = new BlockPos(220, 64, 0);
        BlockPos hold = new BlockPos(222, 64, 0);
        Game.run("tp 221 64 0", "place 220 64 0", "place 222 64 0", "/sounddebug level 1", "tick 1");
        SoundSettings s = settings(ActivationMode.REDSTONE, "long");
        configure(edge, s, new ScenarioQueue(), false, false);
        s.redstoneMode = RedstoneMode.HOLD;
        configure(hold, s, new ScenarioQueue(), false, false);
        // Both blocks are powered in the same step, so both plays show up in the first tick of
        // plays(3).
        Game.run("tick 1", "power 220 64 0 on", "power 222 64 0 on");
        assertEquals(Arrays.asList("1 220 long", "1 222 long"), plays(3, edge, hold));
        // Powering a block that is already powered is not a rising edge, so neither block plays
        // again.
        Game.run("power 220 64 0 on", "power 222 64 0 on");
        assertEquals(0, plays(2, edge, hold).size());
        Game.run("power 220 64 0 off", "power 222 64 0 off");
        assertEquals(0, plays(2, edge, hold).size());
        // Once power is cut, the edge block's sound keeps running while the hold block's sound
        // stops.
        assertNotNull(source(edge));
        assertNull(source(hold));
        Game.run("power 220 64 0 on");
        // A new rising edge plays the edge block again on the next tick.
        assertEquals(Arrays.asList("1 220 long"), plays(2, edge));
    }

    @Test
    void timerRepeatsEveryRepeatDelayButAtLeastTwentyTicks() {
        BlockPos fast = new BlockPos(230, 64, 0);
        BlockPos slow = new BlockPos(232, 64, 0);
        Game.run("tp 231 64 0", "place 230 64 0", "place 232 64 0", "/sounddebug level 1", "tick 1");
        SoundSettings s = settings(ActivationMode.TIMER, "beep");
        s.repeatDelayTicks = 5;
        configure(fast, s, new ScenarioQueue(), false, false);
        s.repeatDelayTicks = 25;
        configure(slow, s, new ScenarioQueue(), false, false);
        // A repeat delay of 5 is raised to the 20-tick minimum, so the fast block plays at ticks
        // 20 and 40; the slow block keeps its 25 and plays at 25 and 50 within the 55 ticks.
        assertEquals(Arrays.asList("20 230 beep", "25 232 beep", "40 230 beep", "50 232 beep"), plays(55, fast, slow));
    }

    @Test
    void startDelayThenScenarioStepsWithTheirDelaysAndLoop() {
        BlockPos looped = new BlockPos(240, 64, 0);
        BlockPos once = new BlockPos(242, 64, 0);
        BlockPos plain = new BlockPos(244, 64, 0);
        BlockPos auto = new BlockPos(246, 64, 0);
        Game.run("tp 241 64 0", "place 240 64 0", "place 242 64 0", "place 244 64 0", "place 246 64 0", "/sounddebug level 1", "tick 1");
        ScenarioQueue q = new ScenarioQueue();
        q.steps.add(new ScenarioQueue.Step("long", 4));
        q.steps.add(new ScenarioQueue.Step("beep", 2));
        q.loop = true;
        configure(looped, settings(ActivationMode.CLICK, "long"), q, true, false);
        // With play requested, step 0 plays at tick 1; its 4-tick delay puts beep at tick 5, and
        // beep's 2-tick delay brings long back at tick 7; looping then repeats this 6-tick cycle
        // at ticks 11 and 13.
        assertEquals(Arrays.asList("1 240 long", "5 240 beep", "7 240 long", "11 240 beep", "13 240 long"), plays(16, looped));
        // The looped block is stopped here, so it adds nothing to the second timeline even though
        // plays() still watches it.
        configure(looped, settings(ActivationMode.CLICK, "long"), q, false, true);
        SoundSettings s = settings(ActivationMode.CLICK, "long");
        s.startDelayTicks = 3;
        q.loop = false;
        configure(once, s, q, true, false);
        configure(plain, s, new ScenarioQueue(), true, false);
        s.activationMode = ActivationMode.AUTO;
        configure(auto, s, new ScenarioQueue(), false, false);
        // A 3-tick start delay moves the first play to tick 4 for click-with-play, plain click and
        // auto alike; the non-looping queue on block 242 plays beep 4 ticks later, at tick 8, and
        // then ends.
        assertEquals(Arrays.asList("4 242 long", "4 244 long", "4 246 long", "8 242 beep"), plays(20, looped, once, plain, auto));
    }
}
