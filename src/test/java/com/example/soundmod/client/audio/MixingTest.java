/*
 * Plays sounds in the booted game and checks the OpenAL gain and pitch the client actually sets. A
 * sound starts either from an S2CPlaySoundPacket sent to the first server player or from a placed
 * block configured with C2SUpdateConfigPacket and sneak-used; its OpenAL source is then parsed
 * from the "play started source=" line, which needs debug level 1. Each test moves the player with
 * tp, ticks, compares values and stops its own sources.
 */
package com.example.soundmod.client.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.soundmod.Game;
import com.example.soundmod.common.AttenuationMode;
import com.example.soundmod.common.SoundSettings;
import com.example.soundmod.net.NetworkHandler;
import com.example.soundmod.net.packet.C2SUpdateConfigPacket;
import com.example.soundmod.net.packet.S2CPlaySoundPacket;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import org.lwjgl.openal.AL10;
import org.junit.jupiter.api.Test;

class MixingTest {
    /**
     * Helper sounds loop with radius 10 unless a test changes them, so they keep playing across
     * ticks.
     */
    private static SoundSettings sound(String id, AttenuationMode mode, int priority, String category) {
        SoundSettings s = new SoundSettings();
        s.soundId = id;
        s.loop = true;
        s.radius = 10;
        s.attenuationMode = mode;
        s.priority = priority;
        s.category = category;
        return s;
    }

    private static int source(String out, String id) {
        // Quoting makes ids such as c:none match literally; a miss fails with the whole output.
        Matcher m = Pattern.compile("\\[" + Pattern.quote(id) + "\\] play started source=(\\d+)").matcher(out);
        assertTrue(m.find(), out);
        return Integer.parseInt(m.group(1));
    }

    private static int play(String id, int x, int z, SoundSettings s) {
        Game.run("/sounddebug level 1");
        ServerPlayerEntity p = ServerLifecycleHooks.getCurrentServer().func_184103_al().func_181057_v().get(0);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new S2CPlaySoundPacket(id, new BlockPos(x, 64, z), s));
        return source(Game.run("tick 1"), id);
    }

    private static float gain(int source) {
        return AL10.alGetSourcef(source, AL10.AL_GAIN);
    }

    private static void config(BlockPos pos, SoundSettings s) {
        CompoundNBT p = new CompoundNBT();
        p.func_218657_a("settings", s.toNbt());
        p.func_74757_a("zoneEnabled", false);
        NetworkHandler.CHANNEL.sendToServer(new C2SUpdateConfigPacket(pos, p));
        Game.run("tick 2");
    }

    @Test
    void gainFallsWithDistanceAndABlockInBetweenDampsIt() {
        BlockPos pos = new BlockPos(300, 64, 300);
        SoundSettings s = sound("long", AttenuationMode.LINEAR, 0, "ambient");
        s.radius = 20;
        s.occlusion = true;
        s.occlusionStrength = 0.5f;
        Game.run("place 300 64 300", "tp 300.5 64.5 305.5");
        config(pos, s);
        // The block's source id is "sound_player:" plus pos.func_218275_a(). With the player 5
        // blocks from the block centre and radius 20, the expected gain fits linear falloff, 1 -
        // 5/20 = 0.75; at 10 blocks it is 1 - 10/20 = 0.5.
        int src = source(Game.run("/sounddebug level 1", "sneakuse 300 64 300", "tick 2"), "sound_player:" + pos.func_218275_a());
        assertEquals(0.75f, gain(src), 0.01f);
        Game.run("tp 300.5 64.5 310.5", "tick 1");
        assertEquals(0.5f, gain(src), 0.01f);
        // A block placed between listener and source halves that 0.5 to 0.25, matching
        // occlusionStrength 0.5; volume 0.5 below halves it again to 0.125.
        Game.run("place 300 64 305", "tick 1");
        assertEquals(0.25f, gain(src), 0.01f);
        s.volume = 0.5f;
        Game.run("tp 300.5 64.5 307.5");
        config(pos, s);
        Game.run("tp 300.5 64.5 310.5", "tick 1");
        assertEquals(0.125f, gain(src), 0.01f);
        AudioPlaybackService.get().stop("sound_player:" + pos.func_218275_a());
    }

    @Test
    void attenuationCurvesAtHalfRadiusAndBeyond() {
        Game.run("tp 300.5 64.5 365.5");
        int none = play("c:none", 300, 360, sound("long", AttenuationMode.NONE, 0, "ambient"));
        int lin = play("c:lin", 300, 360, sound("long", AttenuationMode.LINEAR, 0, "ambient"));
        int exp = play("c:exp", 300, 360, sound("long", AttenuationMode.EXPONENTIAL, 0, "ambient"));
        int log = play("c:log", 300, 360, sound("long", AttenuationMode.LOGARITHMIC, 0, "ambient"));
        Game.run("tick 1");
        // All four sources sit 5 blocks away, half of radius 10, and the expected gains fit a
        // fraction of 0.5: none stays 1, linear 1 - 0.5, exponential (1 - 0.5)² = 0.25,
        // logarithmic 1 - log10(1 + 9 × 0.5).
        assertEquals(1f, gain(none), 1e-3f);
        assertEquals(0.5f, gain(lin), 1e-3f);
        assertEquals(0.25f, gain(exp), 1e-3f);
        assertEquals(1 - Math.log10(5.5), gain(log), 1e-3f);
        Game.run("tp 300.5 64.5 371", "tick 1");
        assertEquals(1f, gain(none), 1e-3f);
        // At 11 blocks, past radius 10, every attenuated source must be silent; OpenAL gains are
        // never negative, so one sum checks all three.
        assertEquals(0f, gain(lin) + gain(exp) + gain(log), 1e-6f);
        for (String id : new String[] {"c:none", "c:lin", "c:exp", "c:log"}) {
            AudioPlaybackService.get().stop(id);
        }
    }

    @Test
    void lowerPriorityIsDuckedByCategoryWhileAHigherPlays() {
        Game.run("tp 300.5 64.5 420.5");
        int low = play("d:low", 300, 420, sound("long", AttenuationMode.NONE, 1, "music"));
        int high = play("d:high", 300, 420, sound("long", AttenuationMode.NONE, 5, "voice"));
        Game.run("tick 1");
        assertEquals(1f, gain(high), 1e-3f);
        // While the priority 5 voice plays, the priority 1 music source is expected at 0.65 × 0.55
        // = 0.3575, and back at full gain once voice stops.
        assertEquals(0.65f * 0.55f, gain(low), 1e-3f);
        AudioPlaybackService.get().stop("d:high");
        Game.run("tick 1");
        assertEquals(1f, gain(low), 1e-3f);
        AudioPlaybackService.get().stop("d:low");
    }

    @Test
    void activeSourcesStayWithinMaxActiveSources() {
        Game.run("tp 300.5 64.5 480.5");
        // Starts 25 equal-priority sources; "24 false 24" expects 24 left, the oldest l:0 dropped
        // and the newest l:24 kept. The result is taken before the stops and asserted after them,
        // so sources are released even on failure.
        for (int i = 0; i <= 24; i++) {
            play("l:" + i, 300, 480, sound("beep", AttenuationMode.NONE, 1, "ambient"));
        }
        String afterEqual = limited();
        for (int i = 0; i <= 24; i++) {
            AudioPlaybackService.get().stop("l:" + i);
        }
        assertEquals("24 false 24", afterEqual);
    }

    private static String limited() {
        Set<String> ids = new HashSet<>();
        AudioPlaybackService.get().snapshot().forEach(v -> ids.add(v.sourceId));
        return ids.stream().filter(i -> i.startsWith("l:")).count() + " " + ids.contains("l:0") + " " + (ids.contains("l:24") ? 24 : -1);
    }

    @Test
    void fadeInThenCrossfadeFadesOutAndReleasesTheOldSource() {
        Game.run("tp 300.5 64.5 540.5");
        SoundSettings s = sound("long", AttenuationMode.NONE, 0, "ambient");
        s.fadeInTicks = 4;
        s.fadeOutTicks = 4;
        s.crossfade = true;
        int first = play("x:1", 300, 540, s);
        // With fadeInTicks 4 the gain starts at 0, reaches 2/4 = 0.5 after two ticks and holds at
        // 1 once the fade ends.
        assertEquals(0f, gain(first), 1e-3f);
        Game.run("tick 2");
        assertEquals(0.5f, gain(first), 1e-3f);
        Game.run("tick 3");
        assertEquals(1f, gain(first), 1e-3f);
        s.soundId = "music.boss_theme";
        // A new sound under the same id with crossfade on gets a new source while the first fades;
        // one tick in, the old gain must already be below 1.
        int second = play("x:1", 300, 540, s);
        Game.run("tick 1");
        float fading = gain(first);
        Game.run("tick 5");
        AudioPlaybackService.get().stop("x:1");
        boolean firstPlaying = AL10.alIsSource(first) && AL10.alGetSourcei(first, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING;
        assertTrue(fading < 1f && !firstPlaying, "old source gain " + fading + " still playing " + firstPlaying);
        assertTrue(!AL10.alIsSource(second));
    }

    @Test
    void dopplerRaisesPitchWhenApproachingAndLowersItWhenLeaving() {
        Game.run("tp 300.5 64.5 610.5");
        SoundSettings s = sound("long", AttenuationMode.NONE, 0, "ambient");
        s.doppler = true;
        int src = play("p:1", 300, 600, s);
        Game.run("tp 300.5 64.5 605.5", "tick 1");
        // Moving 5 blocks toward the source in one tick is expected to give pitch 1.2, and moving
        // 5 blocks away 0.8.
        assertEquals(1.2f, AL10.alGetSourcef(src, AL10.AL_PITCH), 1e-3f);
        Game.run("tp 300.5 64.5 610.5", "tick 1");
        assertEquals(0.8f, AL10.alGetSourcef(src, AL10.AL_PITCH), 1e-3f);
        AudioPlaybackService.get().stop("p:1");
    }

    @Test
    void settingsFromNbtResetOutOfRangeValues() throws Exception {
        SoundSettings s = SoundSettings.fromNbt(JsonToNBT.func_180713_a("{volume:9.0f,pitch:0.0f,radius:600.0f,reverb:1b,"
                + "reverbStrength:2.0f,occlusion:1b,occlusionStrength:-1.0f,fadeInTicks:-5,startDelayTicks:-1,attenuationMode:\"X\"}"));
        // Out-of-range or unknown values are expected to be replaced, not clamped: volume 9
        // becomes 1.0, radius 600 becomes 16 and mode X becomes LINEAR.
        assertEquals("1.0 1.0 16.0 0.45 0.65 0 0 LINEAR", s.volume + " " + s.pitch + " " + s.radius + " " + s.reverbStrength + " "
                + s.occlusionStrength + " " + s.fadeInTicks + " " + s.startDelayTicks + " " + s.attenuationMode);
    }
}
