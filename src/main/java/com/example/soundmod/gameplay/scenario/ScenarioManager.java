/*
 * Sends scenario sound packets to a single player. With no steps, triggerSimpleQueue sends one
 * S2CPlaySoundPacket with id sourcePrefix + ":single". Otherwise it sends one packet per step, all
 * at once, with ids ":step_0", ":step_1" and so on, so step delays are not applied here. stop
 * sends one S2CStopSoundPacket for one id.
 */
package com.example.soundmod.gameplay.scenario;

import com.example.soundmod.common.ScenarioQueue;
import com.example.soundmod.common.SoundSettings;
import com.example.soundmod.net.NetworkHandler;
import com.example.soundmod.net.packet.S2CPlaySoundPacket;
import com.example.soundmod.net.packet.S2CStopSoundPacket;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.network.PacketDistributor;

public final class ScenarioManager {
    private ScenarioManager() {
    }

    public static void triggerSimpleQueue(ServerPlayerEntity player, String sourcePrefix, BlockPos sourcePos, ScenarioQueue queue, SoundSettings baseSettings) {
        if (queue.steps.isEmpty()) {
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CPlaySoundPacket(sourcePrefix + ":single", sourcePos, baseSettings));
            return;
        }
        int i = 0;
        for (ScenarioQueue.Step step : queue.steps) {
            // Each step starts from baseSettings written with toNbt and read back with fromNbt,
            // and only soundId is replaced by the step's.
            SoundSettings copy = SoundSettings.fromNbt(baseSettings.toNbt());
            copy.soundId = step.soundId;
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CPlaySoundPacket(sourcePrefix + ":step_" + (i++), sourcePos, copy));
        }
    }

    /**
     * Sends a stop for exactly sourceId. A two-step queue from triggerSimpleQueue was sent as
     * prefix:step_0 and prefix:step_1, which are two separate ids.
     */
    public static void stop(ServerPlayerEntity player, String sourceId) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CStopSoundPacket(sourceId));
    }
}
