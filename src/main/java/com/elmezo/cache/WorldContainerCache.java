package com.elmezo.cache;

import com.elmezo.SortedMod;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_2338;

/**
 * In-memory cache of container state for a single world, with disk persistence
 * through {@link CacheDatabase}.
 */
public final class WorldContainerCache {

    /**
     * Keyed by ContainerSnapshot.key(). Replacing an entry keeps its original position, so
     * iteration and saves follow first-recorded order.
     */
    private final CacheDatabase db;
    private final Map<String, ContainerSnapshot> containers = new LinkedHashMap<>();
    /** Play-time clock for play-time staleness. */
    private final PlayClock playClock = new PlayClock();
    /** Play-clock reading at the last save. */
    private long persistedPlayMs = 0;

    /** Save at least once per minute of play time, even if nothing changed, so the
     * stored play clock stays current. */
    private static final long PLAY_CLOCK_FLUSH_MS = 60_000;

    /** Secondary index: "dim:chunkX,chunkZ" → set of container keys in that chunk.
     * Rebuilt on load; maintained by {@link #putContainer} and {@link #removeContainer}. */
    private final Map<String, Set<String>> byChunk = new HashMap<>();

    /** Capture of player inventory; null if none has been recorded. */
    private PlayerInventorySnapshot playerInventory = null;

    /**
     * Set by every change. Only save() clears it.
     */
    private boolean dirty = false;

    /**
     * Set when the database failed to load. Saves are then skipped so the file on disk
     * isn't overwritten with a partial copy.
     */
    private boolean loadFailed = false;
    /**
     * Limits the skipped-save warning to once per failed load.
     */
    private boolean warnedLoadFailed = false;

    /**
     * Created on the first save that queues a write, and set back to null by close.
     */
    private ExecutorService writer;

    /** Latest state not yet written to disk. Only the newest matters: each save
     *  carries the whole cache, so one writer draining one slot writes each
     *  snapshot at most once. */
    private record PendingSave(List<ContainerSnapshot> containers,
                               PlayerInventorySnapshot playerInventory,
                               long playTimeMs) {}

    /**
     * Non-null while a write is queued but its task hasn't yet taken the job.
     */
    private final AtomicReference<PendingSave> pendingSave =
            new AtomicReference<>();

    public WorldContainerCache(Path dbPath) {
        this.db = new CacheDatabase(dbPath);
    }

    public void open() { db.open(); }

    public void close() {
        // The writer is shut down before db.close. Shutdown still runs the task already submitted,
        // so the last save reaches an open database.
        playClock.stop();
        if (writer != null) {
            writer.shutdown();
            try {
                // Let a queued write finish before the database is closed below.
                if (!writer.awaitTermination(30, TimeUnit.SECONDS)) {
                    SortedMod.LOGGER.warn("Sorted: the cache save is taking unusually long; closing the cache without waiting for it.");
                }
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
            writer = null;
        }
        db.close();
    }

    

    /**
     * Records a container the user observed.
     *
     * <p>Pass {@code nameObserved} when the snapshot's {@code name} was really observed
     * this time, so the stored name is replaced rather than carried over.
     */
    public void recordContainer(ContainerSnapshot s) {
        recordContainer(s, false);
    }

    public void recordContainer(ContainerSnapshot s, boolean nameObserved) {
        ContainerSnapshot existing = containers.get(s.key());
        // Keep the existing sort mode, and the existing name unless a name was observed
        // this time.
        if (existing != null && existing.lastSortMode >= 0) s.lastSortMode = existing.lastSortMode;
        // Passing a null name with nameObserved set clears the stored name.
        if (existing != null && s.name == null && !nameObserved) s.name = existing.name;
        // Stamp the observation on the play clock.
        s.lastSeenPlay = playClock.now();
        putContainer(s);
        dirty = true;
    }

    private void putContainer(ContainerSnapshot s) {
        // The chunk index is only touched for a new key. A replacement has the same key, so the
        // same position and chunk.
        if (containers.put(s.key(), s) == null) {
            byChunk.computeIfAbsent(chunkKey(s.dimension, s.x, s.z), k -> new HashSet<>()).add(s.key());
        }
    }

    private static String chunkKey(String dimension, int x, int z) {
        // Shifting right floors toward negative infinity: x = -1 gives chunk -1, x = 15 gives 0, x
        // = 16 gives 1.
        return dimension + ":" + (x >> 4) + "," + (z >> 4);
    }

    public void setPlayerInventory(PlayerInventorySnapshot snap) {
        this.playerInventory = snap;
        dirty = true;
    }

    /** Record the sort mode (clamped to 0..3) a container has been sorted into. A
     * container that isn't cached yet is added here first with empty contents. */
    public void setSortMode(String dimension, class_2338 pos, ContainerType type, int sortMode) {
        // Same format as ContainerSnapshot.key().
        String key = dimension + ":" + pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260();
        ContainerSnapshot snap = containers.get(key);
        if (snap == null) {
            snap = new ContainerSnapshot(dimension, pos, type, System.currentTimeMillis(), new ArrayList<>());
            // A play-clock read like recordContainer's own, so a fresh container isn't
            // judged stale by the play-time check.
            snap.lastSeenPlay = playClock.now();
            putContainer(snap);
        }
        // For example, 5 is stored as 3 and -2 as 0.
        snap.lastSortMode = Math.max(0, Math.min(3, sortMode));
        dirty = true;
    }

    /** Mark the cache dirty so the next save flush persists the current state. */
    public void markDirty() { dirty = true; }

    /**
     * Marks a cached container as stale by zeroing its last-seen times, so freshness
     * checks no longer treat it as recently seen. The next recorded observation stamps
     * it again.
     */
    public void markStale(String dimension, class_2338 pos) {
        ContainerSnapshot s = getWorldContainer(dimension, pos);
        // A container that is already stale is left alone and doesn't mark the cache dirty.
        if (s == null || s.lastSeen == 0) return;
        s.lastSeen = 0;
        s.lastSeenPlay = 0;
        dirty = true;
    }

    /** Drops a container from the cache. */
    public void removeContainer(String key) {
        ContainerSnapshot removed = containers.remove(key);
        if (removed == null) return;
        String ck = chunkKey(removed.dimension, removed.x, removed.z);
        Set<String> inChunk = byChunk.get(ck);
        // Empty sets are dropped, so byChunk only holds chunks that still contain a container.
        if (inChunk != null && inChunk.remove(key) && inChunk.isEmpty()) byChunk.remove(ck);
        dirty = true;
    }

    public void clear() {
        containers.clear();
        byChunk.clear();
        playerInventory = null;
        dirty = true;
        // Reset the load-failure state so the cleared cache can be saved again.
        loadFailed = false;
        warnedLoadFailed = false;
    }

    public ContainerSnapshot getWorldContainer(String dimension, class_2338 pos) {
        return containers.get(dimension + ":" + pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260());
    }

    /** True if the container's contents were recorded within {@code maxAgeMs}. */
    public boolean isRecentlyCached(String dimension, class_2338 pos, long maxAgeMs) {
        ContainerSnapshot s = getWorldContainer(dimension, pos);
        // A lastSeen of 0 means stale and is never recent.
        return s != null && s.lastSeen != 0
                && (System.currentTimeMillis() - s.lastSeen) < maxAgeMs;
    }

    /**
     * True if the container was seen within {@code maxAgeMs}, measured in play time
     * when {@code usePlayTime} is set and a play-clock reading exists, otherwise in
     * wall-clock time.
     */
    public boolean isWithinStalenessWindow(String dimension, class_2338 pos, long maxAgeMs, boolean usePlayTime) {
        ContainerSnapshot s = getWorldContainer(dimension, pos);
        if (s == null || s.lastSeen == 0) return false;
        // A lastSeenPlay of -1 (unknown) falls back to the wall clock.
        if (usePlayTime && s.lastSeenPlay >= 0) {
            return (playClock.now() - s.lastSeenPlay) < maxAgeMs;
        }
        return (System.currentTimeMillis() - s.lastSeen) < maxAgeMs;
    }

    public PlayerInventorySnapshot getPlayerInventory() {
        return playerInventory;
    }

    public Collection<ContainerSnapshot> allWorldContainers() {
        // This is a read-only view of the live map, so it reflects later changes.
        return Collections.unmodifiableCollection(containers.values());
    }

    
    public List<ContainerSnapshot> containersInChunk(String dimension, int chunkX, int chunkZ) {
        Set<String> keys = byChunk.get(dimension + ":" + chunkX + "," + chunkZ);
        if (keys == null || keys.isEmpty()) return List.of();
        List<ContainerSnapshot> out = new ArrayList<>(keys.size());
        for (String k : keys) {
            ContainerSnapshot s = containers.get(k);
            if (s != null) out.add(s);
        }
        return out;
    }

    /**
     * Counts the player inventory as one entry when present.
     */
    public int size() { return containers.size() + (playerInventory != null ? 1 : 0); }

    /**
     * Saves if anything changed or a minute of play time has passed since the last save.
     */
    public void saveIfDirty() {
        // For example, persisted at 120000 and now 180000 is a difference of 60000, which forces a
        // save.
        if (playClock.now() - persistedPlayMs >= PLAY_CLOCK_FLUSH_MS) dirty = true;
        if (dirty) save();
    }

    public void save() {
        if (!db.isOpen()) return;
        // Don't overwrite a file that failed to load with a partial copy.
        if (loadFailed) {
            // The dirty flag and the flush mark are reset so saveIfDirty doesn't retry on every
            // call while saves are blocked.
            dirty = false;
            persistedPlayMs = playClock.now();
            if (!warnedLoadFailed) {
                warnedLoadFailed = true;
                SortedMod.LOGGER.warn("Sorted: not saving the cache \u2014 it failed to load, so the file is left as it is rather than overwritten with a partial copy.");
            }
            return;
        }
        // State is copied here, on the calling thread, so the writer never reads the
        // live maps.
        dirty = false;
        persistedPlayMs = playClock.now();
        List<ContainerSnapshot> copies = new ArrayList<>(containers.size());
        for (ContainerSnapshot s : containers.values()) copies.add(s.copy());
        PendingSave job = new PendingSave(
                copies,
                playerInventory != null ? playerInventory.copy() : null,
                persistedPlayMs);

        // Keep only the newest pending save, and queue a write if none is already
        // waiting.
        if (pendingSave.getAndSet(job) == null) {
            // A single daemon thread, so pending writes never overlap and the thread doesn't keep
            // the JVM alive.
            if (writer == null) {
                writer = Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r, "Sorted cache writer");
                    t.setDaemon(true);
                    return t;
                });
            }
            // If a job was already pending, the task already queued will take this newer one, so
            // no second task is submitted.
            writer.execute(this::writePending);
        }
    }

    private void writePending() {
        // The slot is emptied before writing, so a save that arrives during the write queues a
        // fresh task.
        PendingSave job = pendingSave.getAndSet(null);
        // A job still waiting when the database has already closed is dropped.
        if (job == null || !db.isOpen()) return;
        try {
            db.saveAll(job.containers(), job.playerInventory(), job.playTimeMs());
        } catch (Exception e) {
            SortedMod.LOGGER.error("Sorted: failed to save cache", e);
        }
    }

    public void load() {
        if (!db.isOpen()) return;
        try {
            // Clearing first makes a load replace the in-memory state instead of merging into it.
            containers.clear();
            byChunk.clear();
            for (ContainerSnapshot s : db.loadContainers().values()) {
                putContainer(s);
            }
            this.playerInventory = db.loadPlayerInventory();
            // Restore the play clock from the higher of the stored value and any
            // container's lastSeenPlay.
            long storedPlayMs = db.loadPlayTimeMs();
            for (ContainerSnapshot s : containers.values()) {
                storedPlayMs = Math.max(storedPlayMs, s.lastSeenPlay);
            }
            playClock.restore(storedPlayMs);
            persistedPlayMs = playClock.now();
            loadFailed = false;
            warnedLoadFailed = false;
        } catch (Exception e) {
            // Keep whatever loaded, but flag it so this partial cache is never saved over
            // the file.
            loadFailed = true;
            SortedMod.LOGGER.error("Sorted: failed to load cache", e);
        }
    }
}
