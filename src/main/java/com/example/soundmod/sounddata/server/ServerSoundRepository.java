/*
 * Keeps one server-wide view of the world's custom sound files and publishes it to clients as a
 * versioned manifest. bindServer builds a WorldSoundIndex for the world folder and scans it, and
 * unbindServer clears all state. Each reload rescans, bumps the version and logs what changed.
 * tick polls a file fingerprint and reindexes only once a change has held steady for a full
 * interval, then pushes the new manifest to every player. The public methods are synchronized on
 * the one instance, so ticks, reloads and sends do not interleave.
 */
package com.example.soundmod.sounddata.server;

import com.example.soundmod.SoundMod;
import com.example.soundmod.common.SoundManifestEntry;
import com.example.soundmod.core.ModConfig;
import com.example.soundmod.core.SoundDebug;
import com.example.soundmod.net.NetworkHandler;
import com.example.soundmod.net.packet.S2CSoundManifestPacket;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Stream;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.FolderName;
import net.minecraftforge.fml.network.PacketDistributor;

public final class ServerSoundRepository {
    private static final ServerSoundRepository INSTANCE = new ServerSoundRepository();

    private MinecraftServer server;
    private WorldSoundIndex index;
    /**
     * Manifest version last sent to each player, keyed by UUID; sendManifestTo writes it and
     * unbindServer empties it.
     */
    private final ConcurrentMap<UUID, Integer> playerManifestVersions = new ConcurrentHashMap<>();
    /**
     * Goes up on every reload, even one that finds no change, and travels with each manifest
     * packet.
     */
    private int manifestVersion;

    /**
     * Auto-reindex state: next check time, fingerprint of the last applied scan, fingerprint seen
     * at the previous check, and whether a change is waiting to settle.
     */
    private long nextAutoReindexMillis;
    private long lastFingerprint;
    private long pendingFingerprint;
    private boolean reindexPending;

    public static ServerSoundRepository get() {
        return INSTANCE;
    }

    private ServerSoundRepository() {
    }

    public synchronized void bindServer(MinecraftServer server) {
        this.server = server;
        // The index root is a directory taken from the server's world storage, made absolute and
        // normalized.
        Path worldRoot = server.func_240776_a_(FolderName.field_237253_i_).toAbsolutePath().normalize();
        this.index = new WorldSoundIndex(worldRoot);
        reload();

        // The baseline fingerprint is taken after the first scan, so tick only reacts to files
        // that change later.
        this.lastFingerprint = computeFingerprintSafe();
        this.pendingFingerprint = lastFingerprint;
        this.reindexPending = false;
        // The first check is at least one second away: a setting of 3 gives 3000 ms, while 0 or
        // less gives 1000 ms, though tick then returns early anyway.
        this.nextAutoReindexMillis = System.currentTimeMillis()
                + Math.max(1000L, ModConfig.AUTO_REINDEX_SECONDS.get() * 1000L);
        SoundMod.LOGGER.info("Server sound repository bound to {}", worldRoot);
    }

    public synchronized void unbindServer() {
        this.server = null;
        this.index = null;
        this.manifestVersion = 0;
        this.nextAutoReindexMillis = 0L;
        this.lastFingerprint = 0L;
        this.pendingFingerprint = 0L;
        this.reindexPending = false;
        this.playerManifestVersions.clear();
    }

    /**
     * Does nothing before bindServer or after unbindServer, because the index is null then.
     */
    public synchronized void reload() {
        if (index == null) return;

        // Maps soundId to sha256 so the old and new scans can be compared; if two entries share an
        // id, only the later one's hash is kept.
        Map<String, String> before = new HashMap<String, String>();
        for (SoundManifestEntry e : index.getManifest()) {
            before.put(e.soundId, e.sha256);
        }

        index.scanWorldFolder();
        manifestVersion++;

        int added = 0;
        int updated = 0;
        int removed = 0;
        Map<String, String> after = new HashMap<String, String>();
        for (SoundManifestEntry e : index.getManifest()) {
            after.put(e.soundId, e.sha256);
            // Example: before {a:h1, b:h2} and after {a:h1, b:h3, c:h4} give added 1 (c), updated
            // 1 (b) and removed 0.
            if (!before.containsKey(e.soundId)) {
                added++;
            } else if (!before.get(e.soundId).equals(e.sha256)) {
                updated++;
            }
        }
        for (String oldId : before.keySet()) {
            if (!after.containsKey(oldId)) removed++;
        }
        SoundDebug.log(SoundDebug.Level.L1, "MANIFEST", "SERVER",
                "reload version={} total={} added={} updated={} removed={}",
                manifestVersion, after.size(), added, updated, removed);
    }

    public synchronized void tick() {
        if (index == null) return;

        int intervalSec = ModConfig.AUTO_REINDEX_SECONDS.get();
        // An interval of zero or less turns auto-reindexing off.
        if (intervalSec <= 0) return;

        long now = System.currentTimeMillis();
        if (now < nextAutoReindexMillis) return;
        // The next check is scheduled before any early return, so every branch below waits a full
        // interval.
        nextAutoReindexMillis = now + intervalSec * 1000L;

        long fingerprint = computeFingerprintSafe();
        // Files match the last applied scan, so any pending change has been undone and is dropped.
        if (fingerprint == lastFingerprint) {
            reindexPending = false;
            pendingFingerprint = fingerprint;
            return;
        }

        // The first differing fingerprint only arms the settle wait; nothing is reloaded yet.
        if (!reindexPending) {
            reindexPending = true;
            pendingFingerprint = fingerprint;
            SoundDebug.log(SoundDebug.Level.L2, "INDEX", "WORLD", "change detected, waiting settle fingerprint={}", fingerprint);
            return;
        }

        // Files are still changing between checks; the wait restarts with the newest fingerprint.
        if (fingerprint != pendingFingerprint) {
            pendingFingerprint = fingerprint;
            SoundDebug.log(SoundDebug.Level.L3, "INDEX", "WORLD", "change still in progress fingerprint={}", fingerprint);
            return;
        }

        // The same new fingerprint was seen on two checks in a row, one interval apart, so the
        // change is applied. With a 5 s interval, change A is seen at 0 s and still A at 5 s, so
        // it reloads; if it were B at 5 s, the reload waits until 10 s.
        reindexPending = false;
        lastFingerprint = fingerprint;
        reload();
        sendManifestToAll();
        SoundDebug.log(SoundDebug.Level.L1, "INDEX", "WORLD", "auto reindex applied fingerprint={}", fingerprint);
    }

    public synchronized List<SoundManifestEntry> getManifest() {
        return index == null ? Collections.<SoundManifestEntry>emptyList() : index.getManifest();
    }

    public synchronized int getManifestVersion() {
        return manifestVersion;
    }

    public synchronized Path resolveSound(String soundId) {
        return index == null ? null : index.resolveSound(soundId);
    }

    public synchronized void sendManifestToAll() {
        // Without a bound server there are no players to send to.
        if (server == null) return;
        S2CSoundManifestPacket packet = new S2CSoundManifestPacket(manifestVersion, getManifest());
        NetworkHandler.CHANNEL.send(PacketDistributor.ALL.noArg(), packet);
    }

    public synchronized void sendManifestTo(ServerPlayerEntity player) {
        S2CSoundManifestPacket packet = new S2CSoundManifestPacket(manifestVersion, getManifest());
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        // Records the version sent to this player, keyed by the player's UUID.
        playerManifestVersions.put(player.func_110124_au(), manifestVersion);
        SoundDebug.log(SoundDebug.Level.L2, "MANIFEST", player.func_195047_I_(), "sent version={} entries={}", manifestVersion, getManifest().size());
    }

    public boolean isAvailable(String soundId) {
        synchronized (this) {
            return resolveSound(soundId) != null;
        }
    }

    /**
     * Folds each regular file's relative path hash, size and modification time into a 31-based
     * running hash. The result depends on the order Files.walk returns paths. With no index it
     * returns 0.
     */
    private long computeFingerprintSafe() {
        if (index == null) return 0L;
        long fingerprint = 1125899906842597L;
        try {
            Path root = index.getSoundsRoot();
            // Creates the folder before walking it, so a missing folder does not become an
            // IOException.
            Files.createDirectories(root);
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path p : (Iterable<Path>) walk::iterator) {
                    if (!Files.isRegularFile(p)) continue;
                    long size = Files.size(p);
                    long mtime = Files.getLastModifiedTime(p).toMillis();
                    // Backslashes become slashes so the same file hashes the same way on every
                    // platform.
                    String rel = root.relativize(p).toString().replace('\\', '/');
                    fingerprint = 31L * fingerprint + rel.hashCode();
                    fingerprint = 31L * fingerprint + size;
                    fingerprint = 31L * fingerprint + mtime;
                }
            }
        } catch (IOException e) {
            // On failure it returns whatever has been folded in so far, so the fingerprint can
            // differ from the last one and start the settle wait.
            SoundDebug.warn(SoundDebug.Level.L1, "INDEX", "WORLD", "fingerprint failed: {}", e.getMessage());
        }
        return fingerprint;
    }
}
