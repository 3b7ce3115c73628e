/*
 * Pushes a SoundPlayerTileEntity's state from the server to the client and drives client playback
 * for that block. On the client, handle gives the payload to the tile entity at the position. It
 * then picks one of three AudioPlaybackService calls, all keyed by a source id built from the
 * position. It plays when triggerPlay is set, stops when triggerPlay is not set and the tile
 * entity is not playing, and otherwise calls updateLive. Each branch logs at level L3 only when
 * that level is enabled. Packets with no client world or a null payload, and positions holding
 * another kind of tile entity, are ignored.
 */
package com.example.soundmod.net.packet;

import com.example.soundmod.client.audio.AudioPlaybackService;
import com.example.soundmod.common.SoundSettings;
import com.example.soundmod.core.SoundDebug;
import com.example.soundmod.gameplay.tile.SoundPlayerTileEntity;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.PacketBuffer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.network.NetworkEvent;

public class S2CBlockStateSyncPacket {
    private final BlockPos pos;
    private final CompoundNBT payload;
    private final boolean triggerPlay;

    public S2CBlockStateSyncPacket(BlockPos pos, CompoundNBT payload, boolean triggerPlay) {
        this.pos = pos;
        this.payload = payload;
        this.triggerPlay = triggerPlay;
    }

    public static void encode(S2CBlockStateSyncPacket msg, PacketBuffer buf) {
        buf.func_179255_a(msg.pos);
        buf.func_150786_a(msg.payload);
        buf.writeBoolean(msg.triggerPlay);
    }

    public static S2CBlockStateSyncPacket decode(PacketBuffer buf) {
        return new S2CBlockStateSyncPacket(buf.func_179259_c(), buf.func_150793_b(), buf.readBoolean());
    }

    public static void handle(S2CBlockStateSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc.field_71441_e == null || msg.payload == null) return;
            TileEntity te = mc.field_71441_e.func_175625_s(msg.pos);
            if (te instanceof SoundPlayerTileEntity) {
                // The tile entity is given the payload first, so the isPlaying and getSettings
                // calls below see the state that was just synced.
                te.func_230337_a_(te.func_195044_w(), msg.payload);
                // The id depends only on the position, so play, stop and updateLive for one block
                // all address the same source.
                String sourceId = "sound_player:" + msg.pos.func_218275_a();
                SoundPlayerTileEntity soundTe = (SoundPlayerTileEntity)te;
                if (msg.triggerPlay) {
                    // The enabled check avoids building the log arguments, including the
                    // getSettings call, when L3 is off.
                    if (SoundDebug.enabled(SoundDebug.Level.L3)) {
                        SoundSettings s = soundTe.getSettings();
                        SoundDebug.log(SoundDebug.Level.L3, "PLAYBACK", "SYNC", "block sync trigger pos={} {} {} soundId={} vol={} pitch={} radius={}",
                                msg.pos.func_177958_n(), msg.pos.func_177956_o(), msg.pos.func_177952_p(),
                                s.soundId, s.volume, s.pitch, s.radius);
                    }
                    AudioPlaybackService.get().play(sourceId, msg.pos, soundTe.getSettings());
                } else if (!soundTe.isPlaying()) {
                    if (SoundDebug.enabled(SoundDebug.Level.L3)) {
                        SoundDebug.log(SoundDebug.Level.L3, "PLAYBACK", "SYNC", "block sync stop pos={} {} {} playing={}",
                                msg.pos.func_177958_n(), msg.pos.func_177956_o(), msg.pos.func_177952_p(), soundTe.isPlaying());
                    }
                    AudioPlaybackService.get().stop(sourceId);
                } else {
                    if (SoundDebug.enabled(SoundDebug.Level.L3)) {
                        SoundDebug.log(SoundDebug.Level.L3, "PLAYBACK", "SYNC", "block sync live-update pos={} {} {} soundId={}",
                                msg.pos.func_177958_n(), msg.pos.func_177956_o(), msg.pos.func_177952_p(), soundTe.getSettings().soundId);
                    }
                    AudioPlaybackService.get().updateLive(sourceId, msg.pos, soundTe.getSettings());
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
