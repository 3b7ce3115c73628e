/*
 * Calls ScenarioManager directly on the server side and reads the client's playing sources back as
 * a sorted map from source id to sound id. A queue with steps starts one source per step, named by
 * the scenario key and the step index, while an empty queue starts a single source that plays the
 * settings' sound. Stopping by those combined ids removes the sources one at a time and leaves the
 * others running.
 */
package com.example.soundmod.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.soundmod.Game;
import com.example.soundmod.client.audio.AudioPlaybackService;
import com.example.soundmod.common.ScenarioQueue;
import com.example.soundmod.common.SoundSettings;
import com.example.soundmod.gameplay.scenario.ScenarioManager;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;

import org.junit.jupiter.api.Test;

class ScenarioManagerTest {
    static Map<String, String> sources() {
        // A TreeMap sorts entries by source id, so toString gives a stable order that can be
        // compared with a literal string.
        Map<String, String> m = new TreeMap<>();
        AudioPlaybackService.get().snapshot().forEach(v -> m.put(v.sourceId, v.soundId));
        return m;
    }

    @Test
    void triggerSimpleQueueSendsStepsOrOneSoundToThePlayerAndStopStopsOne() {
        Game.run("tp 256 64 0");
        ServerPlayerEntity player = Minecraft.func_71410_x().getServerPlayer();
        BlockPos pos = new BlockPos(255, 64, 0);
        SoundSettings s = new SoundSettings();
        s.soundId = "long";
        ScenarioQueue q = new ScenarioQueue();
        q.steps.add(new ScenarioQueue.Step("music.boss_theme", 20));
        q.steps.add(new ScenarioQueue.Step("long", 20));
        ScenarioManager.triggerSimpleQueue(player, "quest", pos, q, s);
        // The empty queue here is expected to produce the intro:single source, which plays the
        // settings' sound long.
        ScenarioManager.triggerSimpleQueue(player, "intro", pos, new ScenarioQueue(), s);
        Game.run("tick 1");
        // Both step sources are already listed after one tick, even though each step has a 20-tick
        // delay.
        assertEquals("{intro:single=long, quest:step_0=music.boss_theme, quest:step_1=long}", sources().toString());
        ScenarioManager.stop(player, "quest:step_1");
        ScenarioManager.stop(player, "quest:step_0");
        Game.run("tick 1");
        assertEquals("{intro:single=long}", sources().toString());
    }
}
