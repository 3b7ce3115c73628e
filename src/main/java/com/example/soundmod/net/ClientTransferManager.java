/*
 * Receives a sound file that the server sends in pieces and writes it to a temporary file supplied
 * by the client sound cache, one transfer per transfer id. begin opens the stream and records an
 * IncomingTransfer in the map. chunk appends bytes and acknowledges each piece to the server. end
 * or error removes the record, closes the stream and reports the outcome to the cache, and end
 * also reports it to the server. Every public instance method synchronizes on the single instance,
 * so stream writes and map changes never interleave, and progressBySoundId reads the same map to
 * build a snapshot.
 */
package com.example.soundmod.net;

import com.example.soundmod.SoundMod;
import com.example.soundmod.common.SoundManifestEntry;
import com.example.soundmod.core.SoundDebug;
import com.example.soundmod.net.packet.C2SFileChunkAckPacket;
import com.example.soundmod.net.packet.C2SFileTransferCompleteAckPacket;
import com.example.soundmod.sounddata.client.ClientSoundCache;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public final class ClientTransferManager {
    /**
     * Single shared instance; the private constructor keeps callers on get(), so every transfer
     * lives in one map.
     */
    private static final ClientTransferManager INSTANCE = new ClientTransferManager();

    public static ClientTransferManager get() {
        return INSTANCE;
    }

    /**
     * Active transfers keyed by transfer id; an entry exists from a successful begin until end or
     * error removes it, and chunk, end and error ignore any id not in it.
     */
    private final Map<String, IncomingTransfer> transfers = new HashMap<>();

    private ClientTransferManager() {
    }

    /**
     * Marks the sound as transferring in the cache before opening the file, so a failed open can
     * switch it straight to an error; chunkSize is not read here.
     */
    public synchronized void begin(String transferId, String soundId, long size, String hash, int chunkSize) {
        ClientSoundCache cache = ClientSoundCache.get();
        cache.beginTransfer(soundId);
        SoundDebug.log(SoundDebug.Level.L2, "TRANSFER", transferId,
                "begin soundId={} size={} hash={}", soundId, size, hash);
        Path temp = cache.tempPath(transferId);

        try {
            // Any leftover file at this transfer's temp path is removed first, so the new file
            // starts empty.
            Files.deleteIfExists(temp);
            OutputStream out = Files.newOutputStream(temp, StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            // Registered only after the stream opens; if opening throws, no entry is added and
            // later chunk or end calls for this id return without doing anything.
            transfers.put(transferId, new IncomingTransfer(transferId, soundId, size, hash, out));
        } catch (IOException e) {
            cache.markError(soundId);
            SoundMod.LOGGER.error("Cannot start transfer {}", transferId, e);
            SoundDebug.warn(SoundDebug.Level.L1, "TRANSFER", transferId, "begin failed: {}", e.getMessage());
        }
    }

    public synchronized void chunk(String transferId, int chunkIndex, byte[] bytes) {
        IncomingTransfer t = transfers.get(transferId);
        if (t == null) {
            return;
        }

        try {
            // Bytes are appended in arrival order; chunkIndex is only echoed back in the
            // acknowledgement and is not used to position the write.
            t.out.write(bytes);
            t.receivedBytes += bytes.length;
            t.updatedMillis = System.currentTimeMillis();
            // The ack is sent only after the write succeeded; on an IOException none is sent, and
            // the transfer stays in the map for end or error to clean up.
            NetworkHandler.CHANNEL.sendToServer(new C2SFileChunkAckPacket(transferId, chunkIndex));
            SoundDebug.log(SoundDebug.Level.L3, "TRANSFER", transferId,
                    "chunk index={} bytes={} total={}", chunkIndex, bytes.length, t.receivedBytes);
        } catch (IOException e) {
            SoundMod.LOGGER.error("Chunk write failed for {}", transferId, e);
            ClientSoundCache.get().markError(t.soundId);
            SoundDebug.warn(SoundDebug.Level.L1, "TRANSFER", transferId, "chunk write failed: {}", e.getMessage());
        }
    }

    public synchronized void end(String transferId, boolean success, String reason) {
        // Removing first means a repeated end, or an end after error, finds nothing and returns.
        IncomingTransfer t = transfers.remove(transferId);
        if (t == null) {
            return;
        }

        try {
            // The stream is closed before any outcome is judged, so buffered bytes reach the file
            // before it is handed to the cache.
            t.out.close();
            if (!success) {
                ClientSoundCache.get().markError(t.soundId);
                NetworkHandler.CHANNEL.sendToServer(new C2SFileTransferCompleteAckPacket(transferId, false));
                SoundDebug.warn(SoundDebug.Level.L1, "TRANSFER", transferId, "end with success=false reason={}", reason);
                return;
            }

            // The size check is skipped when the announced size is zero or negative; for example,
            // expected 4096 with 4000 received fails, while expected 0 accepts any count.
            if (t.expectedBytes > 0 && t.receivedBytes != t.expectedBytes) {
                ClientSoundCache.get().markError(t.soundId);
                NetworkHandler.CHANNEL.sendToServer(new C2SFileTransferCompleteAckPacket(transferId, false));
                SoundDebug.warn(SoundDebug.Level.L1, "TRANSFER", transferId,
                        "size mismatch bytes={} expected={}", t.receivedBytes, t.expectedBytes);
                return;
            }

            // The cache must already hold a manifest entry for the sound; without it the transfer
            // is reported as failed.
            SoundManifestEntry e = ClientSoundCache.get().entry(t.soundId);
            if (e == null) {
                ClientSoundCache.get().markError(t.soundId);
                NetworkHandler.CHANNEL.sendToServer(new C2SFileTransferCompleteAckPacket(transferId, false));
                SoundDebug.warn(SoundDebug.Level.L1, "TRANSFER", transferId, "manifest entry missing for sound={}", t.soundId);
                return;
            }

            // Only this path sends a positive completion ack; every other outcome, including any
            // exception while closing or registering, sends false.
            ClientSoundCache.get().put(transferId, e);
            SoundDebug.log(SoundDebug.Level.L2, "TRANSFER", transferId,
                    "end success bytes={} expected={}", t.receivedBytes, t.expectedBytes);
            NetworkHandler.CHANNEL.sendToServer(new C2SFileTransferCompleteAckPacket(transferId, true));
        } catch (Exception ex) {
            SoundMod.LOGGER.error("Transfer finalize failed {} reason {}", transferId, reason, ex);
            ClientSoundCache.get().markError(t.soundId);
            NetworkHandler.CHANNEL.sendToServer(new C2SFileTransferCompleteAckPacket(transferId, false));
            SoundDebug.warn(SoundDebug.Level.L1, "TRANSFER", transferId, "finalize failed: {}", ex.getMessage());
        }
    }

    /**
     * Handles a server-reported failure: the stream is closed with close errors ignored and the
     * sound is marked as errored, but unlike end no ack is sent back.
     */
    public synchronized void error(String transferId, String reason) {
        IncomingTransfer t = transfers.remove(transferId);
        if (t == null) {
            return;
        }

        try {
            t.out.close();
        } catch (IOException ignored) {
        }

        ClientSoundCache.get().markError(t.soundId);
        SoundMod.LOGGER.warn("Server transfer error transferId={} soundId={} reason={}", transferId, t.soundId, reason);
        SoundDebug.warn(SoundDebug.Level.L1, "TRANSFER", transferId, "server error reason={}", reason);
    }

    /**
     * Linear scan by sound id; if several transfers share a sound, whichever one the HashMap
     * yields first is returned, and null means none is active.
     */
    public synchronized TransferProgress progressBySoundId(String soundId) {
        for (IncomingTransfer t : transfers.values()) {
            if (t.soundId.equals(soundId)) {
                return new TransferProgress(t);
            }
        }
        return null;
    }

    /**
     * Mutable per-transfer state; receivedBytes and updatedMillis change only inside the
     * synchronized chunk method.
     */
    private static class IncomingTransfer {
        final String transferId;
        final String soundId;
        final long expectedBytes;
        final String hash;
        final OutputStream out;
        final long startedMillis = System.currentTimeMillis();
        long updatedMillis = startedMillis;
        long receivedBytes;

        IncomingTransfer(String transferId, String soundId, long expectedBytes, String hash, OutputStream out) {
            this.transferId = transferId;
            this.soundId = soundId;
            this.expectedBytes = expectedBytes;
            this.hash = hash;
            this.out = out;
        }
    }

    /**
     * Snapshot copied while the manager's lock is held, with every field final, so callers can
     * read it later without the lock.
     */
    public static final class TransferProgress {
        public final String transferId;
        public final String soundId;
        public final long expectedBytes;
        public final long receivedBytes;
        public final long startedMillis;
        public final long updatedMillis;
        public final int percent;

        private TransferProgress(IncomingTransfer t) {
            this.transferId = t.transferId;
            this.soundId = t.soundId;
            this.expectedBytes = t.expectedBytes;
            this.receivedBytes = t.receivedBytes;
            this.startedMillis = t.startedMillis;
            this.updatedMillis = t.updatedMillis;
            // Percent is clamped to 0..100 and is 0 when the size is unknown; for example, 1536 of
            // 2048 bytes gives 153600 / 2048 = 75.
            this.percent = t.expectedBytes <= 0 ? 0 : (int) Math.max(0, Math.min(100, (t.receivedBytes * 100L) / t.expectedBytes));
        }
    }
}
