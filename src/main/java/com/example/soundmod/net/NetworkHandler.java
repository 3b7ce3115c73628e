/*
 * Creates the mod's network channel and binds each message class to its encoder, decoder and
 * handler under a numeric id. The channel advertises protocol version "1" and, on both the client
 * and the server check, accepts a peer only when its version string equals that value exactly.
 * register assigns ids from a static counter in call order, so the order of the list defines the
 * wire ids and must be identical on client and server. ClientTransferManager sends its chunk and
 * completion acknowledgements through CHANNEL.
 */
package com.example.soundmod.net;

import com.example.soundmod.SoundMod;
import com.example.soundmod.net.packet.C2SCacheReportPacket;
import com.example.soundmod.net.packet.C2SClientDiagReportPacket;
import com.example.soundmod.net.packet.C2SFileChunkAckPacket;
import com.example.soundmod.net.packet.C2SFileTransferCompleteAckPacket;
import com.example.soundmod.net.packet.C2SRequestSoundPacket;
import com.example.soundmod.net.packet.C2SUpdateConfigPacket;
import com.example.soundmod.net.packet.S2CBlockStateSyncPacket;
import com.example.soundmod.net.packet.S2CClearCachePacket;
import com.example.soundmod.net.packet.S2CClientDiagRequestPacket;
import com.example.soundmod.net.packet.S2CDebugTogglePacket;
import com.example.soundmod.net.packet.S2CFileChunkPacket;
import com.example.soundmod.net.packet.S2CFileTransferBeginPacket;
import com.example.soundmod.net.packet.S2CFileTransferEndPacket;
import com.example.soundmod.net.packet.S2CFileTransferErrorPacket;
import com.example.soundmod.net.packet.S2CPlaySoundPacket;
import com.example.soundmod.net.packet.S2CSoundDebugLevelPacket;
import com.example.soundmod.net.packet.S2CSoundManifestPacket;
import com.example.soundmod.net.packet.S2CStopSoundPacket;
import com.example.soundmod.net.packet.S2CZoneStateSyncPacket;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.simple.SimpleChannel;

public final class NetworkHandler {
    /**
     * This side reports this string as its version, and both acceptance predicates compare against
     * it, so peers holding different values refuse each other.
     */
    private static final String PROTOCOL = "1";

    /**
     * The channel is named by the mod id plus "main"; the supplier gives the local version, and
     * the two predicates check the versions reported by clients and by servers respectively.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(SoundMod.MODID, "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    /**
     * Next free message id; it starts at 0, each registerMessage call below takes the current
     * value and advances it, and one register call leaves it at 19.
     */
    private static int nextId = 0;

    private NetworkHandler() {
    }

    /**
     * Runs on both sides; nextId is never reset, so a second call would register the same classes
     * again under ids 19 onward.
     */
    public static void register() {
        // Ids follow line order: this first message gets 0, the next gets 1, and so on up to 18
        // for the last; inserting or reordering a line shifts every later id and breaks
        // compatibility with a peer built from a different list.
        CHANNEL.registerMessage(nextId++, S2CSoundManifestPacket.class, S2CSoundManifestPacket::encode, S2CSoundManifestPacket::decode, S2CSoundManifestPacket::handle);
        CHANNEL.registerMessage(nextId++, C2SCacheReportPacket.class, C2SCacheReportPacket::encode, C2SCacheReportPacket::decode, C2SCacheReportPacket::handle);
        CHANNEL.registerMessage(nextId++, C2SRequestSoundPacket.class, C2SRequestSoundPacket::encode, C2SRequestSoundPacket::decode, C2SRequestSoundPacket::handle);
        // Ids 3 through 8 cover the file-transfer messages, including the two acknowledgements
        // that ClientTransferManager sends.
        CHANNEL.registerMessage(nextId++, S2CFileTransferBeginPacket.class, S2CFileTransferBeginPacket::encode, S2CFileTransferBeginPacket::decode, S2CFileTransferBeginPacket::handle);
        CHANNEL.registerMessage(nextId++, S2CFileChunkPacket.class, S2CFileChunkPacket::encode, S2CFileChunkPacket::decode, S2CFileChunkPacket::handle);
        CHANNEL.registerMessage(nextId++, C2SFileChunkAckPacket.class, C2SFileChunkAckPacket::encode, C2SFileChunkAckPacket::decode, C2SFileChunkAckPacket::handle);
        CHANNEL.registerMessage(nextId++, C2SFileTransferCompleteAckPacket.class, C2SFileTransferCompleteAckPacket::encode, C2SFileTransferCompleteAckPacket::decode, C2SFileTransferCompleteAckPacket::handle);
        CHANNEL.registerMessage(nextId++, S2CFileTransferEndPacket.class, S2CFileTransferEndPacket::encode, S2CFileTransferEndPacket::decode, S2CFileTransferEndPacket::handle);
        CHANNEL.registerMessage(nextId++, S2CFileTransferErrorPacket.class, S2CFileTransferErrorPacket::encode, S2CFileTransferErrorPacket::decode, S2CFileTransferErrorPacket::handle);
        CHANNEL.registerMessage(nextId++, S2CPlaySoundPacket.class, S2CPlaySoundPacket::encode, S2CPlaySoundPacket::decode, S2CPlaySoundPacket::handle);
        CHANNEL.registerMessage(nextId++, S2CStopSoundPacket.class, S2CStopSoundPacket::encode, S2CStopSoundPacket::decode, S2CStopSoundPacket::handle);
        CHANNEL.registerMessage(nextId++, S2CBlockStateSyncPacket.class, S2CBlockStateSyncPacket::encode, S2CBlockStateSyncPacket::decode, S2CBlockStateSyncPacket::handle);
        CHANNEL.registerMessage(nextId++, S2CZoneStateSyncPacket.class, S2CZoneStateSyncPacket::encode, S2CZoneStateSyncPacket::decode, S2CZoneStateSyncPacket::handle);
        CHANNEL.registerMessage(nextId++, C2SUpdateConfigPacket.class, C2SUpdateConfigPacket::encode, C2SUpdateConfigPacket::decode, C2SUpdateConfigPacket::handle);
        CHANNEL.registerMessage(nextId++, S2CDebugTogglePacket.class, S2CDebugTogglePacket::encode, S2CDebugTogglePacket::decode, S2CDebugTogglePacket::handle);
        CHANNEL.registerMessage(nextId++, S2CClearCachePacket.class, S2CClearCachePacket::encode, S2CClearCachePacket::decode, S2CClearCachePacket::handle);
        CHANNEL.registerMessage(nextId++, S2CSoundDebugLevelPacket.class, S2CSoundDebugLevelPacket::encode, S2CSoundDebugLevelPacket::decode, S2CSoundDebugLevelPacket::handle);
        CHANNEL.registerMessage(nextId++, S2CClientDiagRequestPacket.class, S2CClientDiagRequestPacket::encode, S2CClientDiagRequestPacket::decode, S2CClientDiagRequestPacket::handle);
        // Last registration, with id 18; a new message appended after it receives 19 without
        // shifting any existing id.
        CHANNEL.registerMessage(nextId++, C2SClientDiagReportPacket.class, C2SClientDiagReportPacket::encode, C2SClientDiagReportPacket::decode, C2SClientDiagReportPacket::handle);
    }
}
