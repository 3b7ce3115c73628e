/*
 * Streams server-side sound files to individual players in chunks. It keeps a per-player queue of
 * requested sound ids, a map of open sessions, and two sets that stop the same id from being
 * queued or sent twice. Requests enter through enqueueMissing or enqueueSingle. Each tickPlayer
 * call then expires stale sessions, starts up to two new ones within the configured parallel
 * limit, and sends a bounded burst of chunks. A session stays open after its end packet until the
 * client's completion ack or a timeout removes it, and timeouts are retried ahead of other queued
 * work until the retry limit is reached. All public methods synchronize on the one shared
 * instance, and the private helpers run only inside them.
 */
package com.example.soundmod.net;

import com.example.soundmod.SoundMod;
import com.example.soundmod.common.SoundManifestEntry;
import com.example.soundmod.core.ModConfig;
import com.example.soundmod.core.SoundDebug;
import com.example.soundmod.net.packet.S2CFileChunkPacket;
import com.example.soundmod.net.packet.S2CFileTransferBeginPacket;
import com.example.soundmod.net.packet.S2CFileTransferEndPacket;
import com.example.soundmod.net.packet.S2CFileTransferErrorPacket;
import com.example.soundmod.sounddata.server.ServerSoundRepository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.fml.network.PacketDistributor;

public final class SoundTransferManager {
    private static final SoundTransferManager INSTANCE = new SoundTransferManager();
    /**
     * Caps how many queued sounds one tickPlayer call may start, separate from the configured
     * parallel limit; failed starts do not count against it.
     */
    private static final int MAX_NEW_TRANSFERS_PER_TICK = 2;
    /**
     * Chunk budget for one dispatch burst, shared by all of a player's sessions rather than
     * granted to each.
     */
    private static final int MAX_CHUNKS_PER_PLAYER_TICK = 16;

    public static SoundTransferManager get() {
        return INSTANCE;
    }

    /**
     * Pending sounds per player, in send order; timed-out transfers are pushed to the head.
     */
    private final Map<UUID, Deque<PendingTransfer>> queue = new HashMap<UUID, Deque<PendingTransfer>>();
    /**
     * Mirrors the ids held in queue for constant-time duplicate checks; enqueue adds an id and
     * tickPlayer removes it when the entry is polled.
     */
    private final Map<UUID, Set<String>> queuedSoundIds = new HashMap<UUID, Set<String>>();
    /**
     * Sound ids with an open session; an id leaves this set only on its completion ack, its
     * timeout or clearPlayer, so it cannot be enqueued again before then.
     */
    private final Map<UUID, Set<String>> inFlightSoundIds = new HashMap<UUID, Set<String>>();
    /**
     * Open sessions per player keyed by transfer id; their count is what tickPlayer compares
     * against the parallel limit.
     */
    private final Map<UUID, Map<String, TransferSession>> active = new HashMap<UUID, Map<String, TransferSession>>();

    private SoundTransferManager() {
    }

    public synchronized void enqueueMissing(ServerPlayerEntity player, List<String> requestedSoundIds) {
        UUID uid = player.func_110124_au();
        int enqueued = 0;
        // Null or empty ids, ids already queued or in flight, and repeats within the list are
        // rejected by enqueue, so accepted can be lower than requested. The trailing tickPlayer
        // starts sending at once instead of waiting for the next tick.
        for (String soundId : requestedSoundIds) {
            if (enqueue(uid, soundId, 0, false)) {
                enqueued++;
            }
        }
        SoundDebug.log(SoundDebug.Level.L2, "TRANSFER", player.func_195047_I_(),
            "enqueueMissing requested={} accepted={} queueSize={}",
            requestedSoundIds.size(), enqueued, queueSize(uid));
        tickPlayer(player);
    }

    public synchronized void enqueueSingle(ServerPlayerEntity player, String soundId) {
        boolean accepted = enqueue(player.func_110124_au(), soundId, 0, false);
        SoundDebug.log(SoundDebug.Level.L2, "TRANSFER", player.func_195047_I_(),
            "enqueueSingle soundId={} accepted={} queueSize={}",
            soundId, accepted, queueSize(player.func_110124_au()));
        tickPlayer(player);
    }

    /**
     * Acks only record the index and refresh the session's activity time, which pushes back its
     * timeout; chunk sending never waits for them. Acks for an unknown player or transfer id, such
     * as one already completed or timed out, are ignored.
     */
    public synchronized void onChunkAck(ServerPlayerEntity player, String transferId, int chunkIndex) {
        Map<String, TransferSession> sessions = active.get(player.func_110124_au());
        if (sessions == null) {
            return;
        }
        TransferSession session = sessions.get(transferId);
        if (session == null) {
            return;
        }
        session.ackedChunks.add(chunkIndex);
        session.lastTouchedMillis = System.currentTimeMillis();
        SoundDebug.log(SoundDebug.Level.L3, "TRANSFER", transferId,
            "ack chunk={} acked={}/{}", chunkIndex, session.ackedChunks.size(), session.totalChunks);
    }

    /**
     * Success and failure both close the session and free its sound id; nothing here requeues a
     * failed transfer. The tickPlayer call then fills the freed slot from the queue.
     */
    public synchronized void onTransferCompleteAck(ServerPlayerEntity player, String transferId, boolean success) {
        UUID uid = player.func_110124_au();
        Map<String, TransferSession> sessions = active.get(uid);
        if (sessions == null) {
            return;
        }
        TransferSession session = sessions.remove(transferId);
        if (session != null) {
            inFlightSoundIds.computeIfAbsent(uid, x -> new HashSet<String>()).remove(session.soundId);
            if (success) {
                SoundDebug.log(SoundDebug.Level.L2, "TRANSFER", transferId,
                    "completeAck success by {}", player.func_195047_I_());
            } else {
                SoundDebug.warn(SoundDebug.Level.L1, "TRANSFER", transferId,
                    "completeAck failed by {}", player.func_195047_I_());
            }
        }
        tickPlayer(player);
    }

    public synchronized void tickPlayer(ServerPlayerEntity player) {
        UUID uid = player.func_110124_au();
        // Creating the per-player containers up front lets the helpers below work on these
        // references and keeps later lookups from returning null.
        Map<String, TransferSession> sessions = active.computeIfAbsent(uid, x -> new HashMap<String, TransferSession>());
        Deque<PendingTransfer> q = queue.computeIfAbsent(uid, x -> new ArrayDeque<PendingTransfer>());
        Set<String> queued = queuedSoundIds.computeIfAbsent(uid, x -> new HashSet<String>());
        Set<String> inFlight = inFlightSoundIds.computeIfAbsent(uid, x -> new HashSet<String>());

        cleanupTimedOut(player, sessions, q, queued, inFlight);

        int started = 0;
        // Each pass polls one entry, so the loop ends once the queue drains even if every start
        // fails. An id whose start fails has already left the queued set and is dropped, so it is
        // not tried again unless it is enqueued anew.
        while (sessions.size() < ModConfig.MAX_PARALLEL_TRANSFERS.get()
            && started < MAX_NEW_TRANSFERS_PER_TICK
            && !q.isEmpty()) {
            PendingTransfer pending = q.pollFirst();
            if (pending == null) {
                continue;
            }
            queued.remove(pending.soundId);
            // Guard so an id that already has a session is never given a second one.
            if (inFlight.contains(pending.soundId)) {
                continue;
            }
            if (!startTransfer(player, pending, sessions)) {
                continue;
            }
            inFlight.add(pending.soundId);
            started++;
        }

        dispatchChunkBurst(player, sessions);
    }

    /**
     * Drops all of the player's state, including open sessions, without sending any error or end
     * packet.
     */
    public synchronized void clearPlayer(ServerPlayerEntity player) {
        UUID uid = player.func_110124_au();
        queue.remove(uid);
        queuedSoundIds.remove(uid);
        inFlightSoundIds.remove(uid);
        active.remove(uid);
    }

    private void cleanupTimedOut(ServerPlayerEntity player, Map<String, TransferSession> sessions,
                                 Deque<PendingTransfer> q, Set<String> queued, Set<String> inFlight) {
        long now = System.currentTimeMillis();
        // The 1000L literal makes the product long, so large configured timeouts do not overflow
        // int.
        long timeoutMs = ModConfig.TRANSFER_TIMEOUT_SECONDS.get() * 1000L;
        // Timed-out sessions are collected first, because removing from the map while iterating
        // its values would throw ConcurrentModificationException.
        List<TransferSession> timedOut = new ArrayList<TransferSession>();
        for (TransferSession session : sessions.values()) {
            if (now - session.lastTouchedMillis > timeoutMs) {
                timedOut.add(session);
            }
        }
        for (TransferSession session : timedOut) {
            sessions.remove(session.transferId);
            // The id must leave the in-flight set before the retry, since enqueue rejects ids that
            // are still in flight.
            inFlight.remove(session.soundId);
            // Worked: with RETRY_LIMIT 3, a sound starting at retry 0 can time out and be retried
            // as 1, 2 and 3; the next timeout gives 4, which exceeds the limit, so the error
            // packet is sent instead, for four attempts in all.
            int nextRetry = session.retryCount + 1;
            if (nextRetry <= ModConfig.RETRY_LIMIT.get()) {
                // Retries jump to the front of the queue
                enqueue(player.func_110124_au(), session.soundId, nextRetry, true);
                SoundDebug.warn(SoundDebug.Level.L1, "TRANSFER", session.transferId,
                    "timeout -> retry {} soundId={}", nextRetry, session.soundId);
            } else {
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2CFileTransferErrorPacket(session.transferId, "timeout"));
                SoundDebug.warn(SoundDebug.Level.L1, "TRANSFER", session.transferId,
                    "timeout retries exhausted soundId={}", session.soundId);
            }
        }
    }

    /**
     * Sends chunks in map iteration order until the budget is spent, so one large session can use
     * a whole burst while others wait for later ticks. Each send refreshes lastTouchedMillis, so a
     * session that is still sending does not time out.
     */
    private void dispatchChunkBurst(ServerPlayerEntity player, Map<String, TransferSession> sessions) {
        if (sessions.isEmpty()) {
            return;
        }
        int chunkBudget = MAX_CHUNKS_PER_PLAYER_TICK;
        for (TransferSession session : sessions.values()) {
            while (chunkBudget > 0 && session.nextChunkToSend < session.totalChunks) {
                // Worked: 100000 bytes with chunkSize 32768 give 4 chunks at offsets 0, 32768,
                // 65536 and 98304, and Math.min cuts the last to 1696 bytes. For an empty file,
                // offset and end are both 0, so a zero-length chunk is sent.
                int offset = session.nextChunkToSend * session.chunkSize;
                int end = Math.min(offset + session.chunkSize, session.data.length);
                int len = end - offset;
                byte[] chunk = new byte[len];
                System.arraycopy(session.data, offset, chunk, 0, len);
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2CFileChunkPacket(session.transferId, session.nextChunkToSend, chunk));
                session.nextChunkToSend++;
                session.lastTouchedMillis = System.currentTimeMillis();
                chunkBudget--;
                SoundDebug.log(SoundDebug.Level.L3, "TRANSFER", session.transferId,
                    "chunk send idx={} len={} sent={}/{}", session.nextChunkToSend - 1, len,
                    session.nextChunkToSend, session.totalChunks);
            }
            // The end packet goes out once, possibly in the same burst as the last chunk, and
            // endSent stops later ticks from resending it while the session waits for its
            // completion ack. The refreshed timestamp starts the timeout window for that ack.
            if (session.nextChunkToSend >= session.totalChunks && !session.endSent) {
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2CFileTransferEndPacket(session.transferId, session.soundId, true, "ok"));
                session.endSent = true;
                session.lastTouchedMillis = System.currentTimeMillis();
                SoundDebug.log(SoundDebug.Level.L2, "TRANSFER", session.transferId,
                    "send complete bytes={} chunks={}", session.data.length, session.totalChunks);
            }
            if (chunkBudget <= 0) {
                break;
            }
        }
    }

    /**
     * Refuses to start unless the resolved path is a regular file and the manifest holds an entry
     * for the id whose flags equal FLAG_READY exactly. The manifest is searched linearly and the
     * first matching id wins. The whole file is read into memory once and kept in the session for
     * every later chunk send.
     */
    private boolean startTransfer(ServerPlayerEntity player, PendingTransfer pending,
                                  Map<String, TransferSession> sessions) {
        String soundId = pending.soundId;
        ServerSoundRepository repo = ServerSoundRepository.get();
        Path path = repo.resolveSound(soundId);
        if (path == null || !Files.isRegularFile(path)) {
            SoundDebug.warn(SoundDebug.Level.L1, "TRANSFER", soundId, "resolveSound missing path");
            return false;
        }
        SoundManifestEntry entry = null;
        for (SoundManifestEntry e : repo.getManifest()) {
            if (e.soundId.equals(soundId)) {
                entry = e;
                break;
            }
        }
        if (entry == null || entry.flags != SoundManifestEntry.FLAG_READY) {
            SoundDebug.warn(SoundDebug.Level.L1, "TRANSFER", soundId, "manifest entry not ready");
            return false;
        }

        try {
            byte[] data = Files.readAllBytes(path);
            String transferId = UUID.randomUUID().toString();
            int chunkSize = ModConfig.CHUNK_BYTES.get();
            TransferSession session = new TransferSession(transferId, soundId, entry.sha256,
                entry.size, pending.retryCount, chunkSize, data);
            // The session is registered before the begin packet is sent, and its chunks go out
            // only later through dispatchChunkBurst, so begin is always sent before any chunk of
            // this transfer.
            sessions.put(transferId, session);

            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CFileTransferBeginPacket(transferId, soundId, entry.size, entry.sha256, chunkSize));
            SoundDebug.log(SoundDebug.Level.L2, "TRANSFER", transferId,
                "send begin player={} soundId={} size={} chunkSize={} retry={}",
                player.func_195047_I_(), soundId, entry.size, chunkSize, pending.retryCount);
            return true;
        } catch (IOException e) {
            SoundMod.LOGGER.error("Failed to read sound {} for {}", soundId, player.func_195047_I_(), e);
            SoundDebug.warn(SoundDebug.Level.L1, "TRANSFER", soundId, "read failed: {}", e.getMessage());
            // On a read failure no session is created and false is returned, so tickPlayer moves
            // on without counting a start.
            return false;
        }
    }

    /**
     * Returns false for null or empty ids and for ids the player already has queued or in flight,
     * so an id is never queued twice or queued while it is being sent. front puts retries ahead of
     * fresh requests.
     */
    private boolean enqueue(UUID uid, String soundId, int retryCount, boolean front) {
        if (soundId == null || soundId.isEmpty()) {
            return false;
        }
        Set<String> inFlight = inFlightSoundIds.computeIfAbsent(uid, x -> new HashSet<String>());
        if (inFlight.contains(soundId)) {
            return false;
        }
        Set<String> queued = queuedSoundIds.computeIfAbsent(uid, x -> new HashSet<String>());
        if (queued.contains(soundId)) {
            return false;
        }

        Deque<PendingTransfer> q = queue.computeIfAbsent(uid, x -> new ArrayDeque<PendingTransfer>());
        PendingTransfer pending = new PendingTransfer(soundId, retryCount);
        if (front) {
            q.addFirst(pending);
        } else {
            q.addLast(pending);
        }
        queued.add(soundId);
        return true;
    }

    private int queueSize(UUID uid) {
        Deque<PendingTransfer> q = queue.get(uid);
        return q == null ? 0 : q.size();
    }

    private static class PendingTransfer {
        final String soundId;
        final int retryCount;

        PendingTransfer(String soundId, int retryCount) {
            this.soundId = soundId;
            this.retryCount = retryCount;
        }
    }

    /**
     * Holds one transfer's bytes and its send progress; nextChunkToSend only moves forward, while
     * acks are tracked separately in ackedChunks.
     */
    private static class TransferSession {
        final String transferId;
        final String soundId;
        final String hash;
        final long expectedSize;
        final int retryCount;
        final int chunkSize;
        final int totalChunks;
        final byte[] data;
        final Set<Integer> ackedChunks = new HashSet<Integer>();
        long lastTouchedMillis = System.currentTimeMillis();
        int nextChunkToSend;
        boolean endSent;

        TransferSession(String transferId, String soundId, String hash, long expectedSize,
                        int retryCount, int chunkSize, byte[] data) {
            this.transferId = transferId;
            this.soundId = soundId;
            this.hash = hash;
            this.expectedSize = expectedSize;
            this.retryCount = retryCount;
            this.chunkSize = chunkSize;
            this.data = data;
            // An empty file still gets one (empty) chunk
            this.totalChunks = Math.max(1, (int) Math.ceil((double) data.length / chunkSize));
        }
    }
}
