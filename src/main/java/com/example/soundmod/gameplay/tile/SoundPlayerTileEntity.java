/*
 * Server-side state and trigger logic for a sound-player block entity: it holds a SoundSettings, a
 * ScenarioQueue of sequenced steps and the zone parameters, and decides when chunk-tracking
 * clients are told to play or stop. Triggers come from config updates (updateFromClient), redstone
 * changes, clicks (playFromClick) and the per-tick method func_73660_a, which covers AUTO, TIMER
 * and redstone HOLD. Each trigger calls play(), which either schedules one delayed emit through
 * pendingStartTicks or starts a scenario run that tickScenario advances. stop() resets the shared
 * runtime fields that isSourceRuntimeActive reads. Saving, client updates and zone sync share the
 * same NBT keys, and every load re-applies the same clamp ranges.
 */
package com.example.soundmod.gameplay.tile;

import com.example.soundmod.common.ActivationMode;
import com.example.soundmod.common.RedstoneMode;
import com.example.soundmod.common.ScenarioQueue;
import com.example.soundmod.common.SoundSettings;
import com.example.soundmod.common.ZoneIntersectionPolicy;
import com.example.soundmod.common.ZoneShape;
import com.example.soundmod.core.SoundDebug;
import com.example.soundmod.gameplay.container.SoundPlayerContainer;
import com.example.soundmod.net.NetworkHandler;
import com.example.soundmod.net.packet.S2CBlockStateSyncPacket;
import com.example.soundmod.net.packet.S2CPlaySoundPacket;
import com.example.soundmod.net.packet.S2CZoneStateSyncPacket;
import com.example.soundmod.registry.ModTileEntities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.block.BlockState;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SUpdateTileEntityPacket;
import net.minecraft.tileentity.ITickableTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraftforge.fml.network.PacketDistributor;

public class SoundPlayerTileEntity extends TileEntity implements INamedContainerProvider, ITickableTileEntity {
    /**
     * A second click by the same player on the same block within this many ticks is dropped: a
     * click at tick 100 blocks one at 105 (dt 5) but lets one at 106 through.
     */
    private static final int MANUAL_CLICK_DEBOUNCE_TICKS = 6;
    /**
     * Static, so one map serves every instance. Keys are the player's func_110124_au() string, a
     * colon and the packed block position; values are the tick of the last click that was
     * accepted.
     */
    private static final Map<String, Long> MANUAL_CLICK_GUARD = new ConcurrentHashMap<>();

    private SoundSettings settings = new SoundSettings();
    private ScenarioQueue scenario = new ScenarioQueue();
    private boolean redstonePowered;
    /**
     * Counts ticks in TIMER mode and is reset to 0 each time the interval is reached.
     */
    private int timerTicks;
    private boolean playing;
    /**
     * -1 means no single play is pending. A value of 0 or more is the number of tick passes left
     * before emitPlayCurrentSettings runs. It is not used while a scenario runs.
     */
    private int pendingStartTicks = -1;
    private boolean scenarioRunning;
    /**
     * Index of the next scenario step to emit. It can equal steps.size(), which ends the run or
     * wraps it when loop is set.
     */
    private int scenarioStepIndex;
    /**
     * Tick passes left before tickScenario emits the next step.
     */
    private int scenarioWaitTicks;
    /**
     * Starts at Long.MIN_VALUE so the first play() or stop() is never mistaken for a duplicate in
     * the same tick.
     */
    private long lastPlayTick = Long.MIN_VALUE;
    private long lastStopTick = Long.MIN_VALUE;
    private boolean sourceEnabled = true;
    private boolean zoneEnabled = true;
    private boolean wizardCompleted;
    private ZoneShape zoneShape = ZoneShape.SPHERE;
    /**
     * These zone defaults match the fallbacks func_230337_a_ uses when a key is absent from saved
     * NBT.
     */
    private float zoneRadius = 12.0F;
    private Vector3d zoneBoxHalfExtents = new Vector3d(8.0D, 4.0D, 8.0D);
    private boolean zoneAutoStartOnEnter = true;
    private boolean zoneStopOnExit = true;
    private ZoneIntersectionPolicy zoneIntersectionPolicy = ZoneIntersectionPolicy.HIGHEST_PRIORITY;
    private ScenarioQueue zoneScenario = new ScenarioQueue();
    private boolean zoneUseCustomCoords;
    /**
     * The custom source coordinates only take effect when zoneUseCustomCoords is set; see
     * getZoneSourcePos.
     */
    private int zoneSourceX;
    private int zoneSourceY;
    private int zoneSourceZ;

    public SoundPlayerTileEntity() {
        super(ModTileEntities.SOUND_PLAYER_TILE.get());
    }

    public SoundSettings getSettings() {
        return settings;
    }

    public ScenarioQueue getScenario() {
        return scenario;
    }

    public boolean isSourceEnabled() {
        return sourceEnabled;
    }

    public boolean isZoneEnabled() {
        return zoneEnabled;
    }

    public boolean isWizardCompleted() {
        return wizardCompleted;
    }

    public ZoneShape getZoneShape() {
        return zoneShape;
    }

    public float getZoneRadius() {
        return zoneRadius;
    }

    public Vector3d getZoneBoxHalfExtents() {
        return zoneBoxHalfExtents;
    }

    public boolean isZoneAutoStartOnEnter() {
        return zoneAutoStartOnEnter;
    }

    public boolean isZoneStopOnExit() {
        return zoneStopOnExit;
    }

    public ZoneIntersectionPolicy getZoneIntersectionPolicy() {
        return zoneIntersectionPolicy;
    }

    public ScenarioQueue getZoneScenario() {
        return zoneScenario;
    }

    public boolean isZoneUseCustomCoords() {
        return zoneUseCustomCoords;
    }

    public int getZoneSourceX() {
        return zoneSourceX;
    }

    public int getZoneSourceY() {
        return zoneSourceY;
    }

    public int getZoneSourceZ() {
        return zoneSourceZ;
    }

    /**
     * Builds a new BlockPos from the custom coordinates when they are enabled, and otherwise
     * returns the block's own position field.
     */
    public BlockPos getZoneSourcePos() {
        if (zoneUseCustomCoords) {
            return new BlockPos(zoneSourceX, zoneSourceY, zoneSourceZ);
        }
        return field_174879_c;
    }

    /**
     * Settings and scenario are always replaced from the payload. Every other field keeps its
     * current value when its key is absent. The old activation mode is captured first because the
     * redstone reconciliation below depends on the transition.
     */
    public void updateFromClient(CompoundNBT payload) {
        ActivationMode oldMode = settings.activationMode;
        this.settings = SoundSettings.fromNbt(payload.func_74775_l("settings"));
        this.scenario = ScenarioQueue.fromNbt(payload.func_74775_l("scenario"));
        this.sourceEnabled = payload.func_74764_b("sourceEnabled") ? payload.func_74767_n("sourceEnabled") : sourceEnabled;
        this.zoneEnabled = payload.func_74764_b("zoneEnabled") ? payload.func_74767_n("zoneEnabled") : zoneEnabled;
        this.wizardCompleted = payload.func_74764_b("wizardCompleted") ? payload.func_74767_n("wizardCompleted") : wizardCompleted;
        // An unknown shape name falls back to SPHERE through parseZoneShape.
        this.zoneShape = parseZoneShape(payload.func_74764_b("zoneShape") ? payload.func_74779_i("zoneShape") : zoneShape.name());
        // The radius is clamped to 1–256, so 300 becomes 256 and 0.2 becomes 1.
        this.zoneRadius = clampFloat(payload.func_74764_b("zoneRadius") ? payload.func_74760_g("zoneRadius") : zoneRadius, 1.0F, 256.0F);
        double boxX = payload.func_74764_b("zoneBoxX") ? payload.func_74769_h("zoneBoxX") : zoneBoxHalfExtents.field_72450_a;
        double boxY = payload.func_74764_b("zoneBoxY") ? payload.func_74769_h("zoneBoxY") : zoneBoxHalfExtents.field_72448_b;
        double boxZ = payload.func_74764_b("zoneBoxZ") ? payload.func_74769_h("zoneBoxZ") : zoneBoxHalfExtents.field_72449_c;
        // Each half extent is clamped to 0.5–128, whether it came from the payload or from the
        // current box.
        this.zoneBoxHalfExtents = new Vector3d(
                clampDouble(boxX, 0.5D, 128.0D),
                clampDouble(boxY, 0.5D, 128.0D),
                clampDouble(boxZ, 0.5D, 128.0D));
        this.zoneAutoStartOnEnter = payload.func_74764_b("zoneAutoStartOnEnter") ? payload.func_74767_n("zoneAutoStartOnEnter") : zoneAutoStartOnEnter;
        this.zoneStopOnExit = payload.func_74764_b("zoneStopOnExit") ? payload.func_74767_n("zoneStopOnExit") : zoneStopOnExit;
        this.zoneIntersectionPolicy = parseZonePolicy(payload.func_74764_b("zoneIntersectionPolicy") ? payload.func_74779_i("zoneIntersectionPolicy") : zoneIntersectionPolicy.name());
        // The zone scenario is replaced only when the payload carries one, unlike the main
        // scenario above.
        if (payload.func_74764_b("zoneScenario")) {
            this.zoneScenario = ScenarioQueue.fromNbt(payload.func_74775_l("zoneScenario"));
        }
        this.zoneUseCustomCoords = payload.func_74764_b("zoneUseCustomCoords") ? payload.func_74767_n("zoneUseCustomCoords") : zoneUseCustomCoords;
        this.zoneSourceX = payload.func_74764_b("zoneSourceX") ? payload.func_74762_e("zoneSourceX") : zoneSourceX;
        this.zoneSourceY = payload.func_74764_b("zoneSourceY") ? payload.func_74762_e("zoneSourceY") : zoneSourceY;
        this.zoneSourceZ = payload.func_74764_b("zoneSourceZ") ? payload.func_74762_e("zoneSourceZ") : zoneSourceZ;
        // Switching into REDSTONE clears redstonePowered, so an already powered block produces a
        // rising edge and plays at once. Staying in REDSTONE lets any change in power level be
        // handled. Leaving REDSTONE only records the level, without triggering anything.
        if (field_145850_b != null && !field_145850_b.field_72995_K) {
            boolean powered = field_145850_b.func_175640_z(field_174879_c);
            if (settings.activationMode == ActivationMode.REDSTONE) {
                if (oldMode != ActivationMode.REDSTONE) {
                    redstonePowered = false;
                }
                onRedstoneChanged(powered);
            } else if (oldMode == ActivationMode.REDSTONE) {
                redstonePowered = powered;
            }
        }
        // The block is marked changed before sync() so the new configuration is persisted as well
        // as sent to clients.
        func_70296_d();
        SoundDebug.log(SoundDebug.Level.L2, "TRIGGER", debugPosId(), "config updated soundId={} mode={} source={} zone={}", settings.soundId, settings.activationMode.name(), sourceEnabled, zoneEnabled);
        sync();
    }

    /**
     * When the source is disabled, the level is only recorded. In non-REDSTONE modes nothing
     * triggers either. Every path ends by storing the new level, so the next call compares against
     * it.
     */
    public void onRedstoneChanged(boolean powered) {
        if (!sourceEnabled) {
            redstonePowered = powered;
            return;
        }
        if (settings.activationMode == ActivationMode.REDSTONE) {
            // EDGE plays only on a false→true change. A falling edge is just logged, and playback
            // continues.
            if (settings.redstoneMode == RedstoneMode.EDGE) {
                if (powered && !redstonePowered) {
                    SoundDebug.log(SoundDebug.Level.L1, "TRIGGER", debugPosId(), "[REDSTONE] mode=EDGE event=rising action=play soundId={}", settings.soundId);
                    play();
                } else if (!powered && redstonePowered) {
                    SoundDebug.log(SoundDebug.Level.L2, "TRIGGER", debugPosId(), "[REDSTONE] mode=EDGE event=falling action=none");
                }
            } else {
                // HOLD plays on a rising edge and replays while high if nothing is playing,
                // pending or running. A falling edge stops playback only when something is active.
                if (powered && !redstonePowered) {
                    SoundDebug.log(SoundDebug.Level.L1, "TRIGGER", debugPosId(), "[REDSTONE] mode=HOLD event=rising action=ensure_play soundId={}", settings.soundId);
                    play();
                } else if (powered && !isSourceRuntimeActive()) {
                    SoundDebug.log(SoundDebug.Level.L2, "TRIGGER", debugPosId(), "[REDSTONE] mode=HOLD event=steady_high action=rearm_play soundId={}", settings.soundId);
                    play();
                } else if (!powered && redstonePowered) {
                    if (isSourceRuntimeActive()) {
                        SoundDebug.log(SoundDebug.Level.L1, "TRIGGER", debugPosId(), "[REDSTONE] mode=HOLD event=falling action=stop");
                        stop();
                    }
                }
            }
        }
        redstonePowered = powered;
    }

    /**
     * Each trigger path reaches play(). It returns without doing anything when the source is
     * disabled, when there is no server-side world, or when play() was already accepted earlier in
     * the same tick: if a click and a redstone edge both land on tick 500, only the first counts.
     */
    public void play() {
        if (!sourceEnabled) {
            return;
        }
        if (field_145850_b == null || field_145850_b.field_72995_K) {
            return;
        }
        long now = field_145850_b.func_82737_E();
        if (now == lastPlayTick) {
            SoundDebug.log(SoundDebug.Level.L3, "TRIGGER", debugPosId(), "play suppressed duplicate tick={}", now);
            return;
        }
        lastPlayTick = now;
        // A negative start delay is treated as 0.
        pendingStartTicks = Math.max(0, settings.startDelayTicks);
        // With scenario steps, the start delay moves into scenarioWaitTicks and pendingStartTicks
        // goes back to -1, so the single-play countdown in func_73660_a stays idle. Calling this
        // during a run restarts the scenario at step 0.
        if (!scenario.steps.isEmpty()) {
            scenarioRunning = true;
            scenarioStepIndex = 0;
            scenarioWaitTicks = pendingStartTicks;
            SoundDebug.log(SoundDebug.Level.L1, "TRIGGER", debugPosId(), "scenario start requested steps={} startDelay={}", scenario.steps.size(), pendingStartTicks);
            pendingStartTicks = -1;
        } else {
            scenarioRunning = false;
            SoundDebug.log(SoundDebug.Level.L1, "TRIGGER", debugPosId(), "play scheduled sourceId=sound_player:{} soundId={} startDelay={}", field_174879_c.func_218275_a(), settings.soundId, pendingStartTicks);
        }
        // A zero delay without a scenario emits here rather than waiting for a tick. With a delay
        // of 3, each tick pass decrements it (3→2→1→0), and the fourth pass emits.
        if (pendingStartTicks == 0 && !scenarioRunning) {
            emitPlayCurrentSettings();
            pendingStartTicks = -1;
        }
        func_70296_d();
    }

    /**
     * The click is recorded in the guard before play() runs. A click that play() ignores, for
     * example while the source is disabled, still starts the debounce window.
     */
    public void playFromClick(ServerPlayerEntity player) {
        if (field_145850_b == null || field_145850_b.field_72995_K) {
            return;
        }
        long now = field_145850_b.func_82737_E();
        String key = player.func_110124_au().toString() + ":" + field_174879_c.func_218275_a();
        Long last = MANUAL_CLICK_GUARD.get(key);
        if (last != null && (now - last) < MANUAL_CLICK_DEBOUNCE_TICKS) {
            SoundDebug.log(SoundDebug.Level.L3, "TRIGGER", debugPosId(), "click debounce suppress player={} dt={}", player.func_195047_I_(), (now - last));
            return;
        }
        MANUAL_CLICK_GUARD.put(key, now);
        play();
    }

    /**
     * Uses its own same-tick duplicate guard, separate from play's. It clears every runtime flag
     * so isSourceRuntimeActive becomes false. In AUTO mode, the next tick therefore plays again.
     */
    public void stop() {
        if (field_145850_b == null || field_145850_b.field_72995_K) {
            return;
        }
        long now = field_145850_b.func_82737_E();
        if (now == lastStopTick) {
            SoundDebug.log(SoundDebug.Level.L3, "TRIGGER", debugPosId(), "stop suppressed duplicate tick={}", now);
            return;
        }
        lastStopTick = now;
        playing = false;
        pendingStartTicks = -1;
        scenarioRunning = false;
        scenarioStepIndex = 0;
        scenarioWaitTicks = 0;
        SoundDebug.log(SoundDebug.Level.L2, "TRIGGER", debugPosId(), "stop requested sourceId=sound_player:{}", field_174879_c.func_218275_a());
        // Sends the full NBT with the flag false, so tracking clients receive the cleared state.
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> field_145850_b.func_175726_f(field_174879_c)),
                new S2CBlockStateSyncPacket(field_174879_c, func_189515_b(new CompoundNBT()), false));
        func_70296_d();
    }

    /**
     * playing is set false only by stop() and by a load. It stays true after an emit, which blocks
     * AUTO and HOLD re-triggers until one of those happens.
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Sends two packets to clients tracking the block's chunk: the full NBT with the flag false,
     * then the zone payload.
     */
    private void sync() {
        if (field_145850_b == null || field_145850_b.field_72995_K) {
            return;
        }
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> field_145850_b.func_175726_f(field_174879_c)),
                new S2CBlockStateSyncPacket(field_174879_c, func_189515_b(new CompoundNBT()), false));
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> field_145850_b.func_175726_f(field_174879_c)),
                new S2CZoneStateSyncPacket(field_174879_c, createZoneSyncPayload()));
    }

    /**
     * Uses the same zone keys as func_189515_b, so loadZoneSyncPayload can read either tag.
     */
    public CompoundNBT createZoneSyncPayload() {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74757_a("zoneEnabled", zoneEnabled);
        tag.func_74757_a("sourceEnabled", sourceEnabled);
        tag.func_74757_a("wizardCompleted", wizardCompleted);
        tag.func_74778_a("zoneShape", zoneShape.name());
        tag.func_74776_a("zoneRadius", zoneRadius);
        tag.func_74780_a("zoneBoxX", zoneBoxHalfExtents.field_72450_a);
        tag.func_74780_a("zoneBoxY", zoneBoxHalfExtents.field_72448_b);
        tag.func_74780_a("zoneBoxZ", zoneBoxHalfExtents.field_72449_c);
        tag.func_74757_a("zoneAutoStartOnEnter", zoneAutoStartOnEnter);
        tag.func_74757_a("zoneStopOnExit", zoneStopOnExit);
        tag.func_74778_a("zoneIntersectionPolicy", zoneIntersectionPolicy.name());
        tag.func_218657_a("zoneScenario", zoneScenario.toNbt());
        tag.func_74757_a("zoneUseCustomCoords", zoneUseCustomCoords);
        tag.func_74768_a("zoneSourceX", zoneSourceX);
        tag.func_74768_a("zoneSourceY", zoneSourceY);
        tag.func_74768_a("zoneSourceZ", zoneSourceZ);
        return tag;
    }

    /**
     * A null tag is ignored, and only keys that are present overwrite fields. The box is always
     * rebuilt and re-clamped, even when no box key is present.
     */
    public void loadZoneSyncPayload(CompoundNBT tag) {
        if (tag == null) return;
        if (tag.func_74764_b("zoneEnabled")) this.zoneEnabled = tag.func_74767_n("zoneEnabled");
        if (tag.func_74764_b("sourceEnabled")) this.sourceEnabled = tag.func_74767_n("sourceEnabled");
        if (tag.func_74764_b("wizardCompleted")) this.wizardCompleted = tag.func_74767_n("wizardCompleted");
        if (tag.func_74764_b("zoneShape")) this.zoneShape = parseZoneShape(tag.func_74779_i("zoneShape"));
        if (tag.func_74764_b("zoneRadius")) this.zoneRadius = clampFloat(tag.func_74760_g("zoneRadius"), 1.0F, 256.0F);
        double bx = tag.func_74764_b("zoneBoxX") ? tag.func_74769_h("zoneBoxX") : zoneBoxHalfExtents.field_72450_a;
        double by = tag.func_74764_b("zoneBoxY") ? tag.func_74769_h("zoneBoxY") : zoneBoxHalfExtents.field_72448_b;
        double bz = tag.func_74764_b("zoneBoxZ") ? tag.func_74769_h("zoneBoxZ") : zoneBoxHalfExtents.field_72449_c;
        this.zoneBoxHalfExtents = new Vector3d(clampDouble(bx, 0.5D, 128.0D), clampDouble(by, 0.5D, 128.0D), clampDouble(bz, 0.5D, 128.0D));
        if (tag.func_74764_b("zoneAutoStartOnEnter")) this.zoneAutoStartOnEnter = tag.func_74767_n("zoneAutoStartOnEnter");
        if (tag.func_74764_b("zoneStopOnExit")) this.zoneStopOnExit = tag.func_74767_n("zoneStopOnExit");
        if (tag.func_74764_b("zoneIntersectionPolicy")) this.zoneIntersectionPolicy = parseZonePolicy(tag.func_74779_i("zoneIntersectionPolicy"));
        if (tag.func_74764_b("zoneScenario")) this.zoneScenario = ScenarioQueue.fromNbt(tag.func_74775_l("zoneScenario"));
        if (tag.func_74764_b("zoneUseCustomCoords")) this.zoneUseCustomCoords = tag.func_74767_n("zoneUseCustomCoords");
        if (tag.func_74764_b("zoneSourceX")) this.zoneSourceX = tag.func_74762_e("zoneSourceX");
        if (tag.func_74764_b("zoneSourceY")) this.zoneSourceY = tag.func_74762_e("zoneSourceY");
        if (tag.func_74764_b("zoneSourceZ")) this.zoneSourceZ = tag.func_74762_e("zoneSourceZ");
    }

    /**
     * Writes the runtime counters along with the configuration, so a save taken mid-delay or
     * mid-scenario resumes from the same point. The same tag is the payload of every block-state
     * sync packet.
     */
    @Override
    public CompoundNBT func_189515_b(CompoundNBT tag) {
        super.func_189515_b(tag);
        tag.func_218657_a("settings", settings.toNbt());
        tag.func_218657_a("scenario", scenario.toNbt());
        tag.func_74757_a("redstonePowered", redstonePowered);
        tag.func_74768_a("timerTicks", timerTicks);
        tag.func_74757_a("playing", playing);
        tag.func_74768_a("pendingStartTicks", pendingStartTicks);
        tag.func_74757_a("scenarioRunning", scenarioRunning);
        tag.func_74768_a("scenarioStepIndex", scenarioStepIndex);
        tag.func_74768_a("scenarioWaitTicks", scenarioWaitTicks);
        tag.func_74757_a("sourceEnabled", sourceEnabled);
        tag.func_74757_a("zoneEnabled", zoneEnabled);
        tag.func_74757_a("wizardCompleted", wizardCompleted);
        tag.func_74778_a("zoneShape", zoneShape.name());
        tag.func_74776_a("zoneRadius", zoneRadius);
        tag.func_74780_a("zoneBoxX", zoneBoxHalfExtents.field_72450_a);
        tag.func_74780_a("zoneBoxY", zoneBoxHalfExtents.field_72448_b);
        tag.func_74780_a("zoneBoxZ", zoneBoxHalfExtents.field_72449_c);
        tag.func_74757_a("zoneAutoStartOnEnter", zoneAutoStartOnEnter);
        tag.func_74757_a("zoneStopOnExit", zoneStopOnExit);
        tag.func_74778_a("zoneIntersectionPolicy", zoneIntersectionPolicy.name());
        tag.func_218657_a("zoneScenario", zoneScenario.toNbt());
        tag.func_74757_a("zoneUseCustomCoords", zoneUseCustomCoords);
        tag.func_74768_a("zoneSourceX", zoneSourceX);
        tag.func_74768_a("zoneSourceY", zoneSourceY);
        tag.func_74768_a("zoneSourceZ", zoneSourceZ);
        return tag;
    }

    /**
     * Absent keys fall back to the same defaults as the field initialisers, except the custom
     * source coordinates, which default to the block's own x, y and z instead of 0.
     */
    @Override
    public void func_230337_a_(BlockState state, CompoundNBT tag) {
        super.func_230337_a_(state, tag);
        settings = SoundSettings.fromNbt(tag.func_74775_l("settings"));
        scenario = ScenarioQueue.fromNbt(tag.func_74775_l("scenario"));
        redstonePowered = tag.func_74767_n("redstonePowered");
        timerTicks = tag.func_74762_e("timerTicks");
        playing = tag.func_74767_n("playing");
        // pendingStartTicks defaults to -1 when absent, because 0 would emit on the next tick
        // pass.
        pendingStartTicks = tag.func_74764_b("pendingStartTicks") ? tag.func_74762_e("pendingStartTicks") : -1;
        scenarioRunning = tag.func_74767_n("scenarioRunning");
        scenarioStepIndex = tag.func_74762_e("scenarioStepIndex");
        scenarioWaitTicks = tag.func_74762_e("scenarioWaitTicks");
        sourceEnabled = tag.func_74764_b("sourceEnabled") ? tag.func_74767_n("sourceEnabled") : true;
        zoneEnabled = tag.func_74764_b("zoneEnabled") ? tag.func_74767_n("zoneEnabled") : true;
        wizardCompleted = tag.func_74767_n("wizardCompleted");
        this.zoneShape = parseZoneShape(tag.func_74764_b("zoneShape") ? tag.func_74779_i("zoneShape") : ZoneShape.SPHERE.name());
        this.zoneRadius = clampFloat(tag.func_74764_b("zoneRadius") ? tag.func_74760_g("zoneRadius") : 12.0F, 1.0F, 256.0F);
        this.zoneBoxHalfExtents = new Vector3d(
                clampDouble(tag.func_74764_b("zoneBoxX") ? tag.func_74769_h("zoneBoxX") : 8.0D, 0.5D, 128.0D),
                clampDouble(tag.func_74764_b("zoneBoxY") ? tag.func_74769_h("zoneBoxY") : 4.0D, 0.5D, 128.0D),
                clampDouble(tag.func_74764_b("zoneBoxZ") ? tag.func_74769_h("zoneBoxZ") : 8.0D, 0.5D, 128.0D));
        this.zoneAutoStartOnEnter = tag.func_74764_b("zoneAutoStartOnEnter") ? tag.func_74767_n("zoneAutoStartOnEnter") : true;
        this.zoneStopOnExit = tag.func_74764_b("zoneStopOnExit") ? tag.func_74767_n("zoneStopOnExit") : true;
        this.zoneIntersectionPolicy = parseZonePolicy(tag.func_74764_b("zoneIntersectionPolicy") ? tag.func_74779_i("zoneIntersectionPolicy") : ZoneIntersectionPolicy.HIGHEST_PRIORITY.name());
        this.zoneScenario = tag.func_74764_b("zoneScenario") ? ScenarioQueue.fromNbt(tag.func_74775_l("zoneScenario")) : new ScenarioQueue();
        // Custom coordinates are used only when the key exists and is true.
        this.zoneUseCustomCoords = tag.func_74764_b("zoneUseCustomCoords") && tag.func_74767_n("zoneUseCustomCoords");
        this.zoneSourceX = tag.func_74764_b("zoneSourceX") ? tag.func_74762_e("zoneSourceX") : field_174879_c.func_177958_n();
        this.zoneSourceY = tag.func_74764_b("zoneSourceY") ? tag.func_74762_e("zoneSourceY") : field_174879_c.func_177956_o();
        this.zoneSourceZ = tag.func_74764_b("zoneSourceZ") ? tag.func_74762_e("zoneSourceZ") : field_174879_c.func_177952_p();
    }

    /**
     * The update packet carries the full tag from func_189517_E_, which func_189515_b writes into
     * a fresh compound.
     */
    @Override
    public SUpdateTileEntityPacket func_189518_D_() {
        return new SUpdateTileEntityPacket(field_174879_c, 0, func_189517_E_());
    }

    @Override
    public CompoundNBT func_189517_E_() {
        return func_189515_b(new CompoundNBT());
    }

    /**
     * The received tag goes through func_230337_a_ with the current block state, so the receiving
     * side mirrors every saved field, including the runtime counters.
     */
    @Override
    public void onDataPacket(NetworkManager net, SUpdateTileEntityPacket packet) {
        func_230337_a_(func_195044_w(), packet.func_148857_g());
    }

    @Override
    public ITextComponent func_145748_c_() {
        return new TranslationTextComponent("screen.soundmod.sound_player");
    }

    /**
     * Opens a SoundPlayerContainer bound to this block's world reference and position for the
     * given player.
     */
    @Nullable
    @Override
    public Container createMenu(int windowId, PlayerInventory playerInventory, PlayerEntity player) {
        return new SoundPlayerContainer(windowId, field_145850_b, field_174879_c, playerInventory, player);
    }

    /**
     * The per-tick update from ITickableTileEntity runs in a fixed order: disabled check,
     * redstone, AUTO, TIMER, single-play countdown, scenario. Because triggers come first, a delay
     * set by play() in this pass is decremented in the same pass, and a scenario started with zero
     * delay emits its first step in the same pass.
     */
    @Override
    public void func_73660_a() {
        if (field_145850_b == null || field_145850_b.field_72995_K) {
            return;
        }

        // While disabled, all triggers and countdowns are skipped. Active playback is stopped
        // once, through stop().
        if (!sourceEnabled) {
            if (playing) {
                stop();
            }
            return;
        }

        if (settings.activationMode == ActivationMode.REDSTONE) {
            // Polling the power level every tick catches changes even without a neighbour update.
            // Any mismatch with the stored level goes through onRedstoneChanged.
            boolean poweredNow = field_145850_b.func_175640_z(field_174879_c);
            if (poweredNow != redstonePowered) {
                onRedstoneChanged(poweredNow);
            } else if (settings.redstoneMode == RedstoneMode.HOLD && poweredNow && !isSourceRuntimeActive()) {
                // HOLD mode: restart playback while powered and nothing is running or pending.
                SoundDebug.log(SoundDebug.Level.L3, "TRIGGER", debugPosId(), "[REDSTONE] mode=HOLD event=tick_guard action=ensure_play");
                play();
            }
        }

        if (settings.activationMode == ActivationMode.AUTO && !isSourceRuntimeActive()) {
            SoundDebug.log(SoundDebug.Level.L2, "TRIGGER", debugPosId(), "auto mode trigger");
            play();
        }

        if (settings.activationMode == ActivationMode.TIMER) {
            timerTicks++;
            // A repeatDelayTicks of 0 or less means 20, and values below 20 are raised to 20: 5
            // gives 20 and 100 gives 100. The timer keeps counting while playing, so each interval
            // calls play() again.
            int interval = Math.max(20, settings.repeatDelayTicks > 0 ? settings.repeatDelayTicks : 20);
            if (timerTicks >= interval) {
                timerTicks = 0;
                SoundDebug.log(SoundDebug.Level.L2, "TRIGGER", debugPosId(), "timer trigger interval={}", interval);
                play();
            }
        }

        // The single-play countdown is skipped while a scenario runs, because play() hands the
        // delay to scenarioWaitTicks instead.
        if (pendingStartTicks >= 0 && !scenarioRunning) {
            if (pendingStartTicks == 0) {
                emitPlayCurrentSettings();
                pendingStartTicks = -1;
                func_70296_d();
            } else {
                pendingStartTicks--;
            }
        }

        if (scenarioRunning) {
            tickScenario();
        }
    }

    /**
     * An empty queue ends the run; the queue can be replaced by updateFromClient while a run is in
     * progress. The wait is decremented before any step is considered.
     */
    private void tickScenario() {
        if (scenario.steps.isEmpty()) {
            scenarioRunning = false;
            return;
        }
        if (scenarioWaitTicks > 0) {
            scenarioWaitTicks--;
            return;
        }
        // Once past the last step, the run ends unless loop is set, in which case the index wraps
        // to 0 and step 0 emits in this same pass.
        if (scenarioStepIndex >= scenario.steps.size()) {
            if (!scenario.loop) {
                scenarioRunning = false;
                return;
            }
            scenarioStepIndex = 0;
        }
        ScenarioQueue.Step step = scenario.steps.get(scenarioStepIndex);
        scenarioStepIndex++;
        // One is subtracted because the emitting pass counts as the first tick. With delayTicks 5,
        // the wait is 4 (4, 3, 2, 1, 0), and the next step emits five passes later. A delayTicks
        // of 0 or 1 emits the next step on the very next pass.
        scenarioWaitTicks = Math.max(0, step.delayTicks - 1);
        emitScenarioStepPlay(step.soundId);
        func_70296_d();
    }

    /**
     * Marks the source playing and sends the full NBT with the flag true. The sync and stop paths
     * send false, which is how the two are told apart.
     */
    private void emitPlayCurrentSettings() {
        playing = true;
        SoundDebug.log(SoundDebug.Level.L1, "TRIGGER", debugPosId(), "play requested sourceId=sound_player:{} soundId={}", field_174879_c.func_218275_a(), settings.soundId);
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> field_145850_b.func_175726_f(field_174879_c)),
                new S2CBlockStateSyncPacket(field_174879_c, func_189515_b(new CompoundNBT()), true));
    }

    private void emitScenarioStepPlay(String soundId) {
        // The settings are copied through sanitizedCopy so that overriding the soundId for this
        // step leaves the stored settings unchanged.
        SoundSettings stepSettings = SoundSettings.sanitizedCopy(settings);
        stepSettings.soundId = soundId;
        playing = true;
        SoundDebug.log(SoundDebug.Level.L1, "TRIGGER", debugPosId(), "scenario step play sourceId=sound_player:{} stepSoundId={} nextDelay={}", field_174879_c.func_218275_a(), soundId, scenarioWaitTicks);
        // The source id is "sound_player:" followed by the packed block position, the same id
        // format the debug logs use.
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> field_145850_b.func_175726_f(field_174879_c)),
                new S2CPlaySoundPacket("sound_player:" + field_174879_c.func_218275_a(), field_174879_c, stepSettings));
    }

    /**
     * True if a sound is flagged playing, a single play is pending, or a scenario is running.
     * AUTO, HOLD and the HOLD falling-edge stop all read it.
     */
    private boolean isSourceRuntimeActive() {
        return playing || pendingStartTicks >= 0 || scenarioRunning;
    }

    /**
     * Block coordinates as "x,y,z" for debug logs.
     */
    private String debugPosId() {
        return field_174879_c.func_177958_n() + "," + field_174879_c.func_177956_o() + "," + field_174879_c.func_177952_p();
    }

    /**
     * Enum.valueOf throws on unknown names and on null. Catching Exception turns both cases into
     * SPHERE.
     */
    private ZoneShape parseZoneShape(String raw) {
        try {
            return ZoneShape.valueOf(raw);
        } catch (Exception ignored) {
            return ZoneShape.SPHERE;
        }
    }

    /**
     * Same fallback pattern as parseZoneShape, with HIGHEST_PRIORITY as the default.
     */
    private ZoneIntersectionPolicy parseZonePolicy(String raw) {
        try {
            return ZoneIntersectionPolicy.valueOf(raw);
        } catch (Exception ignored) {
            return ZoneIntersectionPolicy.HIGHEST_PRIORITY;
        }
    }

    /**
     * clampFloat(300, 1, 256) takes min(256, 300) = 256, then max(1, 256) = 256; clampFloat(0.2,
     * 1, 256) gives max(1, 0.2) = 1.
     */
    private float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Same clamping as clampFloat, for the box half extents.
     */
    private double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
