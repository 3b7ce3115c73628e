/*
 * Tests zone playback, in which a block configured as a zone plays its sound for the player only
 * while the player is inside the zone's shape, from either the block center or custom source
 * coordinates. zone() builds a looping config payload with shape, radius, priority and overlap
 * policy, send() applies it and runs two ticks, and zones() gathers every client source whose id
 * starts with "zone:" into a sorted map of id to sound@position. The last test walks through the
 * three overlap policies for two zones that the player stands in at the same time.
 */
package com.example.soundmod.gameplay.zone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.example.soundmod.Game;
import com.example.soundmod.client.audio.AudioPlaybackService;
import com.example.soundmod.client.audio.AudioPlaybackService.PlayingSourceView;
import com.example.soundmod.common.ScenarioQueue;
import com.example.soundmod.common.SoundSettings;
import com.example.soundmod.net.NetworkHandler;
import com.example.soundmod.net.packet.C2SUpdateConfigPacket;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;

import org.junit.jupiter.api.Test;

class ZonesTest {
    private static CompoundNBT zone(String sound, int priority, String shape, float radius, String policy) {
        SoundSettings s = new SoundSettings();
        s.soundId = sound;
        s.loop = true;
        s.priority = priority;
        CompoundNBT p = new CompoundNBT();
        p.func_218657_a("settings", s.toNbt());
        p.func_74757_a("zoneEnabled", true);
        p.func_74778_a("zoneShape", shape);
        p.func_74776_a("zoneRadius", radius);
        p.func_74778_a("zoneIntersectionPolicy", policy);
        return p;
    }

    private static void send(BlockPos pos, CompoundNBT payload) {
        NetworkHandler.CHANNEL.sendToServer(new C2SUpdateConfigPacket(pos, payload));
        Game.run("tick 2");
    }

    private static Map<String, String> zones() {
        Map<String, String> out = new TreeMap<>();
        for (PlayingSourceView v : AudioPlaybackService.get().snapshot()) {
            if (v.sourceId.startsWith("zone:")) {
                out.put(v.sourceId, v.soundId + "@" + v.x + "," + v.y + "," + v.z);
            }
        }
        return out;
    }

    private static String id(BlockPos pos) {
        return "zone:" + pos.func_218275_a();
    }

    @Test
    void playerInsideSphereZoneHearsItUntilLeaving() {
        BlockPos pos = new BlockPos(300, 64, 300);
        Game.run("tp 306.5 64 300.5", "place 300 64 300");
        // The sphere has radius 5 around the block center at x 300.5: at x 304 the player is about
        // 3.5 blocks away and inside, and at x 306 about 5.5 blocks away and outside.
        send(pos, zone("long", 0, "SPHERE", 5, "HIGHEST_PRIORITY"));
        Game.run("tp 304 64 300.5", "tick 3");
        // The source plays at the block center, which is each block coordinate plus 0.5.
        assertEquals("{" + id(pos) + "=long@300.5,64.5,300.5}", zones().toString());
        Game.run("tp 306 64 300.5", "tick 3");
        assertEquals("{}", zones().toString());
    }

    @Test
    void boxZoneWithCustomSourceCoordinatesAndScenarioSteps() {
        BlockPos pos = new BlockPos(300, 64, 360);
        Game.run("tp 303 64 360.5", "place 300 64 360");
        // With an empty sound id, the zone's scenario steps are the only sounds it plays.
        CompoundNBT p = zone("", 0, "BOX", 12, "HIGHEST_PRIORITY");
        // From the positions tested below, the box reaches about 2 blocks in x and 10 blocks in z
        // either way from the block center: an x offset of 2.5 is outside, a z offset of 8.5 is
        // inside and a z offset of 10.5 is outside.
        p.func_74780_a("zoneBoxX", 2);
        p.func_74780_a("zoneBoxY", 2);
        p.func_74780_a("zoneBoxZ", 10);
        // With custom coordinates, the source plays from 310, 70, 360 plus 0.5 on each axis
        // instead of from the block.
        p.func_74757_a("zoneUseCustomCoords", true);
        p.func_74768_a("zoneSourceX", 310);
        p.func_74768_a("zoneSourceY", 70);
        p.func_74768_a("zoneSourceZ", 360);
        ScenarioQueue q = new ScenarioQueue();
        q.steps.add(new ScenarioQueue.Step("music.boss_theme", 8));
        q.steps.add(new ScenarioQueue.Step("long", 0));
        p.func_218657_a("zoneScenario", q.toNbt());
        send(pos, p);
        Game.run("tp 303 64 360.5", "tick 3");
        assertEquals("{}", zones().toString());
        Game.run("tp 301.5 64 369", "tick 3");
        assertEquals("{" + id(pos) + "=music.boss_theme@310.5,70.5,360.5}", zones().toString());
        // After ten more ticks, the first step's 8-tick delay has passed and the second step,
        // long, has taken its place.
        Game.run("tick 10");
        assertEquals("{" + id(pos) + "=long@310.5,70.5,360.5}", zones().toString());
        Game.run("tp 301.5 64 371", "tick 3");
        assertEquals("{}", zones().toString());
    }

    @Test
    void overlappingZonesFollowTheirPolicy() {
        BlockPos a = new BlockPos(360, 64, 420);
        BlockPos b = new BlockPos(364, 64, 420);
        Game.run("tp 362.5 64 420.5", "place 360 64 420", "place 364 64 420");
        send(a, zone("long", 1, "SPHERE", 8, "HIGHEST_PRIORITY"));
        send(b, zone("music.boss_theme", 5, "SPHERE", 8, "HIGHEST_PRIORITY"));
        Game.run("tp 362.5 64 420.5", "tick 3");
        // Under HIGHEST_PRIORITY only zone b, with priority 5 against a's 1, is heard.
        assertEquals("[" + id(b) + "]", zones().keySet().toString());
        // Changing only a's policy to BLEND lets both zones play together.
        send(a, zone("long", 1, "SPHERE", 8, "BLEND"));
        Game.run("tick 2");
        assertEquals(2, zones().size());
        send(a, zone("long", 1, "SPHERE", 8, "QUEUE"));
        send(b, zone("music.boss_theme", 5, "SPHERE", 8, "QUEUE"));
        // With QUEUE set on both zones, only one zone plays at a time; after 41 ticks the other
        // one takes over, and after 41 more the first one comes back.
        String first = zones().keySet().toString();
        assertEquals(1, zones().size());
        Game.run("tick 41");
        assertEquals(1, zones().size());
        assertNotEquals(first, zones().keySet().toString());
        Game.run("tick 41");
        assertEquals(first, zones().keySet().toString());
    }
}
