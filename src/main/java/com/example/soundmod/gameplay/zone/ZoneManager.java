/*
 * Tracks, per player and per call of tick, which SoundPlayerTileEntity zones in nearby loaded
 * chunks contain the player. selectTargetZones narrows them by intersection policy. Newly selected
 * zones start their scenario, every selected zone advances its ScenarioRuntime, and zones no
 * longer selected lose their runtime and may get a stop packet. All state sits in static maps
 * keyed by player UUID, which clearPlayer drops. Packet source ids are "zone:" plus the zone
 * position's func_218275_a long.
 */
package com.example.soundmod.gameplay.zone;

import com.example.soundmod.common.ScenarioQueue;
import com.example.soundmod.common.SoundSettings;
import com.example.soundmod.common.ZoneIntersectionPolicy;
import com.example.soundmod.gameplay.tile.SoundPlayerTileEntity;
import com.example.soundmod.net.NetworkHandler;
import com.example.soundmod.net.packet.S2CPlaySoundPacket;
import com.example.soundmod.net.packet.S2CStopSoundPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.fml.network.PacketDistributor;

public final class ZoneManager {
    /**
     * Per player, the zone keys selected on the previous call; tick compares them with the new
     * selection to detect entering and leaving.
     */
    private static final Map<UUID, Set<Long>> ACTIVE_ZONES = new HashMap<>();
    /**
     * Per player and zone key, the progress of a step scenario; no entry means no scenario is
     * advancing for that zone.
     */
    private static final Map<UUID, Map<Long, ScenarioRuntime>> SCENARIO_RUNTIME = new HashMap<>();

    /**
     * Queue-policy rotation index into the key-sorted QUEUE candidates, stored already reduced
     * modulo their count.
     */
    private static final Map<UUID, Integer> QUEUE_CURSOR = new HashMap<>();
    /**
     * Game time of the last rotation; the cursor moves again only once QUEUE_SWITCH_INTERVAL_TICKS
     * have passed.
     */
    private static final Map<UUID, Long> QUEUE_LAST_SWITCH_TICK = new HashMap<>();
    private static final int QUEUE_SWITCH_INTERVAL_TICKS = 40;

    private ZoneManager() {
    }

    /**
     * tick only creates entries, so this is the only place a player's entries in the four maps are
     * removed.
     */
    public static void clearPlayer(UUID playerId) {
        ACTIVE_ZONES.remove(playerId);
        SCENARIO_RUNTIME.remove(playerId);
        QUEUE_CURSOR.remove(playerId);
        QUEUE_LAST_SWITCH_TICK.remove(playerId);
    }

    public static void tick(ServerWorld world) {
        for (ServerPlayerEntity player : world.func_217369_A()) {
            Set<Long> active = ACTIVE_ZONES.computeIfAbsent(player.func_110124_au(), x -> new HashSet<>());
            Map<Long, ScenarioRuntime> runtime = SCENARIO_RUNTIME.computeIfAbsent(player.func_110124_au(), x -> new HashMap<>());
            List<ZoneRef> inside = new ArrayList<>();
            // Scans a 9x9 chunk square centred on the player's chunk, so a zone whose block lies
            // farther away is never found even if its radius reaches the player.
            int radiusChunks = 4;
            // The arithmetic shift rounds toward negative infinity: x = -1 gives chunk -1 and x =
            // 31 gives chunk 1.
            int playerChunkX = player.func_233580_cy_().func_177958_n() >> 4;
            int playerChunkZ = player.func_233580_cy_().func_177952_p() >> 4;
            for (int cx = playerChunkX - radiusChunks; cx <= playerChunkX + radiusChunks; cx++) {
                for (int cz = playerChunkZ - radiusChunks; cz <= playerChunkZ + radiusChunks; cz++) {
                    if (!world.func_72863_F().func_73149_a(cx, cz)) continue;
                    world.func_212866_a_(cx, cz).func_177434_r().values().forEach(te -> {
                        if (!(te instanceof SoundPlayerTileEntity)) return;
                        SoundPlayerTileEntity zone = (SoundPlayerTileEntity) te;
                        if (!zone.isZoneEnabled()) return;
                        boolean isInside = isInside(zone, player.func_213303_ch());
                        // This key identifies the zone by block position in every map and in the
                        // "zone:" source id.
                        long key = zone.func_174877_v().func_218275_a();
                        if (isInside) {
                            inside.add(new ZoneRef(key, zone));
                        }
                    });
                }
            }

            // now may be a subset of inside under the queue or priority rules, and only zones in
            // now are started or ticked.
            Set<Long> now = selectTargetZones(player.func_110124_au(), inside, world.func_82737_E());
            Map<Long, ZoneRef> insideByKey = new HashMap<>();
            for (ZoneRef ref : inside) {
                insideByKey.put(ref.key, ref);
            }

            // A zone starts only on the call where it first enters now. Zones already active are
            // not restarted, and zones without auto-start get no runtime, so tickZoneRuntime skips
            // them.
            for (ZoneRef ref : inside) {
                if (!now.contains(ref.key) || active.contains(ref.key)) {
                    continue;
                }
                if (ref.zone.isZoneAutoStartOnEnter()) {
                    startZoneRuntime(player, ref, runtime);
                }
            }

            // This runs after the start loop, so a zone started this call gets its first
            // tickZoneRuntime in the same call.
            for (Long key : now) {
                ZoneRef ref = insideByKey.get(key);
                if (ref == null) {
                    continue;
                }
                tickZoneRuntime(player, ref, runtime);
            }

            // Leaving includes being deselected while still inside, as when queue rotation
            // switches zones. The runtime is always dropped, but a stop is sent only if the tile
            // is gone or has stop-on-exit set.
            for (Long old : new HashSet<>(active)) {
                if (!now.contains(old)) {
                    BlockPos pos = BlockPos.func_218283_e(old);
                    SoundPlayerTileEntity zone = world.func_175625_s(pos) instanceof SoundPlayerTileEntity
                            ? (SoundPlayerTileEntity) world.func_175625_s(pos)
                            : null;
                    runtime.remove(old);
                    if (zone == null || zone.isZoneStopOnExit()) {
                        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                                new S2CStopSoundPacket("zone:" + old));
                    }
                }
            }

            // active is replaced only after both comparisons above, so the next call compares
            // against this call's selection.
            active.clear();
            active.addAll(now);
        }
    }

    /**
     * With no steps, the zone's settings play once under the zone id and no runtime is kept.
     * Otherwise a runtime starts at step 0 and waits startDelayTicks first, with negative values
     * clamped to 0.
     */
    private static void startZoneRuntime(ServerPlayerEntity player, ZoneRef ref, Map<Long, ScenarioRuntime> runtime) {
        ScenarioQueue queue = ref.zone.getZoneScenario();
        if (queue.steps.isEmpty()) {
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2CPlaySoundPacket("zone:" + ref.key, ref.zone.getZoneSourcePos(), ref.zone.getSettings()));
            runtime.remove(ref.key);
            return;
        }
        ScenarioRuntime sr = new ScenarioRuntime();
        sr.stepIndex = 0;
        sr.waitTicks = Math.max(0, ref.zone.getSettings().startDelayTicks);
        sr.loop = queue.loop;
        runtime.put(ref.key, sr);
    }

    /**
     * While waitTicks is positive, a call only counts it down. Otherwise it plays the current step
     * and sets waitTicks to delayTicks - 1, so steps fall delayTicks calls apart. Example: with
     * delayTicks 3, a step plays at t, counts down at t+1 and t+2, and the next step plays at t+3.
     * Values of 0 and 1 both mean the very next call.
     */
    private static void tickZoneRuntime(ServerPlayerEntity player, ZoneRef ref, Map<Long, ScenarioRuntime> runtime) {
        ScenarioQueue queue = ref.zone.getZoneScenario();
        if (queue.steps.isEmpty()) {
            return;
        }
        ScenarioRuntime sr = runtime.get(ref.key);
        if (sr == null) {
            return;
        }

        if (sr.waitTicks > 0) {
            sr.waitTicks--;
            return;
        }

        // Past the last step, a looping queue wraps to step 0 in the same call. A non-looping one
        // removes its runtime, which ends further steps but sends no stop packet.
        if (sr.stepIndex >= queue.steps.size()) {
            if (!sr.loop) {
                runtime.remove(ref.key);
                return;
            }
            sr.stepIndex = 0;
        }

        ScenarioQueue.Step step = queue.steps.get(sr.stepIndex);
        sr.stepIndex++;
        sr.waitTicks = Math.max(0, step.delayTicks - 1);

        SoundSettings playSettings = SoundSettings.sanitizedCopy(ref.zone.getSettings());
        playSettings.soundId = step.soundId;
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CPlaySoundPacket("zone:" + ref.key, ref.zone.getZoneSourcePos(), playSettings));
    }

    /**
     * Policies take precedence in a fixed order. If any zone inside is BLEND, all are selected.
     * Otherwise, if any is QUEUE, only QUEUE zones rotate, one at a time. Otherwise the single
     * highest-priority zone wins. Queue state is reset when inside is empty or the priority rule
     * applies, but not under BLEND.
     */
    private static Set<Long> selectTargetZones(UUID playerId, List<ZoneRef> inside, long gameTime) {
        Set<Long> out = new HashSet<>();
        if (inside.isEmpty()) {
            QUEUE_CURSOR.remove(playerId);
            QUEUE_LAST_SWITCH_TICK.remove(playerId);
            return out;
        }

        boolean anyBlend = inside.stream().anyMatch(z -> z.zone.getZoneIntersectionPolicy() == ZoneIntersectionPolicy.BLEND);
        if (anyBlend) {
            for (ZoneRef z : inside) {
                out.add(z.key);
            }
            return out;
        }

        boolean anyQueue = inside.stream().anyMatch(z -> z.zone.getZoneIntersectionPolicy() == ZoneIntersectionPolicy.QUEUE);
        if (anyQueue) {
            List<ZoneRef> queueCandidates = new ArrayList<>();
            for (ZoneRef z : inside) {
                if (z.zone.getZoneIntersectionPolicy() == ZoneIntersectionPolicy.QUEUE) {
                    queueCandidates.add(z);
                }
            }
            // Sorting by key makes the rotation order independent of chunk scan order.
            queueCandidates.sort(Comparator.comparingLong(a -> a.key));
            if (!queueCandidates.isEmpty()) {
                // Example with two candidates: on the first call the cursor goes 0 to 1 and
                // selects index 1; 40 ticks later it goes to 2, and floorMod gives 0. If the
                // candidate count changes, the stored cursor is simply reduced modulo the new
                // count.
                int cursor = QUEUE_CURSOR.getOrDefault(playerId, 0);
                long lastSwitch = QUEUE_LAST_SWITCH_TICK.getOrDefault(playerId, Long.MIN_VALUE);
                // Long.MIN_VALUE marks "never switched"; subtracting it would overflow
                if (lastSwitch == Long.MIN_VALUE || gameTime - lastSwitch >= QUEUE_SWITCH_INTERVAL_TICKS) {
                    cursor++;
                    QUEUE_LAST_SWITCH_TICK.put(playerId, gameTime);
                }
                int normalized = Math.floorMod(cursor, queueCandidates.size());
                QUEUE_CURSOR.put(playerId, normalized);
                out.add(queueCandidates.get(normalized).key);
            }
            return out;
        }

        QUEUE_CURSOR.remove(playerId);
        QUEUE_LAST_SWITCH_TICK.remove(playerId);
        ZoneRef best = null;
        for (ZoneRef z : inside) {
            // Ties on priority go to the smaller key, so the choice does not depend on scan order.
            if (best == null || z.zone.getSettings().priority > best.zone.getSettings().priority || (z.zone.getSettings().priority == best.zone.getSettings().priority && z.key < best.key)) {
                best = z;
            }
        }
        if (best != null) {
            out.add(best.key);
        }
        return out;
    }

    /**
     * BOX uses the half extents around the block centre, which is the position plus 0.5 on each
     * axis. Every other shape is a sphere of getZoneRadius around that centre. The sphere test
     * compares squared distances, so no square root is needed, and a point on the boundary counts
     * as inside.
     */
    private static boolean isInside(SoundPlayerTileEntity zone, Vector3d point) {
        BlockPos center = zone.func_174877_v();
        switch (zone.getZoneShape()) {
            case BOX:
                Vector3d ext = zone.getZoneBoxHalfExtents();
                AxisAlignedBB bb = new AxisAlignedBB(
                        center.func_177958_n() + 0.5 - ext.field_72450_a,
                        center.func_177956_o() + 0.5 - ext.field_72448_b,
                        center.func_177952_p() + 0.5 - ext.field_72449_c,
                        center.func_177958_n() + 0.5 + ext.field_72450_a,
                        center.func_177956_o() + 0.5 + ext.field_72448_b,
                        center.func_177952_p() + 0.5 + ext.field_72449_c
                );
                return bb.func_72318_a(point);
            default:
                double dx = point.field_72450_a - (center.func_177958_n() + 0.5);
                double dy = point.field_72448_b - (center.func_177956_o() + 0.5);
                double dz = point.field_72449_c - (center.func_177952_p() + 0.5);
                return dx * dx + dy * dy + dz * dz <= zone.getZoneRadius() * zone.getZoneRadius();
        }
    }

    private static class ZoneRef {
        final long key;
        final SoundPlayerTileEntity zone;

        ZoneRef(long key, SoundPlayerTileEntity zone) {
            this.key = key;
            this.zone = zone;
        }
    }

    /**
     * stepIndex is the next step to play, waitTicks the calls to skip before it, and loop is
     * copied from the queue at start.
     */
    private static class ScenarioRuntime {
        int stepIndex;
        int waitTicks;
        boolean loop;
    }
}
