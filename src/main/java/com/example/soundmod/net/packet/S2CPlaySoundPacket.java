/*
 * Carries a play request for one sound to the client: a source id, a block position and its
 * SoundSettings, which travel as NBT through toNbt and fromNbt. decode reads the three in the
 * order encode writes them, so the two methods must change together.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.client.audio.AudioPlaybackService;
import com.example.soundmod.common.SoundSettings;

import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.network.NetworkEvent;

public class S2CPlaySoundPacket {
    private final String sourceId;
    private final BlockPos pos;
    private final SoundSettings settings;

    public S2CPlaySoundPacket(String sourceId, BlockPos pos, SoundSettings settings) {
        this.sourceId = sourceId;
        this.pos = pos;
        this.settings = settings;
    }

    public static void encode(S2CPlaySoundPacket msg, PacketBuffer buf) {
        buf.func_180714_a(msg.sourceId);
        buf.func_179255_a(msg.pos);
        buf.func_150786_a(msg.settings.toNbt());
    }

    public static S2CPlaySoundPacket decode(PacketBuffer buf) {
        return new S2CPlaySoundPacket(buf.func_150789_c(256), buf.func_179259_c(), SoundSettings.fromNbt(buf.func_150793_b()));
    }

    public static void handle(S2CPlaySoundPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves playback off the network thread onto the game thread, and the packet
        // is marked handled right away, before that work runs.
        ctx.get().enqueueWork(() -> AudioPlaybackService.get().play(msg.sourceId, msg.pos, msg.settings));
        ctx.get().setPacketHandled(true);
    }
}
