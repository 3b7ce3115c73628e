/*
 * Tells the client to stop whatever plays under one source id, which is the packet's only field.
 * handle runs AudioPlaybackService.stop on the game thread through enqueueWork and marks the
 * packet handled without waiting for it.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.client.audio.AudioPlaybackService;

import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class S2CStopSoundPacket {
    private final String sourceId;

    public S2CStopSoundPacket(String sourceId) {
        this.sourceId = sourceId;
    }

    public static void encode(S2CStopSoundPacket msg, PacketBuffer buf) {
        buf.func_180714_a(msg.sourceId);
    }

    public static S2CStopSoundPacket decode(PacketBuffer buf) {
        return new S2CStopSoundPacket(buf.func_150789_c(256));
    }

    public static void handle(S2CStopSoundPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> AudioPlaybackService.get().stop(msg.sourceId));
        ctx.get().setPacketHandled(true);
    }
}
