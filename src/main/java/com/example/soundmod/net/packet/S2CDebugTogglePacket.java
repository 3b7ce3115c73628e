/*
 * Switches the client's debug state on or off at the server's order. The packet carries one
 * boolean, and handle passes it to DebugState.setEnabled on the main thread.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.client.debug.DebugState;

import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class S2CDebugTogglePacket {
    private final boolean enabled;

    public S2CDebugTogglePacket(boolean enabled) {
        this.enabled = enabled;
    }

    public static void encode(S2CDebugTogglePacket msg, PacketBuffer buf) {
        buf.writeBoolean(msg.enabled);
    }

    public static S2CDebugTogglePacket decode(PacketBuffer buf) {
        return new S2CDebugTogglePacket(buf.readBoolean());
    }

    public static void handle(S2CDebugTogglePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DebugState.setEnabled(msg.enabled));
        ctx.get().setPacketHandled(true);
    }
}
