/*
 * Sends one int level code to the client, which applies it with SoundDebug.setLevelCode on the
 * game thread through enqueueWork; the code is passed on unchecked, so its range is whatever
 * setLevelCode accepts.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.core.SoundDebug;

import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class S2CSoundDebugLevelPacket {
    private final int level;

    public S2CSoundDebugLevelPacket(int level) {
        this.level = level;
    }

    public static void encode(S2CSoundDebugLevelPacket msg, PacketBuffer buf) {
        buf.func_150787_b(msg.level);
    }

    public static S2CSoundDebugLevelPacket decode(PacketBuffer buf) {
        return new S2CSoundDebugLevelPacket(buf.func_150792_a());
    }

    public static void handle(S2CSoundDebugLevelPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> SoundDebug.setLevelCode(msg.level));
        ctx.get().setPacketHandled(true);
    }
}
