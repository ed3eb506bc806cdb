package com.elmezo.cache;

import com.elmezo.ModState;
import com.elmezo.config.ConfigManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Singleton-style holder for the active per-world cache and its on-disk file.
 * Game files layout:
 *   <gameDir>/cache/sorted/<worldId>.db
 */
public final class ContainerCacheManager {

    /**
     * Both fields are set together by onWorldJoin and cleared together by onDisconnect; both are
     * null while no world is joined.
     */
    private static WorldContainerCache active = null;
    private static String activeWorldId = null;

    /** True while the auto-open sequence is running. */
    public static boolean autoOpenInProgress = false;

    /** Timeout for the auto-open sequence, in ticks. */
    public static int autoOpenTimeoutTicks = 0;

    /** Target of the pending auto-open attempt. */
    public static class_2338 pendingAutoOpenPos = null;
    public static String pendingAutoOpenDim = null;
    public static class_2561 pendingAutoOpenTitle = null;

    /** Set when the player inventory should be read once available. */
    public static boolean pendingInventoryRead = false;

    /**
     * Containers Sorted opened itself: block-position keys and their deadline in epoch
     * millis. Read back once by {@link #consumeSelfOpen}.
     */
    private static final Map<Long, Long> recentSelfOpen = new ConcurrentHashMap<>();
    private static final long SELF_OPEN_GRACE_MS = 2000;

    /** Grace period after a mod-initiated container open, in milliseconds. */
    public static final long INVALIDATION_GRACE_MS = 3000;

    /** Marks {@code pos} as opened by Sorted itself for {@link #SELF_OPEN_GRACE_MS}. */
    public static void markSelfOpened(class_2338 pos) {
        // Stores a deadline of now + 2000 ms. Marking the same position again overwrites the
        // earlier deadline.
        if (pos != null) recentSelfOpen.put(pos.method_10063(), System.currentTimeMillis() + SELF_OPEN_GRACE_MS);
    }

    /**
     * True if {@code pos} was marked by {@link #markSelfOpened} and its deadline hasn't
     * passed. The mark is removed either way.
     */
    public static boolean consumeSelfOpen(class_2338 pos) {
        if (pos == null) return false;
        // The mark is removed before the deadline check, so each mark answers true at most once.
        // Marks that are never looked up stay until onDisconnect clears them.
        Long exp = recentSelfOpen.remove(pos.method_10063());
        if (exp == null) return false;
        return System.currentTimeMillis() <= exp;
    }

    private ContainerCacheManager() {}

    /** Called when the player joins a world/multiplayer server. */
    public static void onWorldJoin(String worldId) {
        // worldId must be non-null. Rejoining the world whose cache is already open keeps the
        // in-memory cache instead of reloading it from disk.
        if (worldId.equals(activeWorldId) && active != null) return;
        if (active != null) {
            // Save runs before close so the write it queues is covered by close's wait on the
            // writer.
            active.save();
            active.close();
        }
        activeWorldId = worldId;
        active = new WorldContainerCache(cacheFilePath(worldId));
        active.open();
        active.load();

    }

    /** Called when leaving a world, multiplayer server, or singleplayer. */
    public static void onDisconnect() {
        if (active != null) {
            active.save();
            active.close();
            active = null;
            activeWorldId = null;
        }
        // Self-open marks and auto-open state are reset even when no cache was active.
        recentSelfOpen.clear();
        clearAutoOpenState();
    }

    /** Reset every auto-open field to idle. */
    public static void clearAutoOpenState() {
        autoOpenInProgress = false;
        autoOpenTimeoutTicks = 0;
        pendingAutoOpenPos = null;
        pendingAutoOpenDim = null;
        pendingAutoOpenTitle = null;
        pendingInventoryRead = false;
    }

    /**
     * Whether container staleness is measured in play time for the active world, as the
     * configured staleness clock decides for singleplayer or multiplayer.
     */
    public static boolean stalenessUsesPlayTime() {
        // Only ids with the "mp:" prefix count as multiplayer. With no active world this reports
        // singleplayer.
        boolean multiplayer = activeWorldId != null && activeWorldId.startsWith("mp:");
        return ConfigManager.get().stalenessClock.usesPlayTime(multiplayer);
    }

    public static WorldContainerCache getActive() {
        return active;
    }

    public static String getActiveWorldId() {
        return activeWorldId;
    }

    /**
     * Detects the current world id from Minecraft state. Returns null if no world/server is loaded.
     */
    public static String getWorldId(class_310 mc) {
        // Singleplayer is checked first. Otherwise the tracked server address decides, and with
        // neither the result is null.
        if (mc.method_1542() && mc.method_1576() != null) {
            return "sp:" + mc.method_1576().method_27728().method_150();
        }
        String addr = ModState.getCurrentServerAddress();
        if (addr != null) return "mp:" + addr;
        return null;
    }

    // ---- File management helpers ----

    public record CacheFileEntry(String worldId, Path path) {
        /**
         * Opens its own connection to the file. size() adds one for a stored player inventory, so
         * the count is containers plus at most one.
         */
        public int countContainers() {
            WorldContainerCache tmp = new WorldContainerCache(path);
            tmp.open();
            tmp.load();
            int count = tmp.size();
            tmp.close();
            return count;
        }
    }

    public static List<CacheFileEntry> listCacheFiles() {
        Path dir = cacheDir();
        List<CacheFileEntry> result = new ArrayList<>();
        // A missing directory gives an empty list. An I/O error returns whatever was collected
        // before it.
        if (!Files.isDirectory(dir)) return result;
        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(p -> p.getFileName().toString().endsWith(".db"))
                    .sorted()
                    .forEach(p -> {
                        String fn = p.getFileName().toString();
                        // Strips ".db", so "sp_World.db" gives "sp_World", which is the sanitized
                        // form of the id.
                        String worldId = fn.substring(0, fn.length() - 3);
                        result.add(new CacheFileEntry(worldId, p));
                    });
        } catch (IOException ignored) {}
        return result;
    }

    public static void deleteCacheFile(String worldId) {
        Path base = cacheFilePath(worldId);
        safeDelete(base);
        // Also removes the -wal and -shm side files SQLite may keep next to the database.
        safeDelete(base.resolveSibling(base.getFileName() + "-wal"));
        safeDelete(base.resolveSibling(base.getFileName() + "-shm"));
        // The open cache is emptied in memory and marked dirty, so its next save writes the empty
        // state.
        if (worldId.equals(activeWorldId) && active != null) {
            active.clear();
        }
    }

    public static void deleteAllCacheFiles() {
        for (CacheFileEntry e : listCacheFiles()) {
            safeDelete(e.path());
            safeDelete(e.path().resolveSibling(e.path().getFileName() + "-wal"));
            safeDelete(e.path().resolveSibling(e.path().getFileName() + "-shm"));
        }
        // The active cache is cleared whichever world it belongs to.
        if (active != null) active.clear();
    }

    private static void safeDelete(Path p) {
        try {
            // Both a missing file and a failed delete are ignored.
            Files.deleteIfExists(p);
        } catch (IOException ignored) {

        }
    }

    private static Path cacheDir() {
        return FabricLoader.getInstance().getGameDir().resolve("cache").resolve("sorted");
    }

    private static Path cacheFilePath(String worldId) {
        return cacheDir().resolve(sanitize(worldId) + ".db");
    }

    private static String sanitize(String id) {
        // Every character except letters, digits, '_', '-' and '.' becomes '_'. For example,
        // "sp:New World" becomes "sp_New_World".
        return id.replaceAll("[^a-zA-Z0-9_\\-.]", "_");
    }

}
