/*
 * A client-side singleton that turns sound requests for a block position into OpenAL playback.
 * play looks the sound up in the client cache and asks the server for it when missing, then
 * decodes Ogg Vorbis to 16-bit PCM, creates a buffer and a source, and records the entry in a map
 * keyed by source id. updateLive adjusts an existing entry in place, or restarts it when its sound
 * id changes, and stop frees its OpenAL objects. tick recomputes each entry's gain and pitch from
 * distance, occlusion, fades, priority ducking and Doppler, and removes finished non-looping
 * entries. The public methods are synchronized on the instance and share that map; snapshot copies
 * it into read-only views.
 */
package com.example.soundmod.client.audio;

import com.example.soundmod.SoundMod;
import com.example.soundmod.common.AttenuationMode;
import com.example.soundmod.common.SoundCategoryEx;
import com.example.soundmod.common.SoundSettings;
import com.example.soundmod.core.ModConfig;
import com.example.soundmod.core.SoundDebug;
import com.example.soundmod.net.NetworkHandler;
import com.example.soundmod.net.packet.C2SRequestSoundPacket;
import com.example.soundmod.sounddata.client.ClientSoundCache;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.RayTraceContext;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public final class AudioPlaybackService {
    /**
     * A non-crossfade play of the same sound id on the same source id within this many game ticks
     * of that entry's start is ignored.
     */
    private static final int REPLAY_DEBOUNCE_TICKS = 6;
    private static final AudioPlaybackService INSTANCE = new AudioPlaybackService();

    public static AudioPlaybackService get() {
        return INSTANCE;
    }

    /**
     * Holds each entry under the caller's source id; a crossfading entry is moved to a derived key
     * so the new sound can take the original one.
     */
    private final Map<String, PlayingSource> active = new HashMap<String, PlayingSource>();

    private AudioPlaybackService() {
    }

    /**
     * Nothing plays on a cache miss: a request packet goes to the server and the call returns, so
     * sound is heard only once a later call finds the file.
     */
    public synchronized void play(String sourceId, BlockPos pos, SoundSettings settings) {
        SoundSettings safe = SoundSettings.sanitizedCopy(settings);
        // Only volume, pitch and radius are compared for this warning; other sanitized fields
        // change silently.
        if (safe.volume != settings.volume || safe.pitch != settings.pitch || safe.radius != settings.radius) {
            SoundDebug.warn(SoundDebug.Level.L1, "PLAYBACK", sourceId, "sanitized params vol={}=>{} pitch={}=>{} radius={}=>{}",
                    settings.volume, safe.volume, settings.pitch, safe.pitch, settings.radius, safe.radius);
        }
        SoundDebug.log(SoundDebug.Level.L1, "PLAYBACK", sourceId, "play request soundId={} pos={} {} {} vol={} pitch={} loop={} radius={}",
                safe.soundId, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), safe.volume, safe.pitch, safe.loop, safe.radius);
        Path file = ClientSoundCache.get().resolveBySoundId(safe.soundId);
        if (file == null) {
            SoundDebug.warn(SoundDebug.Level.L1, "PLAYBACK", sourceId, "cache miss soundId={} -> request from server", safe.soundId);
            NetworkHandler.CHANNEL.sendToServer(new C2SRequestSoundPacket(safe.soundId));
            return;
        }
        SoundDebug.log(SoundDebug.Level.L2, "PLAYBACK", sourceId, "resolved cache file={}", file);
        PlayingSource current = active.get(sourceId);
        // Long.MIN_VALUE means no world is loaded, and the check below then never suppresses a
        // replay.
        long gameTime = currentGameTime();
        // Example: an entry started at tick 100 and requested again at tick 106 gives dt 6, which
        // is at most 6, so the request is dropped; at tick 107 the sound restarts.
        if (!safe.crossfade && current != null && current.settings.soundId.equals(safe.soundId) && gameTime != Long.MIN_VALUE && gameTime - current.startedAtTick <= REPLAY_DEBOUNCE_TICKS) {
            SoundDebug.log(SoundDebug.Level.L3, "PLAYBACK", sourceId, "replay suppressed soundId={} dt={}", safe.soundId, gameTime - current.startedAtTick);
            return;
        }
        // With crossfade the existing entry is not stopped here; it only gets a fade-out length of
        // at least one tick, and moves to its own id so the new entry does not replace it.
        if (safe.crossfade && current != null) {
            current.fadeOutTicks = Math.max(1, safe.fadeOutTicks);
            // Example: an entry under "door" with OpenAL source 5 becomes "door~5"; remove returns
            // that same object, so the entry simply changes key.
            current.sourceId = sourceId + "~" + current.source;
            active.put(current.sourceId, active.remove(sourceId));
            SoundDebug.log(SoundDebug.Level.L2, "PLAYBACK", sourceId, "crossfade enabled fadeOutTicks={}", safe.fadeOutTicks);
        } else {
            // Removes and frees any previous entry under this id; does nothing if none exists.
            stop(sourceId);
        }
        try {
            // Room is made before any OpenAL allocation, and the evicted entry may be the one just
            // moved aside for a crossfade.
            enforceActiveLimit(safe.priority);
            DecodedPcm pcm = decodeVorbis(file);
            // OpenAL errors here are only logged; playback continues with whatever handle was
            // returned.
            int buffer = AL10.alGenBuffers();
            int genBuffersErr = AL10.alGetError();
            if (genBuffersErr != AL10.AL_NO_ERROR) {
                SoundDebug.warn(SoundDebug.Level.L1, "PLAYBACK", sourceId, "alGenBuffers error={}", genBuffersErr);
            }
            // Any channel count other than 1 is uploaded as stereo.
            int format = (pcm.channels == 1) ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
            AL10.alBufferData(buffer, format, pcm.samples, pcm.sampleRate);
            int bufferDataErr = AL10.alGetError();
            if (bufferDataErr != AL10.AL_NO_ERROR) {
                SoundDebug.warn(SoundDebug.Level.L1, "PLAYBACK", sourceId, "alBufferData error={} format={} channels={} sampleRate={} samples={}",
                        bufferDataErr, format, pcm.channels, pcm.sampleRate, pcm.samples.remaining());
            }
            int source = AL10.alGenSources();
            int genSourcesErr = AL10.alGetError();
            if (genSourcesErr != AL10.AL_NO_ERROR) {
                SoundDebug.warn(SoundDebug.Level.L1, "PLAYBACK", sourceId, "alGenSources error={}", genSourcesErr);
            }
            AL10.alSourcei(source, AL10.AL_BUFFER, buffer);
            AL10.alSourcef(source, AL10.AL_GAIN, safe.volume);
            AL10.alSourcef(source, AL10.AL_PITCH, safe.pitch);
            AL10.alSourcei(source, AL10.AL_LOOPING, safe.loop ? AL10.AL_TRUE : AL10.AL_FALSE);
            configureSpatial(source, pos, safe.use3d);
            AL10.alSourcePlay(source);
            int playErr = AL10.alGetError();
            if (playErr != AL10.AL_NO_ERROR) {
                SoundDebug.warn(SoundDebug.Level.L1, "PLAYBACK", sourceId, "alSourcePlay error={}", playErr);
            }
            SoundDebug.log(SoundDebug.Level.L1, "PLAYBACK", sourceId, "play started source={} buffer={} channels={} sampleRate={} frames={}",
                    source, buffer, pcm.channels, pcm.sampleRate, pcm.frames);
            // The start tick may be Long.MIN_VALUE when no world is loaded; the limiter then
            // treats this entry as the oldest.
            PlayingSource src = new PlayingSource(sourceId, source, buffer, pos, safe, gameTime);
            src.fadeInTicks = safe.fadeInTicks;
            src.targetGain = safe.volume;
            // The reverb copy is a second source sharing the same buffer; strengths of 0.01 or
            // less create none.
            if (safe.reverb && safe.reverbStrength > 0.01F) {
                 src.reverbSource = createReverbSource(sourceId, pos, safe, buffer);
            }
            // A fade-in starts from silence; tick then raises the gain toward targetGain.
            if (src.fadeInTicks > 0) {
                AL10.alSourcef(source, AL10.AL_GAIN, 0.0F);
            }
            active.put(sourceId, src);
        } catch (Exception e) {
            SoundMod.LOGGER.error("Failed to play custom sound {}", safe.soundId, e);
            SoundDebug.warn(SoundDebug.Level.L1, "PLAYBACK", sourceId, "play failed soundId={} reason={}", safe.soundId, e.getMessage());
        }
    }

    /**
     * Keeps one entry per id in step with new settings: a missing entry falls back to play, a
     * changed sound id restarts it, and otherwise the entry is altered in place without
     * restarting.
     */
    public synchronized void updateLive(String sourceId, BlockPos pos, SoundSettings settings) {
        SoundSettings safe = SoundSettings.sanitizedCopy(settings);
        PlayingSource current = active.get(sourceId);
        if (current == null) {
            SoundDebug.log(SoundDebug.Level.L2, "PLAYBACK", "LIVE", "source missing -> fallback play sourceId={} soundId={}", sourceId, safe.soundId);
            play(sourceId, pos, safe);
            return;
        }
        if (!current.settings.soundId.equals(safe.soundId)) {
            SoundDebug.log(SoundDebug.Level.L1, "PLAYBACK", "LIVE", "restart reason=soundId_change sourceId={} old={} new={} crossfade={}",
                    sourceId, current.settings.soundId, safe.soundId, safe.crossfade);
            if (safe.crossfade) {
                // The entry is left under its id here; play then finds it, moves it to the derived
                // key and sets the fade-out again.
                current.fadeOutTicks = Math.max(1, safe.fadeOutTicks);
            } else {
                stop(sourceId);
            }
            play(sourceId, pos, safe);
            return;
        }
        // Gain and pitch are not written here: targetGain and settings are read by the next tick,
        // which derives both from them.
        current.settings = safe;
        current.pos = pos;
        current.targetGain = safe.volume;
        // Only clamps a negative counter to zero; a running fade-in keeps its remaining ticks.
        current.fadeInTicks = Math.max(0, current.fadeInTicks);
        configureSpatial(current.source, pos, safe.use3d);
        AL10.alSourcei(current.source, AL10.AL_LOOPING, safe.loop ? AL10.AL_TRUE : AL10.AL_FALSE);
        // Reverb follows the new settings: it is created on demand from the shared buffer, moved
        // with the source, or stopped and deleted when disabled.
        if (safe.reverb && safe.reverbStrength > 0.01F) {
            if (current.reverbSource <= 0) {
                current.reverbSource = createReverbSource(sourceId, pos, safe, current.buffer);
            } else {
                configureSpatial(current.reverbSource, pos, safe.use3d);
            }
        } else if (current.reverbSource > 0) {
            AL10.alSourceStop(current.reverbSource);
            AL10.alDeleteSources(current.reverbSource);
            current.reverbSource = 0;
        }
        // Feeds snapshot's liveUpdated flag, which stays true for 40 ticks after this update.
        current.lastLiveUpdateTick = currentGameTime();
        SoundDebug.log(SoundDebug.Level.L2, "PLAYBACK", "LIVE",
                "updated sourceId={} soundId={} vol={} pitch={} radius={} attn={} use3d={} doppler={} occlusion={} reverb={}",
                sourceId, safe.soundId, safe.volume, safe.pitch, safe.radius, safe.attenuationMode.name(), safe.use3d, safe.doppler, safe.occlusion, safe.reverb);
    }

    /**
     * The sources are deleted before the buffer, because OpenAL refuses to delete a buffer still
     * attached to a source.
     */
    public synchronized void stop(String sourceId) {
        PlayingSource src = active.remove(sourceId);
        if (src == null) return;
        SoundDebug.log(SoundDebug.Level.L2, "PLAYBACK", sourceId, "stop source={} buffer={}", src.source, src.buffer);
        AL10.alSourceStop(src.source);
        AL10.alDeleteSources(src.source);
        if (src.reverbSource > 0) {
            AL10.alSourceStop(src.reverbSource);
            AL10.alDeleteSources(src.reverbSource);
        }
        AL10.alDeleteBuffers(src.buffer);
    }

    /**
     * First finds the top priority and dominant category over all entries, then updates each
     * entry's gain and pitch against them; stopped entries are released after the loop.
     */
    public synchronized void tick() {
        if (active.isEmpty()) return;
        Minecraft mc = Minecraft.func_71410_x();
        ClientPlayerEntity player = mc.field_71439_g;
        // Without a player or world nothing is updated, so fades pause until both exist.
        if (player == null || mc.field_71441_e == null) return;
        Vector3d playerPos = player.func_213303_ch();
        List<String> remove = new ArrayList<String>();
        // Ties on priority go to the higher-ranked category. Example: MUSIC at 3, VOICE at 3 and
        // EFFECT at 1 give top priority 3 with VOICE dominant.
        int topPriority = Integer.MIN_VALUE;
        String dominantCategory = SoundCategoryEx.AMBIENT;
        for (PlayingSource src : active.values()) {
            if (src.settings.priority > topPriority) {
                topPriority = src.settings.priority;
                dominantCategory = src.settings.category;
            } else if (src.settings.priority == topPriority && categoryRank(src.settings.category) > categoryRank(dominantCategory)) {
                dominantCategory = src.settings.category;
            }
        }
        // Iterate a copy: a finished fade-out stops (and removes) its source mid-loop.
        for (PlayingSource src : new ArrayList<PlayingSource>(active.values())) {
            int state = AL10.alGetSourcei(src.source, AL10.AL_SOURCE_STATE);
            if (SoundDebug.enabled(SoundDebug.Level.L3)) {
                SoundDebug.log(SoundDebug.Level.L3, "PLAYBACK", src.sourceId, "tick state={} gainTarget={}", state, src.targetGain);
            }
            // A looping source that reports stopped is kept; only non-looping ones are queued for
            // removal.
            if (state == AL10.AL_STOPPED && !src.settings.loop) {
                remove.add(src.sourceId);
                continue;
            }
            // Gain is built in a fixed order: distance attenuation of targetGain, times occlusion,
            // then fade, then ducking, and finally clamped at zero.
            float gain = computeAttenuatedGain(src, playerPos);
            float occlusionFactor = computeOcclusionFactor(src, playerPos);
            gain *= occlusionFactor;
            gain = applyFades(src, gain);
            gain = applyPriorityDucking(src, gain, topPriority, dominantCategory);
            AL10.alSourcef(src.source, AL10.AL_GAIN, Math.max(0.0F, gain));
            float pitch = src.settings.pitch;
            // Occluded sounds other than VOICE also drop in pitch: strength 0.5 gives 1 - 0.06 =
            // 0.94, and any strength above about 0.83 hits the 0.90 floor.
            if (src.settings.occlusion && src.settings.use3d && occlusionFactor < 0.999F && !SoundCategoryEx.VOICE.equals(src.settings.category)) {
                pitch *= Math.max(0.90F, 1.0F - src.settings.occlusionStrength * 0.12F);
            }
            if (src.settings.doppler && src.settings.use3d) {
                // radial is the player's velocity projected on the direction to the block centre,
                // so it is positive when moving toward it. The factor 1 + 0.04·radial is clamped
                // to [0.75, 1.25]; radial 2 gives 1.08.
                Vector3d velocity = player.func_213322_ci();
                Vector3d sourceDir = new Vector3d(src.pos.func_177958_n() + 0.5 - playerPos.field_72450_a, src.pos.func_177956_o() + 0.5 - playerPos.field_72448_b, src.pos.func_177952_p() + 0.5 - playerPos.field_72449_c);
                double len = Math.max(1.0E-4, sourceDir.func_72433_c());
                double radial = (velocity.field_72450_a * sourceDir.field_72450_a + velocity.field_72448_b * sourceDir.field_72448_b + velocity.field_72449_c * sourceDir.field_72449_c) / len;
                float dopplerPitch = (float)Math.max(0.75, Math.min(1.25, 1.0 + radial * 0.04));
                pitch *= dopplerPitch;
            }
            AL10.alSourcef(src.source, AL10.AL_PITCH, pitch);
            if (src.reverbSource > 0) {
                // Wet gain tracks the final dry gain. Example: gain 0.8 with strength 0.5 gives
                // 0.8 × 0.5 × 0.45 = 0.18.
                float wetGain = Math.max(0.0F, gain * src.settings.reverbStrength * 0.45F);
                AL10.alSourcef(src.reverbSource, AL10.AL_GAIN, wetGain);
            }
        }
        for (String id : remove) stop(id);
    }

    /**
     * Fade-in takes precedence over fade-out. Fade-in uses elapsed/total: with 4 configured ticks
     * the factors are 0, 0.25, 0.5 and 0.75, then full gain.
     */
    private float applyFades(PlayingSource src, float gain) {
        if (src.fadeInTicks > 0) {
            int elapsed = src.settings.fadeInTicks - src.fadeInTicks;
            float alpha = src.settings.fadeInTicks <= 0 ? 1.0F : ((float)elapsed / src.settings.fadeInTicks);
            src.fadeInTicks--;
            return gain * Math.min(1.0F, alpha);
        }
        if (src.fadeOutTicks > 0) {
            // The denominator is this entry's own settings.fadeOutTicks floored at 1. Example:
            // with 4, remaining counts of 4, 3 and 2 give 1.0, 0.75 and 0.5; at 1 the counter
            // reaches 0 and the entry is stopped.
            float alpha = (float)src.fadeOutTicks / Math.max(1, src.settings.fadeOutTicks);
            src.fadeOutTicks--;
            if (src.fadeOutTicks <= 0) { stop(src.sourceId); return 0.0F; }
            return gain * alpha;
        }
        return gain;
    }

    /**
     * Casts a ray from the player position to the source block's centre against block colliders,
     * ignoring fluids and excluding the player entity; 1 means unobstructed.
     */
    private float computeOcclusionFactor(PlayingSource src, Vector3d playerPos) {
        if (!src.settings.occlusion || !src.settings.use3d) return 1.0F;
        Minecraft mc = Minecraft.func_71410_x();
        RayTraceResult trace = mc.field_71441_e.func_217299_a(new RayTraceContext(
                playerPos,
                new Vector3d(src.pos.func_177958_n() + 0.5, src.pos.func_177956_o() + 0.5, src.pos.func_177952_p() + 0.5),
                RayTraceContext.BlockMode.COLLIDER,
                RayTraceContext.FluidMode.NONE,
                mc.field_71439_g
        ));
        // Any hit between the player and the block centre counts as full occlusion, however many
        // blocks are in between; the source's own block, where the ray ends, is not in between.
        // Strength 0.7 leaves 0.3 of the gain, and strength 1 or more silences it.
        if (trace.func_216346_c() != RayTraceResult.Type.MISS && !((BlockRayTraceResult) trace).func_216350_a().equals(src.pos)) {
            return Math.max(0.0F, 1.0F - src.settings.occlusionStrength);
        }
        return 1.0F;
    }

    /**
     * Distance is measured to the block centre and t = distance / radius, capped at 1. Example:
     * radius 16 and distance 8 give t 0.5, so LINEAR 0.5, EXPONENTIAL 0.25 and LOGARITHMIC 1 -
     * log10(5.5) ≈ 0.26; at or beyond the radius all three reach 0.
     */
    private float computeAttenuatedGain(PlayingSource src, Vector3d playerPos) {
        if (!src.settings.use3d) return src.targetGain;
        double dx = playerPos.field_72450_a - (src.pos.func_177958_n() + 0.5);
        double dy = playerPos.field_72448_b - (src.pos.func_177956_o() + 0.5);
        double dz = playerPos.field_72449_c - (src.pos.func_177952_p() + 0.5);
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // NONE or a radius of 0.1 or less keeps full gain at any distance.
        if (src.settings.attenuationMode == AttenuationMode.NONE || src.settings.radius <= 0.1F) return src.targetGain;
        double t = Math.min(1.0, distance / src.settings.radius);
        double atten;
        switch (src.settings.attenuationMode) {
            case EXPONENTIAL: atten = Math.pow(1.0 - t, 2.0); break;
            case LOGARITHMIC: atten = 1.0 - Math.log10(1.0 + 9.0 * t); break;
            default: atten = 1.0 - t; break;
        }
        return (float)Math.max(0.0, src.targetGain * atten);
    }

    /**
     * Each view copies plain values at call time, pairing the entry with its current OpenAL state
     * and cache status.
     */
    public synchronized Collection<PlayingSourceView> snapshot() {
        List<PlayingSourceView> out = new ArrayList<PlayingSourceView>();
        long nowTick = currentGameTime();
        for (PlayingSource src : active.values()) {
            int alState = AL10.alGetSourcei(src.source, AL10.AL_SOURCE_STATE);
            ClientSoundCache.Status status = ClientSoundCache.get().status(src.settings.soundId);
            boolean liveUpdated = nowTick != Long.MIN_VALUE && src.lastLiveUpdateTick != Long.MIN_VALUE && (nowTick - src.lastLiveUpdateTick) <= 40L;
            out.add(new PlayingSourceView(
                    src.sourceId,
                    src.settings.soundId,
                    src.pos.func_177958_n() + 0.5,
                    src.pos.func_177956_o() + 0.5,
                    src.pos.func_177952_p() + 0.5,
                    src.settings.radius,
                    src.settings.priority,
                    status.name(),
                    alState,
                    liveUpdated
            ));
        }
        return out;
    }

    /**
     * Only entries strictly below the top priority are lowered. Example: DUCKING_STRENGTH 0.6
     * gives base 0.4, and MUSIC under a dominant VOICE is scaled by 0.4 × 0.55 = 0.22; the base
     * never drops below 0.05.
     */
    private float applyPriorityDucking(PlayingSource src, float gain, int topPriority, String dominantCategory) {
        if (topPriority == Integer.MIN_VALUE || src.settings.priority >= topPriority) return gain;
        double strength = ModConfig.DUCKING_STRENGTH.get();
        double base = Math.max(0.05, 1.0 - strength);
        double categoryFactor = categoryDuckingFactor(src.settings.category, dominantCategory);
        return (float)(gain * base * categoryFactor);
    }

    /**
     * Background sources under a foreground dominant are cut most (0.55), foreground under
     * background least (0.90), and same-group pairs by 0.78.
     */
    private double categoryDuckingFactor(String sourceCategory, String dominantCategory) {
        boolean sourceForeground = isForegroundCategory(sourceCategory);
        boolean dominantForeground = isForegroundCategory(dominantCategory);
        if (dominantForeground && !sourceForeground) return 0.55;
        if (!dominantForeground && sourceForeground) return 0.90;
        return 0.78;
    }

    private boolean isForegroundCategory(String category) {
        return SoundCategoryEx.VOICE.equals(category) || SoundCategoryEx.EFFECT.equals(category);
    }

    /**
     * Used only to break priority ties when tick picks the dominant category; unknown categories
     * rank 0.
     */
    private int categoryRank(String category) {
        if (SoundCategoryEx.VOICE.equals(category)) return 4;
        if (SoundCategoryEx.EFFECT.equals(category)) return 3;
        if (SoundCategoryEx.AMBIENT.equals(category)) return 2;
        if (SoundCategoryEx.MUSIC.equals(category)) return 1;
        return 0;
    }

    /**
     * At most one entry is evicted: the lowest priority, then the earliest start, with full ties
     * left to map order. Nothing is evicted if the victim outranks the incoming sound, so the new
     * one plays anyway and the count can exceed the limit.
     */
    private void enforceActiveLimit(int incomingPriority) {
        int maxActive = ModConfig.MAX_ACTIVE_SOURCES.get();
        if (active.size() < maxActive) return;

        String victimId = null;
        PlayingSource victim = null;
        for (Map.Entry<String, PlayingSource> e : active.entrySet()) {
            PlayingSource src = e.getValue();
            if (victim == null) {
                victim = src;
                victimId = e.getKey();
                continue;
            }
            // Select lowest priority, then oldest start time.
            if (src.settings.priority < victim.settings.priority
                    || (src.settings.priority == victim.settings.priority && src.startedAtTick < victim.startedAtTick)) {
                victim = src;
                victimId = e.getKey();
            }
        }
        if (victim != null && victimId != null && victim.settings.priority <= incomingPriority) {
            SoundDebug.log(SoundDebug.Level.L2, "PLAYBACK", victimId, "evict by limiter incomingPriority={} victimPriority={}",
                    incomingPriority, victim.settings.priority);
            stop(victimId);
        }
    }

    /**
     * Rolloff 0 turns off OpenAL's own distance attenuation, leaving it to computeAttenuatedGain.
     * A non-3D source sits at the listener, relative at the origin, so it is not panned.
     */
    private void configureSpatial(int source, BlockPos pos, boolean use3d) {
        AL10.alSourcef(source, AL10.AL_ROLLOFF_FACTOR, 0.0F);
        if (use3d) {
            AL10.alSourcei(source, AL10.AL_SOURCE_RELATIVE, AL10.AL_FALSE);
            AL10.alSource3f(source, AL10.AL_POSITION, pos.func_177958_n() + 0.5F, pos.func_177956_o() + 0.5F, pos.func_177952_p() + 0.5F);
        } else {
            AL10.alSourcei(source, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
            AL10.alSource3f(source, AL10.AL_POSITION, 0.0F, 0.0F, 0.0F);
        }
    }

    /**
     * Returns the new source handle, or 0 on failure, which callers treat as no reverb since they
     * test for a value above 0.
     */
    private int createReverbSource(String sourceId, BlockPos pos, SoundSettings safe, int buffer) {
        int wet = AL10.alGenSources();
        int err = AL10.alGetError();
        if (err != AL10.AL_NO_ERROR) {
            SoundDebug.warn(SoundDebug.Level.L1, "PLAYBACK", sourceId, "reverb source create error={}", err);
            return 0;
        }
        AL10.alSourcei(wet, AL10.AL_BUFFER, buffer);
        AL10.alSourcei(wet, AL10.AL_LOOPING, safe.loop ? AL10.AL_TRUE : AL10.AL_FALSE);
        AL10.alSourcef(wet, AL10.AL_GAIN, Math.max(0.0F, safe.volume * safe.reverbStrength * 0.45F));
        // The wet copy runs 3% lower in pitch, never below 0.5.
        AL10.alSourcef(wet, AL10.AL_PITCH, Math.max(0.5F, safe.pitch * 0.97F));
        configureSpatial(wet, pos, safe.use3d);
        if (safe.use3d) {
            // Each 3-bit field of the id's hash minus 3 gives an offset from -3 to 4. It is scaled
            // by 0.12 horizontally and 0.06 vertically, so the copy sits at most 0.48 and 0.24
            // blocks from the centre, always the same for a given id.
            float ox = ((sourceId.hashCode() >> 2) & 7) - 3;
            float oy = ((sourceId.hashCode() >> 5) & 7) - 3;
            float oz = ((sourceId.hashCode() >> 8) & 7) - 3;
            AL10.alSource3f(wet, AL10.AL_POSITION,
                    pos.func_177958_n() + 0.5F + ox * 0.12F,
                    pos.func_177956_o() + 0.5F + oy * 0.06F,
                    pos.func_177952_p() + 0.5F + oz * 0.12F);
        }
        AL10.alSourcePlay(wet);
        int playErr = AL10.alGetError();
        if (playErr != AL10.AL_NO_ERROR) {
            SoundDebug.warn(SoundDebug.Level.L1, "PLAYBACK", sourceId, "reverb play error={}", playErr);
            AL10.alDeleteSources(wet);
            return 0;
        }
        return wet;
    }

    /**
     * Long.MIN_VALUE is the sentinel for no loaded world, checked by the debounce and snapshot.
     */
    private long currentGameTime() {
        return Minecraft.func_71410_x().field_71441_e != null
                ? Minecraft.func_71410_x().field_71441_e.func_82737_E()
                : Long.MIN_VALUE;
    }

    /**
     * Reads the whole file into native memory, freed in finally even on failure, and decodes every
     * frame at once into interleaved 16-bit samples. The decoder is closed before the result is
     * checked.
     */
    private DecodedPcm decodeVorbis(Path file) throws IOException {
        byte[] data = Files.readAllBytes(file);
        SoundDebug.log(SoundDebug.Level.L2, "PLAYBACK", "DECODE", "read file={} bytes={}", file, data.length);
        ByteBuffer ogg = MemoryUtil.memAlloc(data.length);
        ogg.put(data);
        ogg.flip();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer error = stack.mallocInt(1);
            long decoder = STBVorbis.stb_vorbis_open_memory(ogg, error, null);
            if (decoder == MemoryUtil.NULL) {
                SoundDebug.warn(SoundDebug.Level.L1, "PLAYBACK", "DECODE", "stb_vorbis_open_memory failed file={} code={}", file, error.get(0));
                throw new IOException("stb_vorbis_open_memory failed: " + error.get(0));
            }
            STBVorbisInfo info = STBVorbisInfo.mallocStack(stack);
            STBVorbis.stb_vorbis_get_info(decoder, info);
            int channels = info.channels();
            int sampleRate = info.sample_rate();
            int estimatedFrames = STBVorbis.stb_vorbis_stream_length_in_samples(decoder);
            // Frames times channels gives the buffer size. Example: 44100 stereo frames need 88200
            // shorts. The floor of 1 avoids a zero-size buffer when the reported length is 0.
            int maxShorts = Math.max(1, estimatedFrames * channels);
            ShortBuffer shorts = BufferUtils.createShortBuffer(maxShorts);
            int decodedFrames = STBVorbis.stb_vorbis_get_samples_short_interleaved(decoder, channels, shorts);
            STBVorbis.stb_vorbis_close(decoder);
            if (decodedFrames <= 0) {
                SoundDebug.warn(SoundDebug.Level.L1, "PLAYBACK", "DECODE", "decode produced no samples file={} decodedFrames={}", file, decodedFrames);
                throw new IOException("stb_vorbis_get_samples_short_interleaved returned " + decodedFrames);
            }
            int decodedShorts = decodedFrames * channels;
            shorts.position(0);
            // Limiting to the decoded count makes remaining() cover only real samples, which is
            // what alBufferData uploads.
            shorts.limit(decodedShorts);
            SoundDebug.log(SoundDebug.Level.L1, "PLAYBACK", "DECODE", "decode ok channels={} sampleRate={} frames={} pcmShorts={}",
                    channels, sampleRate, decodedFrames, shorts.remaining());
            return new DecodedPcm(shorts, channels, sampleRate, decodedFrames);
        } finally {
            MemoryUtil.memFree(ogg);
        }
    }

    /**
     * Mutable state of one entry. source, buffer and reverbSource are OpenAL handles, with 0
     * meaning no reverb; the fade fields count ticks remaining; lastLiveUpdateTick stays
     * Long.MIN_VALUE until the first live update.
     */
    private static class PlayingSource {
        String sourceId;
        final int source;
        final int buffer;
        BlockPos pos;
        SoundSettings settings;
        final long startedAtTick;
        float targetGain;
        int fadeInTicks;
        int fadeOutTicks;
        int reverbSource;
        long lastLiveUpdateTick = Long.MIN_VALUE;

        PlayingSource(String sourceId, int source, int buffer, BlockPos pos, SoundSettings settings, long startedAtTick) {
            this.sourceId = sourceId;
            this.source = source;
            this.buffer = buffer;
            this.pos = pos;
            this.settings = settings;
            this.startedAtTick = startedAtTick;
            this.targetGain = settings.volume;
        }
    }

    /**
     * Interleaved PCM positioned so remaining() equals frames × channels.
     */
    private static class DecodedPcm {
        final ShortBuffer samples;
        final int channels;
        final int sampleRate;
        final int frames;

        DecodedPcm(ShortBuffer samples, int channels, int sampleRate, int frames) {
            this.samples = samples;
            this.channels = channels;
            this.sampleRate = sampleRate;
            this.frames = frames;
        }
    }

    /**
     * Immutable copy for display. Coordinates are block centres, alState is the raw OpenAL state
     * constant and cacheStatus the cache status name.
     */
    public static final class PlayingSourceView {
        public final String sourceId;
        public final String soundId;
        public final double x;
        public final double y;
        public final double z;
        public final float radius;
        public final int priority;
        public final String cacheStatus;
        public final int alState;
        public final boolean liveUpdated;

        private PlayingSourceView(String sourceId, String soundId, double x, double y, double z, float radius, int priority, String cacheStatus, int alState, boolean liveUpdated) {
            this.sourceId = sourceId;
            this.soundId = soundId;
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = radius;
            this.priority = priority;
            this.cacheStatus = cacheStatus;
            this.alState = alState;
            this.liveUpdated = liveUpdated;
        }
    }
}
