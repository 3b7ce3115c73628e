/*
 * Asks the server for one sound by id, apart from the bulk cache report. On the server, handle
 * logs the request under TRANSFER together with a value taken from the sender. It then passes the
 * player and id to SoundTransferManager.enqueueSingle. When there is no sender, the request is
 * neither logged nor queued.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.core.SoundDebug;
import com.example.soundmod.net.SoundTransferManager;

import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public class C2SRequestSoundPacket {
    private final String soundId;

    public C2SRequestSoundPacket(String soundId) {
        this.soundId = soundId;
    }

    public static void encode(C2SRequestSoundPacket msg, PacketBuffer buf) {
        buf.func_180714_a(msg.soundId);
    }

    public static C2SRequestSoundPacket decode(PacketBuffer buf) {
        return new C2SRequestSoundPacket(buf.func_150789_c(256));
    }

    public static void handle(C2SRequestSoundPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayerEntity sender = ctx.get().getSender();
            if (sender != null) {
                // This log runs at level L1, so it appears for each on-demand request whenever
                // that level is on.
                SoundDebug.log(SoundDebug.Level.L1, "TRANSFER", sender.func_195047_I_(), "on-demand request soundId={}", msg.soundId);
                SoundTransferManager.get().enqueueSingle(sender, msg.soundId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
