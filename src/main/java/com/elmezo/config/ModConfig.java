package com.elmezo.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModConfig {

    // Server blocklisting
    public boolean builtInBlacklistEnabled = true;
    public boolean blockSubdomains = true;
    public boolean showDisabledNotice = true;
    public List<String> customBlockedServers = new ArrayList<>();

    // Container Index
    public boolean containerCacheEnabled = true;
    public boolean autoOpenNearbyContainers = false;
    public double autoScanRadius = 4.0;
    public int containerStalenessHours = 72;
    public enum StalenessClock {
        AUTO, PLAY_TIME, REAL_TIME;
        /**
         * AUTO uses play time in singleplayer and real time in multiplayer.
         */
        public boolean usesPlayTime(boolean multiplayer) {
            return switch (this) { case AUTO -> !multiplayer; case PLAY_TIME -> true; case REAL_TIME -> false; };
        }
    }
    public StalenessClock stalenessClock = StalenessClock.AUTO;
    public boolean invalidateOnOthersOpen = true;
    public int scanFreshnessSeconds = 30;

    // Sorting & Optimization
    public int sortActionsPerTick = 15; // 0 is allowed
    public boolean autoLowerOnKick = true; // recalibrate down when a server kicks
    public int minAutoThrottleOpsPerSec = 5; // floor for automatic pacing
    // Learned pacing rate and kick count, per server.
    public static class LearnedThrottle {
        public int opsPerSec;
        public int kicks;
        public LearnedThrottle() {}
        public LearnedThrottle(int opsPerSec, int kicks) { this.opsPerSec = opsPerSec; this.kicks = kicks; }
    }
    public Map<String, LearnedThrottle> learnedThrottles = new HashMap<>();

    public boolean mergeStacks = true;
    public boolean autoSortOnContainerOpen = false;
    public boolean autoSortInventory = false;
    /** Restore the remembered inventory contents after a death. */
    public boolean deathInventoryRestore = true;

    /** Which search scope the search pages start in. */
    public String searchScope = "AREA";
    /** Inventory-search opens as an item grid instead of a list. */
    public boolean searchGridView = true;
    /** Show item names under the icons in the grid (off = icons only). */
    public boolean searchGridNames = false;
    /** Inventory-search highlights the containers that hold your results. */
    public boolean highlightUsedContainers = true;
    public enum HighlightStyle { OVERLAY, OUTLINE }
    /** How used containers are highlighted. */
    public HighlightStyle highlightStyle = HighlightStyle.OVERLAY;

    /** Which container types show floating content previews. */
    public boolean glanceShulkers = true;
    public boolean glanceChests = false;
    public boolean glanceBarrels = false;
    /** Also preview the shulkers in your own inventory. */
    public boolean glanceInventoryShulkers = true;
    public enum GlanceMode { ITEMS, NAME, ITEMS_AND_NAME, ITEMS_OR_NAME }
    public GlanceMode glanceMode = GlanceMode.ITEMS_AND_NAME;
    public int glanceItemCount = 4; // items shown per preview, 0..9
    public boolean glanceDynamicSize = true; // shrink displays when there are many contents
    /** Draw preview text with a readability outline. */
    public boolean glanceTextOutline = true;
    public boolean glanceRotate = true;
    /** Per container type: whether the preview follows that container. */
    public boolean glanceFollowChests = true;
    public boolean glanceFollowShulkers = false;
    public boolean glanceFollowBarrels = false;
    /** Preview distance in blocks (1..32). */
    public double glanceRadius = 16.0;
    public boolean glanceAnyEnabled() { return glanceShulkers || glanceChests || glanceBarrels; }
    public boolean skipEnderChestBlocks = false;
    // Items that are not merged into stacks; the defaults are the structural entries.
    public List<String> stackBlacklist = new ArrayList<>(Arrays.asList(
        "minecraft:ender_chest",
        "minecraft:elytra"
    ));
    /** Migration level applied by sanitize(). */
    public int configVersion = 0;
    /** Structural entries added to the stack blacklist by the first migration. */
    public static final List<String> STRUCTURAL_BLACKLIST_DEFAULTS =
        Arrays.asList("minecraft:ender_chest", "minecraft:elytra");

    // Tool Protection
    private static final int CURRENT_CONFIG_VERSION = 2;
    public boolean protectAllTools = false;
    public boolean protectEnchanted = false;
    public boolean protectNamed = false;

    // Server auto-sort
    public boolean guardServerMenus = true;
    public List<String> menuIgnorePatterns = new ArrayList<>();
    public List<String> menuAllowPatterns = new ArrayList<>();

    // Cross-server Item Tracker
    public List<String> storageMenus = new ArrayList<>();
    /** Storage block ids. */
    public List<String> storageBlockList = new ArrayList<>();
    /** Non-vanilla container block id -> the server menu and slot count it corresponds to. */
    public Map<String, StorageBlock> storageBlocks = new HashMap<>();

    public static class StorageBlock {
        /** Server menu this block belongs to. */
        public String menu;
        /** Number of slots used with this block's menu. */
        public int slots;
        public StorageBlock() {}
        public StorageBlock(String menu, int slots) { this.menu = menu; this.slots = slots; }
    }
    /** Per-server menu guard toggle. */
    public Map<String, Boolean> menuGuardByServer = new HashMap<>();

    /** Replaces nulls in loaded state with defaults, applies migrations and
     *  clamps values into range. */
    public void sanitize() {
        // Null fields from a loaded file are replaced before any step below reads them.
        if (customBlockedServers == null) customBlockedServers = new ArrayList<>();
        // A null list falls back to the structural defaults, and the version 1 step then finds
        // them already present.
        if (stackBlacklist == null) stackBlacklist = new ArrayList<>(STRUCTURAL_BLACKLIST_DEFAULTS);
        // Version 1: add the structural defaults once.
        if (configVersion < 1) {
            // Only missing entries are added, so a fresh list that already holds the defaults gets
            // no duplicates. Entries removed after this migration stay removed, since it never
            // runs again.
            for (String id : STRUCTURAL_BLACKLIST_DEFAULTS) {
                if (!stackBlacklist.contains(id)) stackBlacklist.add(id);
            }
        }

        // Version 2: re-enable death inventory restore.
        if (configVersion < 2) {
            // This runs once per config, so turning restore off afterwards sticks because the
            // version is already 2.
            deathInventoryRestore = true;
        }
        // This is set only after every migration block has run. A new migration needs its own
        // "configVersion < N" block and a raised CURRENT_CONFIG_VERSION; otherwise the block runs
        // on every sanitize().
        configVersion = CURRENT_CONFIG_VERSION;
        // 0 is a valid setting; only clamp the negative side.
        if (sortActionsPerTick < 0) sortActionsPerTick = 0;
        // The upper bound is 1000 actions per tick.
        if (sortActionsPerTick > 1000) sortActionsPerTick = 1000;
        if (learnedThrottles == null) learnedThrottles = new HashMap<>();
        // Null entries and learned rates below 1 op per second are removed.
        learnedThrottles.values().removeIf(lt -> lt == null || lt.opsPerSec < 1);
        // The floor for automatic pacing stays within 1..400 ops per second.
        if (minAutoThrottleOpsPerSec < 1) minAutoThrottleOpsPerSec = 1;
        if (minAutoThrottleOpsPerSec > 400) minAutoThrottleOpsPerSec = 400;
        if (containerStalenessHours < 1) containerStalenessHours = 1;
        // Staleness stays within 1..72 hours. The default is already 72, so it can only be
        // lowered.
        if (containerStalenessHours > 72) containerStalenessHours = 72;
        if (menuIgnorePatterns == null) menuIgnorePatterns = new ArrayList<>();
        if (menuAllowPatterns == null) menuAllowPatterns = new ArrayList<>();
        if (storageMenus == null) storageMenus = new ArrayList<>();
        if (storageBlockList == null) storageBlockList = new ArrayList<>();
        if (storageBlocks == null) storageBlocks = new HashMap<>();
        // Entries that are null or have no menu cannot map a block to a server menu and are
        // dropped.
        storageBlocks.values().removeIf(b -> b == null || b.menu == null);
        // Only non-vanilla blocks are kept, so any "minecraft:" key is dropped on load.
        storageBlocks.keySet().removeIf(k -> k == null || k.startsWith("minecraft:"));
        if (menuGuardByServer == null) menuGuardByServer = new HashMap<>();
        // Enum and string settings missing from a loaded file fall back to the same defaults their
        // fields declare.
        if (searchScope == null) searchScope = "AREA";
        if (glanceMode == null) glanceMode = GlanceMode.ITEMS_AND_NAME;
        if (highlightStyle == null) highlightStyle = HighlightStyle.OVERLAY;
        if (containerClickSort == null) containerClickSort = ContainerClickSort.AUTO;
        if (stalenessClock == null) stalenessClock = StalenessClock.AUTO;
        if (glanceItemCount < 0) glanceItemCount = 0;
        if (glanceItemCount > 9) glanceItemCount = 9;
        // The preview distance is clamped to 1..32 blocks, the range its field comment gives.
        if (glanceRadius < 1) glanceRadius = 1;
        if (glanceRadius > 32) glanceRadius = 32;
        if (autoScanRadius < 2.0) autoScanRadius = 2.0;
        // The auto-scan radius is held to 2.0..4.5 blocks, and the 4.0 default lies inside that
        // range.
        if (autoScanRadius > 4.5) autoScanRadius = 4.5;
    }

    public enum ContainerClickSort {
        AUTO, COMPACT, COLUMNS, ROWS;
    }
    public ContainerClickSort containerClickSort = ContainerClickSort.AUTO;
}
