/*
 * Tells the client to clear its whole sound cache. The packet has no fields, so encode writes
 * nothing and decode returns a new empty instance. handle runs ClientSoundCache.clearAll on the
 * main thread.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.sounddata.client.ClientSoundCache;

import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class S2CClearCachePacket {
    public static void encode(S2CClearCachePacket msg, PacketBuffer buf) {
    }

    public static S2CClearCachePacket decode(PacketBuffer buf) {
        return new S2CClearCachePacket();
    }

    public static void handle(S2CClearCachePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientSoundCache.get().clearAll());
        ctx.get().setPacketHandled(true);
    }
}
