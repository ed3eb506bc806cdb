/*
 * Client-side mod entry point. It registers key bindings and commands, then runs almost everything
 * from one end-of-tick handler. That handler works through several features in order: key presses,
 * the sort queue, the nearby quick stack, quick fill and smart empty state machine,
 * death-inventory recovery, debounced inventory auto-sort, button visibility, the glance scan and,
 * last, container caching. Caching learns which block a handled screen belongs to through the
 * ClickAttribution hooks near the end of the class, records contents under a canonical position
 * for double containers, and periodically auto-opens stale nearby containers. All state is static,
 * and the DISCONNECT hook resets most of it so a new session starts idle.
 */
package com.elmezo.client;

import com.elmezo.ModState;
import com.elmezo.cache.ContainerCacheManager;
import com.elmezo.cache.ContainerSnapshot;
import com.elmezo.cache.ContainerType;
import com.elmezo.cache.ItemEntry;
import com.elmezo.cache.PlayerInventorySnapshot;
import com.elmezo.cache.WorldContainerCache;
import com.elmezo.client.gui.ContainerSearchScreen;
import com.elmezo.client.gui.KeepListScreen;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.ModConfig;
import com.elmezo.server.ServerCompatManager;
import com.elmezo.sort.InventorySorter;
import com.elmezo.sort.SortQueue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1733;
import net.minecraft.class_1735;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2336;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2480;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2588;
import net.minecraft.class_2624;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2815;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3708;
import net.minecraft.class_3908;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_5321;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

public final class SortedClient implements ClientModInitializer {

    /**
     * Registered once in onInitializeClient; the tick handler drains each binding with a while
     * loop, so several presses within one tick each take effect.
     */
    private static class_304 searchKey;
    private static class_304 quickSortKey;
    private static class_304 keepListKey;
    /**
     * Read and cleared by the tick handler, which then opens a search screen with no parent
     * screen.
     */
    private static boolean pendingOpenSearch = false;

    /**
     * Counts only ticks that get past every early return in the caching part of the tick handler,
     * so "every 20th" means every 20th such tick, not every 20 game ticks; reset on disconnect.
     */
    private static int tickCounter = 0;
    /**
     * Advances only on ticks with glance enabled and no screen open, so the scan runs on every
     * 10th screenless tick.
     */
    private static int glanceTickCounter = 0;
    private static final int GLANCE_SCAN_INTERVAL = 10;

    /**
     * Reach radius in blocks, shared by the line-of-sight test, nearby-container collection, the
     * single-player batch and the live-target checks; isContainerInLOS widens it by 1.0 for its
     * rays.
     */
    private static final double REACH = 4.5;
    /**
     * Multiplayer auto-open targets, filled by queueNearbyForAutoOpen (capped at MAX_QUEUE) and
     * drained one position per tick while no screen is open; cleared on disconnect.
     */
    private static final ArrayDeque<class_2338> pendingAutoOpen = new ArrayDeque<>();
    /**
     * Multiplied by the configured staleness hours, e.g. 2 hours gives 7,200,000 ms as the window
     * passed to isWithinStalenessWindow.
     */
    private static final long STALENESS_MS_PER_HOUR = 3_600_000L;
    private static final int  MAX_QUEUE             = 16;

    /**
     * All three key bindings are filed under this translation key as their category.
     */
    private static final String KEY_CATEGORY_INVENTORY = "key.categories.inventory";

    // A shulker box the player is placing: its contents are recorded once the block shows up.
    private static final class PendingPlace {
        final String dim;
        final List<ItemEntry> contents;
        final String name;
        /**
         * Counted down once per cache-enabled tick by tickPendingPlacements; the entry is dropped
         * when it reaches zero before the block appears.
         */
        int ticksLeft;

        PendingPlace(String dim, List<ItemEntry> contents, String name, int ticksLeft) {
            this.dim = dim;
            this.contents = contents;
            this.name = name;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * Keyed by the predicted block position, so a second placement predicted for the same spot
     * replaces the earlier entry; cleared on disconnect.
     */
    private static final Map<class_2338, PendingPlace> pendingPlacements = new HashMap<>();
    /**
     * Number of ticks a pending placement waits for its block to show up before it is forgotten.
     */
    private static final int PLACE_VERIFY_TICKS = 10;

    @Override
    public void onInitializeClient() {
        // Default keys follow the GLFW codes noted inline; -1 leaves the keep-list binding unbound
        // until the player sets one.
        searchKey    = KeyBindingHelper.registerKeyBinding(new class_304("key.sorted.search", 96 /* GLFW_KEY_GRAVE_ACCENT */, KEY_CATEGORY_INVENTORY));
        quickSortKey = KeyBindingHelper.registerKeyBinding(new class_304("key.sorted.quick_sort", 82 /* GLFW_KEY_R */, KEY_CATEGORY_INVENTORY));
        keepListKey = KeyBindingHelper.registerKeyBinding(new class_304("key.sorted.keep_list", -1 /* unbound */, KEY_CATEGORY_INVENTORY));
        // Server compatibility and the two command classes are registered before the event hooks,
        // so they exist before any tick runs.
        ServerCompatManager.register();
        SortedTestCommand.register();
        SortedCommand.register();
        // Each register method only adds listeners; none of them does work until the matching
        // event fires.
        registerCacheLifecycle();
        registerTickEvents();
        registerHighlightRenderer();
        registerGlanceRenderer();
    }

    /**
     * Hooks that tie the container cache to the session (join opens it, disconnect saves and
     * resets) and keep it in line with the world (unloads, chunk loads and shulker placement).
     */
    private static void registerCacheLifecycle() {
        // JOIN — open the cache for this world.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // A null world id means no cache is opened for this connection, and every later
            // getActive check then skips caching.
            String worldId = ContainerCacheManager.getWorldId(client);
            if (worldId != null) ContainerCacheManager.onWorldJoin(worldId);
        });

        // DISCONNECT — save the cache and reset all per-session state.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // The cache is saved while it is still the active one, before onDisconnect runs.
            WorldContainerCache active = ContainerCacheManager.getActive();
            if (active != null) active.saveIfDirty();
            ContainerCacheManager.onDisconnect();
            // Everything below returns per-session state to its idle values, so queued auto-opens,
            // pending placements, click attribution, nearby transfers, the auto-sort debounce and
            // death recovery never carry over into the next world.
            InventorySorter.invalidateCreativeSortCache();
            pendingAutoOpen.clear();
            pendingPlacements.clear();
            clicks.clear();
            screenDecided = false;
            resetNearbyTransfer();
            tickCounter = 0;
            lastInventoryHash = 0L;
            inventoryAutoSortTicks = 0;
            headlessInventorySort = false;
            playerWasDead = false;
            endDeathRecovery();
        });

        // BLOCK_ENTITY_UNLOAD: drop a tracked container once its block is no
        // longer a container (e.g. it was broken).
        ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register((be, world) -> {
            // Runs for every unloading block entity, so it leaves early unless caching is on and a
            // cache is open.
            if (!ConfigManager.get().containerCacheEnabled) return;
            WorldContainerCache active = ContainerCacheManager.getActive();
            if (active == null) return;
            class_2338 pos = be.method_11016();
            // The dimension's identifier string; the same form is used as the dim part of every
            // cache key in this class.
            String dim = world.method_27983().method_29177().toString();
            var cached = active.getWorldContainer(dim, pos);
            // A cached entry is only removed when the block at its position is no longer the kind
            // it was recorded as; an ordinary chunk unload that leaves the block in place keeps
            // it.
            if (cached != null && !stillContainer(world, cached)) {
                    // Cache keys have the form "dim:x,y,z", e.g. a container at 10,64,-3 becomes
                    // "<dim>:10,64,-3".
                    active.removeContainer(dim + ":" + pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260());
            }
        });

        // On each chunk load, every cached container in that chunk is rechecked against the block
        // now at its position, which catches containers removed while the chunk was out of view.
        ClientChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
            if (!ConfigManager.get().containerCacheEnabled) return;
            WorldContainerCache active = ContainerCacheManager.getActive();
            if (active == null) return;
            String dim = world.method_27983().method_29177().toString();
            // Keys are collected first and removed afterwards, so the collection returned by
            // containersInChunk is not changed while it is being iterated.
            List<String> toRemove = new ArrayList<>();
            for (ContainerSnapshot s : active.containersInChunk(dim, chunk.method_12004().field_9181, chunk.method_12004().field_9180)) {
                if (!stillContainer(world, s)) toRemove.add(s.key());
            }
            toRemove.forEach(active::removeContainer);
        });

        // Shulker placement: remember the placed item's contents on a PendingPlace,
        // since the block may not exist yet in the tick of the place call.
        if (McCompat.PASS == null) return;
        // The callback always returns PASS, so it only observes the click and never alters the
        // normal use handling.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!world.method_8608()) return McCompat.PASS;
            var mc = class_310.method_1551();
            // Skipped in single player (which uses server-side reads instead) and for any player
            // other than the local one.
            if (mc.method_1542() || player != mc.field_1724) return McCompat.PASS;
            var cfg = ConfigManager.get();
            if (!cfg.containerCacheEnabled) return McCompat.PASS;
            class_1799 stack = player.method_5998(hand);
            class_1792 heldItem = stack.method_7909();
            // Only items whose block is the class that tickPendingPlacements later records as
            // SHULKER_BOX start a pending entry.
            if (!(heldItem instanceof class_1747 bi)
                    || !(bi.method_7711() instanceof class_2480)) return McCompat.PASS;

            // The box replaces a replaceable clicked block (grass, a snow layer), else lands next to
            // it on the clicked face. A pending entry is only made when the state at that spot
            // passes the check below.
            class_2338 placed = world.method_8320(hitResult.method_17777()).method_45474() ? hitResult.method_17777()
                    : hitResult.method_17777().method_10093(hitResult.method_17780());
            // The predicted spot must itself pass the same state check; otherwise nothing is
            // remembered.
            if (!world.method_8320(placed).method_45474()) return McCompat.PASS;

            // Each non-empty stack in the item's container component goes through
            // addContainerStack, so bundles inside the box also have their contents listed.
            List<ItemEntry> contents = new ArrayList<>();
            var comp = stack.method_57824(class_9334.field_49622);
            if (comp != null) {
                comp.method_57489().filter(s -> !s.method_7960()).forEach(s -> addContainerStack(s, contents));
            }
            var customName = stack.method_57824(class_9334.field_49631);
            // Null when the item has no custom-name component, so unnamed boxes record a null
            // name.
            String name = customName == null ? null : customName.getString();

            String dim = world.method_27983().method_29177().toString();
            // A placement at the same position as an earlier one overwrites it, and the countdown
            // restarts at PLACE_VERIFY_TICKS.
            pendingPlacements.put(placed, new PendingPlace(dim, contents, name, PLACE_VERIFY_TICKS));
            return McCompat.PASS;
        });
    }

    /**
     * Runs once per cache-enabled tick. An entry whose position now holds a shulker box is
     * recorded straight away with the contents taken from the item; any other entry loses one
     * tick. For example, a box whose block appears two ticks after the click is recorded on that
     * tick, and one that never appears is dropped on the tenth tick.
     */
    private static void tickPendingPlacements(class_310 client,
                                              WorldContainerCache active) {
        if (pendingPlacements.isEmpty()) return;
        Iterator<Map.Entry<class_2338, PendingPlace>> it = pendingPlacements.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            class_2338 pos = e.getKey();
            PendingPlace p = e.getValue();
            class_2248 blk = client.field_1687.method_8320(pos).method_26204();
            if (blk instanceof class_2480) {
                ContainerSnapshot snap = new ContainerSnapshot(p.dim, pos, ContainerType.SHULKER_BOX,
                    System.currentTimeMillis(), p.contents);
                snap.name = p.name;
                // nameObserved is true because the name came directly from the placed item,
                // including a null name for an unnamed box.
                active.recordContainer(snap, true);
                active.markDirty();
                // Removal goes through the iterator, so the map can shrink during the loop without
                // a concurrent-modification failure.
                it.remove();
            } else {
                if (--p.ticksLeft <= 0) it.remove();
            }
        }
    }

    /**
     * One END_CLIENT_TICK listener drives every periodic feature. Order matters: everything above
     * the containerCacheEnabled check runs on every tick, while the caching section below it can
     * end the tick early (pending reads, auto-open in progress, the out-of-sight return).
     */
    private static void registerTickEvents() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Outside a world, for example on the title screen, nothing runs at all.
            if (client.field_1724 == null || client.field_1687 == null) return;

            // The mod is disabled: skip everything.
            if (ModState.isDisabled()) return;

            // Each queued press opens a new search screen with the current screen as its parent.
            while (searchKey.method_1436()) {
                client.method_1507(new ContainerSearchScreen(client.field_1755));
            }
            if (pendingOpenSearch) {
                pendingOpenSearch = false;
                client.method_1507(new ContainerSearchScreen(null));
            }

            while (keepListKey.method_1436()) {
                client.method_1507(new KeepListScreen(client.field_1755));
            }

            // Quick sort only acts when a handled screen is open; with no screen or another
            // screen, the press is consumed and ignored.
            while (quickSortKey.method_1436()) {
                if (client.field_1755 instanceof class_465<?> hs) InventorySorter.sortPlayerInventory(hs, 0);
            }

            // Set by the client callback of batchNearbyTransferSP after a single-player quick
            // fill; it stays pending until a handled screen is open, then sorts once with the
            // remembered mode.
            if (pendingSPInventorySort) {
                if (client.field_1755 instanceof class_465<?> hs) {
                    pendingSPInventorySort = false;
                    InventorySorter.sortPlayerInventory(hs, pendingSPSortMode);
                }
            }

            // With a nearby transfer or a headless inventory sort running, the queue is ticked in
            // headless mode; the headless flag clears once the queue drains and no transfer is
            // active.
            if (nearbyMode == NearbyMode.NONE && !headlessInventorySort) {
                SortQueue.tick(client);
            } else {
                SortQueue.tickHeadless(client);
                if (headlessInventorySort && SortQueue.isEmpty() && nearbyMode == NearbyMode.NONE) {
                    headlessInventorySort = false;
                }
            }
            // A stray screen arrived while a nearby transfer was waiting: close it now.
            if (nearbyStragglerNeedsClose) {
                nearbyStragglerNeedsClose = false;
                nearbyStragglerArrived = true;
                closeHeadlessContainer(client);
            }
            if (nearbyMode != NearbyMode.NONE) tickNearbyTransfer(client);
            // startNearbyQuickStackHeld sets a two-tick countdown, so the held-item smart empty
            // starts on the second tick after the put-down, with homedOnly false and the pick
            // limiting which slots move.
            if (pendingPick != null && --pendingPickTicks <= 0) {
                Pick pick = pendingPick;
                pendingPick = null;
                startNearbySmartEmpty(client, false, pick);
            }

            // Death recovery: snapshot the inventory while alive, and after respawn
            // restore picked-up items to their old slots.
            if (ConfigManager.get().deathInventoryRestore) {
                // While alive and not recovering, the snapshot is retaken only when the
                // full-inventory hash changes and the inventory is non-empty, so an inventory
                // emptied by death never overwrites the last good layout.
                boolean deadNow = client.field_1724.method_29504();
                if (!deadNow && !deathRecoveryActive) {
                    long h = computeFullInventoryHash(client.field_1724);
                    if (h != deathSnapshotHash && !inventoryIsEmpty(client.field_1724)) {
                        deathSnapshotHash = h;
                        deathInventorySnapshot = snapshotInventory(client.field_1724);
                    }
                }
                // Edge detection: the first dead tick only sets playerWasDead, and the first alive
                // tick after it arms recovery, provided a snapshot exists.
                if (deadNow && !playerWasDead) {
                    playerWasDead = true;
                } else if (!deadNow && playerWasDead) {
                    playerWasDead = false;
                    if (deathInventorySnapshot != null) {
                        deathRecoveryActive = true;
                        deathRecoveryTimeoutTicks = 0;
                        // Counts and layout hash are taken at respawn, so tickDeathRecovery reacts
                        // only to items gained after this point.
                        deathRestorePendingTicks = -1;   // idle until items are gained
                        deathRestoreInFlightTicks = 0;
                        deathRecoveryCounts = countInventoryItems(client.field_1724);
                        deathRecoveryLayoutHash = computeFullInventoryHash(client.field_1724);
                    }
                }
                if (deathRecoveryActive) tickDeathRecovery(client);
            } else if (deathRecoveryActive || deathInventorySnapshot != null) {
                // The setting was turned off: tear down any armed recovery.
                endDeathRecovery();
            }

            // Auto-sort the inventory once changes settle (5-tick debounce)
            if (ConfigManager.get().autoSortInventory) {
                // Auto-sort only runs once the player has sorted at least once (its mode is
                // reused), and never during a nearby transfer or while queued clicks are pending.
                if (InventorySorter.playerInventoryEverSorted && nearbyMode == NearbyMode.NONE && SortQueue.isEmpty()) {
                    // only while no container contents are shown
                    boolean noContainerItemsShown = client.field_1755 == null || (client.field_1755 instanceof class_465<?> hsCheck && hsCheck.method_17577().field_7761.stream()
                            .noneMatch(s -> !(s.field_7871 instanceof class_1661) && !s.method_7677().method_7960()));
                    if (noContainerItemsShown) {
                        // Trace: a change on tick t sets the counter to 5 and the same tick lowers
                        // it to 4; it reaches 0 and sorts on tick t+4. Any further change before
                        // then restarts the count.
                        long h = computeInventoryHash(client.field_1724);
                        if (h != lastInventoryHash) {
                            lastInventoryHash = h;
                            inventoryAutoSortTicks = 5;
                        }
                        if (inventoryAutoSortTicks > 0) {
                            if (--inventoryAutoSortTicks == 0) {
                                // The sort goes through the open handled screen when there is one,
                                // or else straight onto the player's own handler, flagged headless
                                // so SortQueue.tickHeadless drives its clicks.
                                if (client.field_1755 instanceof class_465<?> hsOpen) {
                                    InventorySorter.sortPlayerInventory(hsOpen, InventorySorter.lastPlayerSortMode);
                                } else if (client.field_1755 == null) {
                                    InventorySorter.sortPlayerInventoryDirect(client.field_1724.field_7498, InventorySorter.lastPlayerSortMode);
                                    headlessInventorySort = true;
                                }
                            }
                        }
                    }
                }
            }

            // Button visibility — re-applied every tick while the same handled screen
            // stays open, so a setting change shows up without reopening it.
            if (client.field_1755 instanceof class_465<?> hsBtn) {
                // The first tick a handled screen is seen only records it; visibility is reapplied
                // from the second tick on.
                if (buttonScreenSeen == hsBtn) MenuDetector.applyButtonVisibility(hsBtn);
                else buttonScreenSeen = hsBtn;  // a fresh screen lays out its own buttons
            } else {
                buttonScreenSeen = null;
            }

            // Container glance scan — only when needed
            if (ConfigManager.get().glanceAnyEnabled()) {
                // The scan waits while any screen is open; with glance disabled, leftover glance
                // data is cleared once.
                if (client.field_1755 == null) {
                    if (++glanceTickCounter % GLANCE_SCAN_INTERVAL == 0) ContainerGlanceManager.scan(client);
                }
            } else if (!ContainerGlanceManager.isEmpty()) {
                ContainerGlanceManager.clear();
            }

            // Container caching
            ModConfig cfg = ConfigManager.get();
            // Everything from here on is container caching; with caching off, the tick handler
            // ends here.
            if (!cfg.containerCacheEnabled) return;

            WorldContainerCache active = ContainerCacheManager.getActive();
            if (active == null) return;
            // Pending shulker placements are resolved before screens are looked at, on every
            // cache-enabled tick.
            tickPendingPlacements(client, active);

            class_437 currentScreen = client.field_1755;
            String dim = client.field_1687.method_27983().method_29177().toString();

            if (currentScreen instanceof class_465<?> hs) {
                // Identity comparison with the screen remembered at the end of the previous tick;
                // a new handled screen resets attribution so the old position is never reused.
                boolean screenChanged = currentScreen != lastScreen;
                if (screenChanged) {
                    openContainerPos = null;
                    openContainerDim = dim;
                    waitingToRecord = true;
                    screenDecided = false;
                }

                // Keep trying while the screen is open: the confirming packet can
                // land a tick late as easily as in the open tick itself.
                if (!screenDecided || openContainerPos == null) decideScreen(client, hs, dim);

                // The tick a screen opens never sorts or records. The first later tick with a
                // decision only does the optional auto-sort; every tick after that re-records
                // contents while the position is known, so edits made in the open screen reach the
                // cache.
                if (!screenChanged && screenDecided) {
                    if (waitingToRecord) {
                        waitingToRecord = false;
                        // Auto-sort the container on open.
                        if (ConfigManager.get().autoSortOnContainerOpen && !ContainerCacheManager.autoOpenInProgress
                                && nearbyMode == NearbyMode.NONE
                                && (hs.method_17577() instanceof class_1707 || hs.method_17577() instanceof class_1733 || StorageMenus.isStorage(hs.method_17577()))
                                && !MenuDetector.looksLikeMenu(hs)) {
                            InventorySorter.autoSortContainer(hs);
                        }
                    } else if (openContainerPos != null && !ContainerCacheManager.autoOpenInProgress) {
                        recordManualOpen(client, active, hs, openContainerPos, openContainerDim);
                    }
                }
            } else {
                // Any non-handled screen, or no screen, clears the attributed position so later
                // ticks cannot record stale contents.
                openContainerPos = null;
                openContainerDim = null;
                waitingToRecord=false;
            }

            // Drop the highlight of the container that is open now
            if (openContainerPos != null && !ContainerHighlightManager.isEmpty()) {
                ContainerHighlightManager.remove(openContainerPos);
            }
            if (ContainerHighlightManager.isExpired()) ContainerHighlightManager.clear();
            // Must run after the screen handling above, so the next tick can tell whether the
            // screen changed.
            lastScreen = currentScreen;

            // Handle deferred inventory read (pendingInventoryRead)
            if (ContainerCacheManager.pendingInventoryRead) {
                ContainerCacheManager.pendingInventoryRead = false;
                readHandlerAndRecord(client, active);
                ContainerCacheManager.clearAutoOpenState();
                // Read done: close the auto-opened container.
                if (client.field_1724 != null && client.field_1755 == null) {
                    // The container is only closed here when no screen is shown, which is the case
                    // for an auto-open whose screen was never displayed.
                    client.field_1724.method_7346();
                }
                active.saveIfDirty();
                return;
            }

            if (ContainerCacheManager.autoOpenInProgress) {
                // An auto-open that gets no read within 41 of these ticks is abandoned; until then
                // the return blocks scanning and further opens.
                if (++ContainerCacheManager.autoOpenTimeoutTicks > 40) {
                    ContainerCacheManager.clearAutoOpenState();
                }
                return;
            }

            // Periodic inventory scan: scan player inventory + trigger auto-open
            if (++tickCounter % 20 == 0) {
                // Inventory is rescanned on the same cadence as the auto-open search, and the save
                // afterwards writes whatever both produced.
                scanPlayerInventory(client, active);
                if (cfg.autoOpenNearbyContainers) {
                    if (client.field_1755 == null) {
                        // Single player reads containers directly on the integrated server;
                        // multiplayer queues positions to be opened by real clicks.
                        if (client.method_1542()) {
                            batchAutoOpenSingleplayer(client, active, cfg);
                        } else {
                            queueNearbyForAutoOpen(client, active, cfg);
                        }
                    }
                }
                active.saveIfDirty();
            }

            // Auto-open queue processing -- skipped while sneaking with a held item
            // (the same condition under which a right-click would use the item).
            if (!pendingAutoOpen.isEmpty() && client.field_1755 == null && !blockedBySneak(client)) {
                // The target is taken off the queue before any check, so a fresh or out-of-sight
                // target is simply dropped and only comes back through a later scan.
                class_2338 target = pendingAutoOpen.poll();
                long staleMs = cfg.containerStalenessHours * STALENESS_MS_PER_HOUR;
                // Staleness uses the canonical key, the one recordCanonical stores under, so
                // either half of a double chest finds the same entry.
                class_2338 canonTarget = canonicalContainerPos(client.field_1687, target);
                if (!active.isWithinStalenessWindow(dim, canonTarget, staleMs, ContainerCacheManager.stalenessUsesPlayTime())) {
                    if (!isContainerInLOS(client, target)) return; // will retry on next scan cycle
                    // These fields tell the pending-read path which position and dimension the
                    // next container contents belong to.
                    ContainerCacheManager.autoOpenInProgress = true;
                    ContainerCacheManager.autoOpenTimeoutTicks = 0;
                    ContainerCacheManager.pendingAutoOpenPos = target;
                    ContainerCacheManager.pendingAutoOpenDim = dim;
                    ContainerCacheManager.markSelfOpened(target);
                    // Mark the other half of a double container too, so its lid
                    // event is not taken for an outside opener.
                    class_2338 autoPartner = doubleChestPartner(client.field_1687, target);
                    if (autoPartner != null) ContainerCacheManager.markSelfOpened(autoPartner);
                    // A simulated use of the block at its centre, sent as a normal interaction
                    // from the player's main hand.
                    client.field_1761.method_2896(
                            client.field_1724,
                            class_1268.field_5808,
                            new class_3965(class_243.method_24953(target), class_2350.field_11036, target, false)
                    );
                }
            }
        });
    }

    /**
     * Builds the cached player-inventory snapshot. Stacks that are not shulker boxes are summed by
     * their (id, name, head profile) key, and bundle contents are summed into the same totals
     * alongside the bundle itself. Each shulker box is kept separately under its slot number with
     * its own contents list. For example, stacks of 64 and 10 of the same unnamed item become one
     * entry of 74.
     */
    private static void scanPlayerInventory(class_310 client,
                                            WorldContainerCache active) {
        class_1661 inv = client.field_1724.method_31548();
        // Aggregate by (item id, name, head profile).
        Map<String, int[]> aggregator = new LinkedHashMap<>();
        // Shulker contents keyed by inventory slot index
        Map<Integer, List<ItemEntry>> shulkers = new LinkedHashMap<>();
        // Covers every slot of the player inventory, not only slots 9-35.
        for (int slot = 0; slot < inv.method_5439(); slot++) {
            class_1799 stack = inv.method_5438(slot);
            if (stack.method_7960()) continue;
            boolean isShulker = stack.method_7909() instanceof class_1747 bi
                    && bi.method_7711() instanceof class_2480;
            if (isShulker) {
                var comp = stack.method_57824(class_9334.field_49622);
                List<ItemEntry> contents = new ArrayList<>();
                if (comp != null) {
                    comp.method_57489().filter(s -> !s.method_7960()).forEach(inner ->
                        contents.add(new ItemEntry(
                            class_7923.field_41178.method_10221(inner.method_7909()).toString(),
                            inner.method_7947(),
                        inner.method_7964().getString(), null,
                        PlayerHeadProfiles.signature(inner))));
                }
                shulkers.put(slot, contents);
            } else {
                String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                String name = stack.method_7964().getString();
                String key = aggKey(id, name, PlayerHeadProfiles.signature(stack));
                // merge adds the new count into the existing one-element array in place, so each
                // key keeps a single running total.
                aggregator.merge(key, new int[]{stack.method_7947()},
                    (a, b) -> { a[0] += b[0]; return a; });
                var bundlecomp = stack.method_57824(class_9334.field_49650);
                if (bundlecomp != null) {
                    bundlecomp.method_59707().filter(s -> !s.method_7960()).forEach(inner -> {
                        String innerId = class_7923.field_41178.method_10221(inner.method_7909()).toString();
                        String innerName = inner.method_7964().getString();
                        String innerKey = aggKey(innerId, innerName, PlayerHeadProfiles.signature(inner));
                        aggregator.merge(innerKey, new int[]{inner.method_7947()},
                            (a, b) -> { a[0] += b[0]; return a; });
                    });
                }
            }
        }
        List<ItemEntry> directItems = new ArrayList<>(aggregator.size());
        for (var e : aggregator.entrySet()) {
            // Splitting with limit 3 restores id, name and profile; empty parts become null, so a
            // null name and an empty name end up as the same entry.
            String[] parts = e.getKey().split("\0", 3);
            directItems.add(new ItemEntry(parts[0], e.getValue()[0],
                    parts.length > 1 && !parts[1].isEmpty() ? parts[1] : null, null,
                    parts.length > 2 && !parts[2].isEmpty() ? parts[2] : null));
        }
        PlayerInventorySnapshot snapshot = new PlayerInventorySnapshot(
            directItems, shulkers, System.currentTimeMillis());
        PlayerInventorySnapshot prev = active.getPlayerInventory();
        // The timestamp always differs, so only changed item or shulker contents replace the
        // stored snapshot and mark the cache dirty.
        if (prev == null || !prev.items.equals(directItems) || !prev.shulkers.equals(shulkers)) {
            active.setPlayerInventory(snapshot);
            active.markDirty();
        }
    }

    /**
     * Single-player auto-scan. Candidates are picked on the client thread; only stale, visible
     * ones are read on the server thread; results are recorded back on the client thread. A radius
     * of 6.5 gives r = 7, a 15×15×15 cube of 3,375 positions, cut down to the sphere by the
     * distance test.
     */
    private static void batchAutoOpenSingleplayer(class_310 client,
                                                  WorldContainerCache active,
                                                  ModConfig cfg) {
        var player = client.field_1724;
        String dim = client.field_1687.method_27983().method_29177().toString();
        long staleMs = cfg.containerStalenessHours * STALENESS_MS_PER_HOUR;
        // Distances are measured from the player's position here, while collectNearbyContainers
        // measures from the eye.
        class_243 playerPos = new class_243(player.method_23317(), player.method_23318(), player.method_23321());
        class_2338 origin = player.method_24515();
        int r = (int) Math.ceil(cfg.autoScanRadius);
        class_5321<class_1937> worldKey = client.field_1687.method_27983();

        // Scan on the client thread so only stale, in-line-of-sight targets cross
        // to the server thread, which then snapshots their contents.
        List<class_2338> targets = new ArrayList<>();
        Set<class_2338> queued = new HashSet<>();
        for (int dx = -r; dx <= r; dx++)
        for (int dy = -r; dy <= r; dy++)
        for (int dz = -r; dz <= r; dz++) {
            class_2338 pos = origin.method_10069(dx, dy, dz);
            if (class_243.method_24953(pos).method_1025(playerPos) > cfg.autoScanRadius * cfg.autoScanRadius)
                continue;
            class_2248 block = client.field_1687.method_8320(pos).method_26204();
            // Only the three vanilla container classes are read here; blocks StorageMenus treats
            // as storage are left out even when they match one of these classes.
            if (!(block instanceof class_2281 || block instanceof class_2480
                    || block instanceof class_3708) || StorageMenus.isStorageBlock(block)) continue;
            // Staleness is checked on the canonical key, so a freshly scanned
            // double chest is skipped from either half.
            class_2338 key = block instanceof class_2281 ? canonicalContainerPos(client.field_1687, pos) : pos;
            if (active.isWithinStalenessWindow(dim, key, staleMs, ContainerCacheManager.stalenessUsesPlayTime())) continue;
            // The line-of-sight test uses the scan radius as its reach rather than REACH.
            if (!isContainerInLOS(client, pos, cfg.autoScanRadius)) continue;
            // Targets hold the canonical key, and the set keeps one read per double chest even
            // though the loop meets both halves.
            if (queued.add(key)) targets.add(key); // one read per double chest
        }
        if (targets.isEmpty()) return;

        var server = client.method_1576();
        if (server == null) return;
        // Runs on the integrated server's thread, fetching the world by its registry key so it
        // reads the server's own copy.
        server.execute(() -> {
            class_3218 sw = server.method_3847(worldKey);
            if (sw == null) return;
            List<Object[]> built = new ArrayList<>();
            for (class_2338 target : targets) {
                class_2586 be = sw.method_8321(target);
                // Positions whose block entity is no longer an inventory, for instance if the
                // block changed since the client scan, are skipped.
                if (!(be instanceof class_1263 inv)) continue;
                class_2680 state = sw.method_8320(target);
                ContainerType type = blockToContainerType(state.method_26204(), state);
                List<ItemEntry> items = readInventoryItems(inv);
                String name = be instanceof class_2624 lc && lc.method_5797() != null
                        ? lc.method_5797().getString() : null;
                // For a double chest, the canonical half's items come first and the partner's are
                // appended; the partner's custom name is used only when the canonical half has
                // none.
                if (state.method_26204() instanceof class_2281 && type == ContainerType.DOUBLE_CHEST) {
                    class_2338 partner = doubleChestPartner(sw, target);
                    if (partner != null && sw.method_8321(partner) instanceof class_1263 pinv) {
                        List<ItemEntry> combined = new ArrayList<>(items);
                        combined.addAll(readInventoryItems(pinv));
                        items = combined;
                        if (name == null && pinv instanceof class_2624 plc && plc.method_5797() != null)
                            name = plc.method_5797().getString();
                    }
                }
                // Tuple layout {pos, type, items, name}; the casts in the client callback rely on
                // this order.
                built.add(new Object[]{target, type, items, name});
            }
            if (built.isEmpty()) return;
            // Back on the client thread, the active cache and world are fetched again, since the
            // session may have ended while the server task ran.
            client.execute(() -> {
                WorldContainerCache c = ContainerCacheManager.getActive();
                if (c == null || client.field_1687 == null) return;
                for (Object[] o : built) recordCanonical(c, client.field_1687, dim, (class_2338) o[0], (ContainerType) o[1], (List<ItemEntry>) o[2], (String) o[3], true);
            });
        });
    }

    /**
     * Multiplayer auto-scan: gathers stale, visible containers for click-based opening. The radius
     * is capped at REACH because a real click must reach the block; e.g. a configured radius of 8
     * becomes 4.5, so r = 5. The scan stops outright once 16 positions are queued.
     */
    private static void queueNearbyForAutoOpen(class_310 client,
                                               WorldContainerCache active,
                                               ModConfig cfg) {
        var player = client.field_1724;
        String dim = client.field_1687.method_27983().method_29177().toString();
        long staleMs = cfg.containerStalenessHours * STALENESS_MS_PER_HOUR;
        class_243 playerPos = new class_243(player.method_23317(), player.method_23318(), player.method_23321());
        class_2338 origin = player.method_24515();
        double radius = Math.min(cfg.autoScanRadius, REACH);
        int r = (int) Math.ceil(radius);

        for (int dx = -r; dx <= r; dx++)
        for (int dy = -r; dy <= r; dy++)
        for (int dz = -r; dz <= r; dz++) {
            if (pendingAutoOpen.size() >= MAX_QUEUE) return;
            class_2338 pos = origin.method_10069(dx, dy, dz);
            if (class_243.method_24953(pos).method_1025(playerPos) > radius * radius) continue;
            class_2248 block = client.field_1687.method_8320(pos).method_26204();
            // Unlike the single-player batch, blocks StorageMenus treats as storage are queued
            // here as well.
            boolean modded = StorageMenus.isStorageBlock(block);
            if (!(block instanceof class_2281 || block instanceof class_2480
                    || block instanceof class_3708 || modded)) continue;
            // Staleness gate: chests and modded storage key by canonical pos, mirroring
            // recordCanonical(); other containers are their own cache key.
            class_2338 canon = (block instanceof class_2281 || modded) ? canonicalContainerPos(client.field_1687, pos) : pos;
            if (active.isWithinStalenessWindow(dim, canon, staleMs, ContainerCacheManager.stalenessUsesPlayTime())) continue;
            // The queue holds the clicked position, not the canonical key, so this check only
            // stops the same half being queued twice.
            if (pendingAutoOpen.contains(pos)) continue;          // dedupe across scan ticks
            // For double containers only queue one half, to avoid opening the same container twice.
            if (block instanceof class_2281 || modded) {
                class_2338 partner = doubleChestPartner(client.field_1687, pos);
                if (partner != null && pendingAutoOpen.contains(partner)) continue;
            }
            if (!isContainerInLOS(client, pos, radius)) continue;   // skip unseen; retried later
            pendingAutoOpen.add(pos);
        }
    }

    /**
     * Records a container the player opened by hand. Storage menus go to recordModdedOpen. A
     * generic chest handler gives rows × 9 slots (more than 3 rows counts as a double chest, e.g.
     * 6 rows is 54 slots); a shulker handler gives 27; any other handler is not recorded.
     */
    private static void recordManualOpen(class_310 client,
                                         WorldContainerCache cache, class_465<?> screen,
                                         class_2338 pos, String dim) {
        class_1703 handler = screen.method_17577();
        if (StorageMenus.isStorage(client.field_1687.method_8320(pos).method_26204(), handler)) {
            recordModdedOpen(client, cache, screen, pos, dim);
            return;
        }
        int slotCount;
        ContainerType type;
        if (handler instanceof class_1707 gch) {
            slotCount = gch.method_17388() * 9;
            type = gch.method_17388() > 3 ? ContainerType.DOUBLE_CHEST : ContainerType.CHEST;
        } else if (handler instanceof class_1733) {
            slotCount = 27; type = ContainerType.SHULKER_BOX;
        } else return;

        List<ItemEntry> items = new ArrayList<>();
        // The first slotCount handler slots are read as the container's; the player-inventory
        // slots after them are never read.
        for (int i = 0; i < slotCount; i++) {
            class_1799 stack = handler.method_7611(i).method_7677();
            if (!stack.method_7960()) addContainerStack(stack, items);
        }
        // Called on every settled tick while the screen stays open, so the cache follows live
        // edits.
        recordCanonical(cache, client.field_1687, dim, pos, type, items, customNameFromTitle(screen.method_25440()), true);
        cache.markDirty();
    }

    /**
     * Records the storage slots of a modded menu, then passes the block, menu and storage slot
     * count to StorageMenus.learnBlock.
     */
    private static void recordModdedOpen(class_310 client,
                                         WorldContainerCache cache, class_465<?> screen,
                                         class_2338 pos, String dim) {
        class_1703 handler = screen.method_17577();
        recordCanonical(cache, client.field_1687, dim, pos, ContainerType.MODDED,
                moddedItems(handler), moddedName(screen.method_25440()), true);
        StorageMenus.learnBlock(client.field_1687.method_8320(pos).method_26204(), handler,
                StorageMenus.countStorageSlots(handler));
        cache.markDirty();
    }

    private static List<ItemEntry> moddedItems(class_1703 handler) {
        List<ItemEntry> items = new ArrayList<>();
        // Walks every handler slot but keeps only those StorageMenus.isStorageSlot accepts, so
        // player-inventory slots never enter the record.
        for (int i = 0; i < handler.field_7761.size(); i++) {
            if (!StorageMenus.isStorageSlot(handler, i)) continue;
            class_1799 stack = handler.method_7611(i).method_7677();
            if (!stack.method_7960()) addContainerStack(stack, items);
        }
        return items;
    }

    // Modded titles are whatever the block is called, so any title that is not
    // a translatable key is treated as a rename.
    private static String moddedName(class_2561 title) {
        // A null title or any non-translatable title goes through customNameFromTitle; any
        // translatable title returns null, i.e. no rename.
        return title == null || !(title.method_10851() instanceof class_2588)
                ? customNameFromTitle(title) : null;
    }

    /** A screen title only counts as a custom name when it is NOT the block's
     *  translatable title key ("container.chest" and friends). */
    private static String customNameFromTitle(class_2561 title) {
        // A translatable title with a "container." key yields null; any other translatable key
        // yields its resolved text, and a literal title such as "Ores" yields "Ores". Blank text
        // also yields null.
        if (title == null) return null;
        if (title.method_10851() instanceof class_2588 ttc
                && ttc.method_11022() != null && ttc.method_11022().startsWith("container.")) return null;
        String s = title.getString();
        return s == null || s.isBlank() ? null : s;
    }

    /**
     * Null whenever no handled screen is open or the open screen was not attributed to a block.
     */
    public static class_2338 getOpenContainerPos() { return openContainerPos; }
    public static String getOpenContainerDim() { return openContainerDim; }

    /** Records the auto-opened container from the currently open handler. */
    static void readHandlerAndRecord(class_310 client,
                                     WorldContainerCache cache) {
        // Reads whatever menu the player currently has open, which the pending-read path expects
        // to be the auto-opened one.
        class_1703 handler = client.field_1724.field_7512;
        class_2338 pos = ContainerCacheManager.pendingAutoOpenPos;
        String dim = ContainerCacheManager.pendingAutoOpenDim;
        if (handler == null || pos == null || dim == null) return;
        class_2248 block = client.field_1687.method_8320(pos).method_26204();
        // If either the menu or the block is recognised as storage, the vanilla path below is
        // never taken; the record is made only when the block is a storage block and
        // StorageMenus.answers confirms the menu.
        if (StorageMenus.isStorage(handler) || StorageMenus.isStorageBlock(block)) {
            if (StorageMenus.isStorageBlock(block) && StorageMenus.answers(block, handler)) {
                class_2561 title = ContainerCacheManager.pendingAutoOpenTitle;
                recordCanonical(cache, client.field_1687, dim, pos, ContainerType.MODDED,
                        moddedItems(handler), moddedName(title), title != null);
                StorageMenus.learnBlock(block, handler, StorageMenus.countStorageSlots(handler));
            }
            return;
        }
        int slotCount;
        ContainerType type;
        if (handler instanceof class_1707 gch) {
            slotCount = gch.method_17388() * 9;
            type = gch.method_17388() > 3 ? ContainerType.DOUBLE_CHEST : ContainerType.CHEST;
        } else if (handler instanceof class_1733) {
            slotCount = 27; type = ContainerType.SHULKER_BOX;
        } else return;
        List<ItemEntry> items = new ArrayList<>();
        for (int i = 0; i < slotCount; i++) {
            class_1799 stack = handler.method_7611(i).method_7677();
            if (!stack.method_7960()) addContainerStack(stack, items);
        }
        class_2561 title = ContainerCacheManager.pendingAutoOpenTitle;
        recordCanonical(cache, client.field_1687, dim, pos, type, items,
                customNameFromTitle(title), title != null);
    }

    /** The partner half of a double chest (or modded double storage), or null if `pos` isn't part of one. */
    private static class_2338 doubleChestPartner(class_1937 world, class_2338 pos) {
        // With no world there is no partner. A non-chest block defers to StorageMenus.otherHalf; a
        // chest whose type property is field_12569 has none; otherwise the partner is the
        // neighbour in the direction method_9758 gives for the state.
        if (world == null) return null;
        class_2680 state = world.method_8320(pos);
        if (!(state.method_26204() instanceof class_2281)) return StorageMenus.otherHalf(world, pos);
        class_2745 ct = state.method_11654(class_2281.field_10770);
        if (ct == class_2745.field_12569) return null;
        return pos.method_10093(class_2281.method_9758(state));
    }

    /** Canonical position of a double container (the half with the lower packed
     *  position) — matches recordCanonical() so the staleness gate consults the right key. */
    private static class_2338 canonicalContainerPos(class_1937 world, class_2338 pos) {
        // Both halves map to the same answer: with packed values 100 and 200, asking from either
        // position returns the position that packs to 100.
        class_2338 partner = doubleChestPartner(world, pos);
        if (partner == null) return pos;
        return pos.method_10063() <= partner.method_10063() ? pos : partner;
    }

    /** Records a container snapshot under its CANONICAL position.
     *  If `pos` is half of a double container, the partner's separate snapshot is removed
     *  first so the two halves never become inconsistent. */
    private static void recordCanonical(WorldContainerCache cache, class_1937 world,
                                        String dim, class_2338 pos, ContainerType type,
                                        List<ItemEntry> items) {
        recordCanonical(cache, world, dim, pos, type, items, null, false);
    }

    private static void recordCanonical(WorldContainerCache cache, class_1937 world,
                                        String dim, class_2338 pos, ContainerType type,
                                        List<ItemEntry> items, String name, boolean nameObserved) {
        // When a partner exists, any entry stored under the non-canonical half is removed first,
        // so a double container is only ever stored under one key.
        class_2338 partner = doubleChestPartner(world, pos);
        if (partner != null) {
            class_2338 canon = pos.method_10063() <= partner.method_10063() ? pos : partner;
            class_2338 other = canon.equals(pos) ? partner : pos;
            cache.removeContainer(dim + ":" + other.method_10263() + "," + other.method_10264() + "," + other.method_10260());
            pos = canon;
        }
        ContainerSnapshot snap = new ContainerSnapshot(dim, pos, type, System.currentTimeMillis(), items);
        snap.name = name;
        // The timestamp is taken here, so the staleness window starts at the moment of recording.
        cache.recordContainer(snap, nameObserved);
    }

    private static boolean isContainerInLOS(class_310 client, class_2338 pos) {
        // Uses REACH, the reach of a real click; the auto-scan paths pass their own radius
        // instead.
        return isContainerInLOS(client, pos, REACH); 
    }

    /**
     * Casts up to seven rays from the eye and returns true as soon as one ray's first block hit is
     * pos. Points farther than (reach + 1)² are skipped; with reach 4.5 that limit is 5.5² =
     * 30.25. A ray that first hits another block, even the other half of a double chest, does not
     * count.
     */
    private static boolean isContainerInLOS(class_310 client, class_2338 pos, double reach) {
        var player = client.field_1724;
        if (player == null || client.field_1687 == null) return false;
        class_243 eye = player.method_33571();
        double reachSq = (reach + 1.0) * (reach + 1.0); // slight leniency for LOS rays
        
        // Test 7 targets: center + 6 faces (slightly inset from edges to avoid
        // raycasting exactly on the border plane).
        double x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();
        class_243[] targets = {
            class_243.method_24953(pos),
            new class_243(x + 0.5, y + 0.5, z + 0.01),  // north face
            new class_243(x + 0.5, y + 0.5, z + 0.99),  // south face
            new class_243(x + 0.01, y + 0.5, z + 0.5),  // west face
            new class_243(x + 0.99, y + 0.5, z + 0.5),  // east face
            new class_243(x + 0.5, y + 0.01, z + 0.5),  // bottom face
            new class_243(x + 0.5, y + 0.99, z + 0.5)   // top face
        };

        for (class_243 target : targets) {
            if (eye.method_1025(target) > reachSq) continue; // out of reach
            class_3965 hit = client.field_1687.method_17742(new class_3959(
                eye, target, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player
            ));
            // Rays that hit no block at all are not taken as line of sight.
            if (hit.method_17783() != class_239.class_240.field_1332) continue;
            if (hit.method_17777().equals(pos)) return true; // LOS established
        }
        return false;
    }

    private static ContainerType blockToContainerType(class_2248 block,
                                                       class_2680 state) {
        // Chests are single unless their type property says otherwise; every class not listed
        // falls back to OTHER.
        if (block instanceof class_2281) {
            class_2745 ct = state.method_11654(class_2281.field_10770);
            return ct == class_2745.field_12569
                ? ContainerType.CHEST : ContainerType.DOUBLE_CHEST;
        }
        if (block instanceof class_2480) return ContainerType.SHULKER_BOX;
        if (block instanceof class_3708) return ContainerType.BARREL;
        return ContainerType.OTHER;
    }

    private static List<ItemEntry> readInventoryItems(class_1263 inv) {
        List<ItemEntry> items = new ArrayList<>();
        // Every slot of the inventory, in slot order, one entry per non-empty stack.
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (!stack.method_7960()) addContainerStack(stack, items);
        }
        return items;
    }

    private static void addContainerStack(class_1799 stack, List<ItemEntry> out) {
        // Stacks are not merged: each gets its own entry with its shulker-content signature and
        // head profile, and any bundle contents follow it as separate entries.
        out.add(new ItemEntry(class_7923.field_41178.method_10221(stack.method_7909()).toString(),
                stack.method_7947(), stack.method_7964().getString(),
                shulkerContentSig(stack), PlayerHeadProfiles.signature(stack)));
        appendBundleContents(stack, out);
    }

    // Full-identity key (id, name, head profile), so distinct player heads stay
    // apart. Compare keys to each other only.
    private static String aggKey(String id, String name, String profile) {
        // NUL separates the three parts so the key can be split back in scanPlayerInventory; nulls
        // become empty parts, so a null name and an empty name share a key.
        return id + "\0" + (name == null ? "" : name) + "\0" + (profile == null ? "" : profile);
    }

    // For a shulker-box item: the id of its most plentiful content ("" when empty).
    // Null for any other item.
    static String shulkerContentSig(class_1799 stack) {
        // Returns null for anything that is not a shulker box, and an empty id when the box has no
        // container component or only empty stacks.
        if (!(stack.method_7909() instanceof class_1747 bi)
                || !(bi.method_7711() instanceof class_2480)) return null;
        var comp = stack.method_57824(class_9334.field_49622);
        if (comp == null) return "";
        Map<class_1792, Integer> totals = new LinkedHashMap<>();
        comp.method_57489().filter(s -> !s.method_7960())
            .forEach(s -> totals.merge(s.method_7909(), s.method_7947(), Integer::sum));
        class_1792 best = null; int bestCount = -1;
        // The strict > keeps the first item seen on a tie: 20 of A followed by 20 of B gives A.
        for (var e : totals.entrySet()) if (e.getValue() > bestCount) { best = e.getKey(); bestCount = e.getValue(); }
        return best == null ? "" : class_7923.field_41178.method_10221(best).toString();
    }

    private static void appendBundleContents(class_1799 stack, List<ItemEntry> out) {
        // Bundle contents get a null shulker signature but keep their head profile.
        var comp = stack.method_57824(class_9334.field_49650);
        if (comp == null) return;
        comp.method_59707().filter(s -> !s.method_7960()).forEach(inner ->
            out.add(new ItemEntry(class_7923.field_41178.method_10221(inner.method_7909()).toString(),
                    inner.method_7947(), inner.method_7964().getString(), null,
                    PlayerHeadProfiles.signature(inner))));
    }

    /** Set false after a LinkageError, so the glance renderer isn't retried every frame. */
    private static boolean glanceApiAvailable = true;

    /**
     * Rendering is skipped when there is nothing to show, and for good once the renderer has
     * raised a LinkageError.
     */
    private static void registerGlanceRenderer() {
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            if (!glanceApiAvailable) return;
            if (ContainerGlanceManager.isEmpty()) return;
            try {
                ContainerGlanceRenderer.render(context);
            } catch (LinkageError e) {
                glanceApiAvailable = false;
            }
        });
    }

    // ── Container ESP (Container-Highlight) ─────────────────────────────────────────
    // Draws the containers set in ContainerHighlightManager, and the reach box while it
    // flashes. A LinkageError from the renderer is swallowed so it can't crash the client.
    private static void registerHighlightRenderer() {
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register(context -> {
            // Skipped when there are no highlights and the reach box shown by showReachBox has
            // already run out.
            if (ContainerHighlightManager.isEmpty() && System.currentTimeMillis() >= ContainerEspRenderer.reachBoxEndMs) return;
            var mc = class_310.method_1551();
            if (mc.field_1687 == null) return;
            try {
                ContainerEspRenderer.render(context);
            } catch (LinkageError e) {
                // The highlight simply won't draw if this fails.
            }
        });
    }

    // ── Nearby Quick Stack / Quick Fill / Smart Empty ─────────────────────────────
    // Single player moves the items on the integrated server in one go. Multiplayer
    // opens the containers in reach one at a time, moves items through each opened
    // menu, and closes it before the next.

    private enum NearbyMode { NONE, QUICK_STACK, QUICK_FILL, SMART_EMPTY }
    /**
     * NONE means idle; any other value makes the tick handler call tickNearbyTransfer.
     * startNearbySmartEmpty sets SMART_EMPTY for both homed and unhomed runs, and nearbyHomedOnly
     * tells them apart.
     */
    private static NearbyMode nearbyMode = NearbyMode.NONE;
    // Mode passed on to the direct quick-stack / quick-fill.
    private static int nearbyActionMode = 0;
    /**
     * Canonical container keys still to visit, in order; scan and move phases reuse the same
     * queue.
     */
    private static final ArrayDeque<class_2338> nearbyQueue = new ArrayDeque<>();
    /**
     * True from the moment a container is clicked until its menu is handled or the open times out.
     */
    private static boolean nearbyWaiting = false;
    /**
     * Ticks spent waiting for the current open; at 20 a slow-server message is shown, past 40 the
     * wait is abandoned.
     */
    private static int nearbyTimeoutTicks = 0;

    // Set while a nearby-transfer click is in flight.
    public static volatile boolean suppressNearbyScreen = false;
    // One-shot: set once the opened container's handler exists, read by the tick handler.
    public static volatile boolean nearbyHandlerReady = false;
    // Deadline until which screens opened for the nearby transfer stay suppressed.
    public static volatile long nearbySuppressUntilMs = 0L;
    // A stray screen opened while the nearby transfer was waiting; closed on the next tick.
    public static volatile boolean nearbyStragglerNeedsClose = false;
    /**
     * The canonical key of the container being opened; it is used for matching, recording and
     * retries.
     */
    private static class_2338 nearbyCurrentPos = null;
    private static String nearbyCurrentDim = null;
    // The opened container still has to be closed.
    private static boolean nearbyChestNeedsClose = false;
    // The opened menu matched the target, so it is recorded when closed.
    private static boolean nearbyRecordOnClose = false;
    // Canonical position -> the block that was found in reach and gets clicked.
    private static final Map<class_2338, class_2338> nearbyOpenAt = new HashMap<>();
    // Containers already re-queued once after a straggler.
    private static final Set<class_2338> nearbyRetried = new HashSet<>();
    /**
     * Set to 5 after a straggler wait ends, pausing five ticks before the next click.
     */
    private static int nearbyOpenCooldownTicks = 0;
    private static final int NEARBY_OPEN_TIMEOUT_TICKS = 40;
    // After an unanswered or wrong open, wait this long for a late screen before giving up.
    private static int nearbyStragglerWaitTicks = 0;
    private static boolean nearbyStragglerArrived = false;
    private static final int NEARBY_STRAGGLER_MAX_TICKS = 200;   // 10 s
    /**
     * The screen shown when the transfer started, restored by closeHeadlessContainer and excluded
     * by the backstop check.
     */
    private static class_437 nearbyStartScreen = null;
    /**
     * Progress counters for the status message; both restart when the move plan replaces the scan
     * queue.
     */
    private static int nearbyPhaseTotal = 0;
    private static int nearbyPhaseDone = 0;
    /**
     * Containers that received queued clicks, in the order used; their count drives the final
     * message and the brief highlight.
     */
    private static final Set<class_2338> nearbyUsedContainers = new LinkedHashSet<>();
    // pos -> the item types it should receive (Smart Empty). No entry = no filter.
    private static Map<class_2338, Set<class_1792>> nearbySmartAssignment = new HashMap<>();

    /**
     * True during the read-only scan phase of a multiplayer smart empty; the move phase starts
     * when it turns false.
     */
    private static boolean nearbyScanning = false;
    private static boolean nearbyHomedOnly = false;

    // Held-item pick: only these inventory slots holding this item are moved.
    private record Pick(class_1792 item, Set<Integer> slots, class_2561 name) {
        boolean covers(int invSlot, class_1799 stack) {
            // Both tests must pass: the slot must be listed and still hold the pick's item, so a
            // slot refilled with something else is left alone.
            return slots.contains(invSlot) && stack.method_31574(item);
        }
    }
    /**
     * The pick of the running transfer, cleared by resetNearbyTransfer; the single-player batch
     * receives it directly instead.
     */
    private static Pick nearbyPick = null;
    private static Pick pendingPick = null;
    private static int pendingPickTicks = 0;

    // Every container in reach, kept so the move plan can be built after the scan.
    private static List<class_2338> nearbyAllContainers = new ArrayList<>();

    // Single-player quick fill asks for a player-inventory sort once a screen is open.
    private static boolean pendingSPInventorySort = false;
    private static int pendingSPSortMode = 0;
    /**
     * Hash of slots 9-35 at the last auto-sort check; a change restarts the five-tick debounce.
     */
    private static long lastInventoryHash = 0L;
    private static int inventoryAutoSortTicks = 0;
    // A sort is running on the player handler with no screen open.
    private static boolean headlessInventorySort = false;

    // Death recovery state.
    private static boolean playerWasDead = false;
    /**
     * Copies of every inventory slot taken while alive; entries are blanked as items return or as
     * the player rearranges them.
     */
    private static class_1799[] deathInventorySnapshot = null;
    private static boolean deathRecoveryActive = false;
    private static int deathRecoveryTimeoutTicks = 0;
    private static long deathSnapshotHash = 0L;
    /**
     * About 8 minutes at 20 ticks per second; after that, recovery gives up even if items are
     * still missing.
     */
    private static final int DEATH_RECOVERY_TIMEOUT = 9600;
    private static Map<class_1792, Integer> deathRecoveryCounts = Map.of();
    private static long deathRecoveryLayoutHash = 0L;
    /**
     * -1 means idle; a value of 0 or more counts down to a restore attempt.
     */
    private static int deathRestorePendingTicks = -1;
    private static int deathRestoreInFlightTicks = 0;
    /**
     * Ticks to wait after items were gained before restoring, so several pickups can land first.
     */
    private static final int DEATH_RESTORE_SETTLE = 4;
    /**
     * Ticks after a restore starts during which layout changes are taken as the restore's own
     * clicks, not player moves.
     */
    private static final int DEATH_RESTORE_IN_FLIGHT = 40;
    /**
     * Threshold for isQuickStackHome: volume² / total must reach it.
     */
    private static final double MIN_HOME_DEDICATION = 1.0;

    public static void startNearbyQuickStack(int mode) {
        // Mode 1 empties everything movable; any other mode moves only items
        // that already have a home nearby.
        class_310 mc = class_310.method_1551();
        // Mode 1 runs an unhomed smart empty (everything movable); every other mode runs a
        // homed-only quick stack; neither passes a pick.
        startNearbySmartEmpty(mc, mode != 1, null);
    }

    /** Moves the held stack (and with {@code allOfItem}, every matching stack in
        inventory slots 0-35) into its best nearby containers. The carried stack is
        put down first. */
    public static void startNearbyQuickStackHeld(class_465<?> screen, boolean allOfItem) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        class_1703 menu = screen.method_17577();
        // Copied before the put-down, so the item and name survive after the carried stack leaves
        // the cursor.
        class_1799 held = menu.method_34255().method_7972();
        if (held.method_7960()) return;

        // Put the carried stack down first; no room means nothing moves.
        int at = InventorySorter.putDownCarried(menu);
        if (at < 0) {
            InventorySorter.notifyPickNoRoom(mc);
            return;
        }

        Set<Integer> slots = new HashSet<>();
        // method_34266 gives the slot's index in its inventory, which is the numbering Pick.covers
        // and movable work with.
        slots.add(menu.field_7761.get(at).method_34266());  // the stack just came down here
        if (allOfItem) {
            class_1661 inv = mc.field_1724.method_31548();
            // Only inventory slots 0-35 are searched for more of the same item.
            for (int i = 0; i < 36; i++) if (inv.method_5438(i).method_31574(held.method_7909())) slots.add(i);
        }
        pendingPick = new Pick(held.method_7909(), slots, held.method_7964());
        // The countdown is advanced in the tick handler, which then starts an unhomed smart empty
        // with this pick.
        pendingPickTicks = 2;   // let the put-down land, then start the smart empty
    }

    public static void startNearbyQuickFill(int mode) {
        startNearbyTransfer(NearbyMode.QUICK_FILL, mode);
    }

    /** Containers within REACH and in line of sight, by canonical position;
     *  remembers which block of each was found so that one gets clicked. */
    private static List<class_2338> collectNearbyContainers(class_310 client) {
        // Clearing the map here means each collection records fresh click targets for the current
        // surroundings.
        nearbyOpenAt.clear();
        List<class_2338> out = new ArrayList<>();
        class_2338 origin = client.field_1724.method_24515();
        class_243 eye = client.field_1724.method_33571();
        // With REACH 4.5, r = 5 and the eye-distance limit is 20.25, so only block centres within
        // 4.5 blocks of the eye qualify.
        int r = (int) Math.ceil(REACH);
        double reachSq = REACH * REACH;
        for (int dx = -r; dx <= r; dx++)
        for (int dy = -r; dy <= r; dy++)
        for (int dz = -r; dz <= r; dz++) {
            class_2338 pos = origin.method_10069(dx, dy, dz);
            if (class_243.method_24953(pos).method_1025(eye) > reachSq) continue;
            class_2248 block = client.field_1687.method_8320(pos).method_26204();
            if (!isNearbyContainer(block)) continue;
            // A chest with a solid block on top can't be opened.
            if (chestOpenBlocked(client.field_1687, pos)) continue;
            if (!isContainerInLOS(client, pos)) continue;
            class_2338 canon = canonicalContainerPos(client.field_1687, pos);
            // putIfAbsent keeps the first half found as the click target and lists each canonical
            // container once.
            if (nearbyOpenAt.putIfAbsent(canon, pos) == null) out.add(canon);
        }
        return out;
    }

    /** A chest (either half of a double chest) covered by a solid block can't be opened. */
    private static boolean chestOpenBlocked(class_1937 world, class_2338 pos) {
        // Only chests are tested; every other container counts as openable here.
        if (!(world.method_8320(pos).method_26204() instanceof class_2281)) return false;
        if (coveredAbove(world, pos)) return true;
        class_2338 partner = doubleChestPartner(world, pos);
        return partner != null && coveredAbove(world, partner);
    }

    /** Is the block directly above solid? */
    private static boolean coveredAbove(class_1937 world, class_2338 pos) {
        class_2338 above = pos.method_10084();
        // Asks the state above whether it is solid at that position in this world.
        return world.method_8320(above).method_26212(world, above);
    }

    /**
     * Starts a quick fill in single player or multiplayer. Earlier transfer state is reset first.
     * Single player hands everything to batchNearbyTransferSP. Multiplayer queues the containers
     * in reach, putting first those whose cached contents share an item id with the player's
     * inventory.
     */
    private static void startNearbyTransfer(NearbyMode mode, int actionMode) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;
        nearbyMode = NearbyMode.NONE;
        nearbyQueue.clear();
        nearbyScanning = false;
        nearbyWaiting = false;
        nearbyTimeoutTicks = 0;
        nearbyRetried.clear();
        nearbyOpenCooldownTicks = 0;
        nearbyRecordOnClose = false;

        // Single player: do the whole transfer on the integrated server at once.
        if (client.method_1542() && client.method_1576() != null) {
            batchNearbyTransferSP(client, mode, actionMode, null);
            return;
        }

        String dim = client.field_1687.method_27983().method_29177().toString();
        // Ids come from every inventory slot, not only slots 9-35.
        Set<String> playerItemIds = new HashSet<>();
        for (int i = 0; i < client.field_1724.method_31548().method_5439(); i++) {
            class_1799 s = client.field_1724.method_31548().method_5438(i);
            if (!s.method_7960())
                playerItemIds.add(class_7923.field_41178.method_10221(s.method_7909()).toString());
        }

        WorldContainerCache cache = ContainerCacheManager.getActive();

        // Containers known to hold one of the player's items go first.
        List<class_2338> priority = new ArrayList<>();
        List<class_2338> fallback = new ArrayList<>();
        for (class_2338 pos : collectNearbyContainers(client)) {
            // Containers without a cache entry go to the fallback list; the lookup uses the
            // canonical key returned by collectNearbyContainers.
            ContainerSnapshot snap = cache != null ? cache.getWorldContainer(dim, pos) : null;
            boolean providesUs = snap != null && snap.items != null
                && snap.items.stream().anyMatch(e -> playerItemIds.contains(e.id()));
            if (providesUs) priority.add(pos);
            else fallback.add(pos);
        }
        nearbyQueue.addAll(priority);
        nearbyQueue.addAll(fallback);
        nearbyStartScreen = client.field_1755;
        nearbyPhaseTotal = nearbyQueue.size();
        nearbyPhaseDone = 0;
        // With nothing in reach the mode stays NONE, so the tick handler never runs a transfer;
        // the message and reach box are the only effect.
        if (nearbyQueue.isEmpty()) {
            client.field_1724.method_7353(class_2561.method_43470("[Sorted] ").method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43471("sorted.message.no_containers").method_27692(class_124.field_1080)), true);
            showReachBox(client);
            return;
        }
        // The mode is set last, so the tick handler only sees a transfer once the queue and
        // counters are ready.
        nearbyMode = mode;
        nearbyActionMode = actionMode;
        nearbyWaiting = false;
        nearbyProgress(client, nearbyMoveLabel());
    }

    /** Briefly shows the reach box so even an empty Nearby press gives feedback. */
    private static void showReachBox(class_310 client) {
        if (client.field_1724 == null) return;
        // The box is centred on the eye with radius REACH and lasts 3 seconds, during which the
        // highlight renderer keeps drawing.
        ContainerEspRenderer.reachBoxCenter = client.field_1724.method_33571();
        ContainerEspRenderer.reachBoxRadius = REACH;
        ContainerEspRenderer.reachBoxEndMs = System.currentTimeMillis() + 3000L;
    }

    /**
     * Moves the items that have a home nearby (or with {@code homedOnly=false},
     * everything movable) into the best containers in reach, spreading each item
     * over its best containers. In multiplayer the containers are read first, then
     * the move plan is built.
     */
    private static void startNearbySmartEmpty(class_310 client, boolean homedOnly, Pick pick) {
        if (client.field_1724 == null || client.field_1687 == null) return;
        nearbyMode = NearbyMode.NONE;
        nearbyPick = pick;
        nearbyQueue.clear();
        nearbyScanning = false;
        nearbySmartAssignment.clear();
        nearbyWaiting = false;
        nearbyTimeoutTicks = 0;
        nearbyRetried.clear();
        nearbyOpenCooldownTicks = 0;
        nearbyRecordOnClose = false;

        // Same single-player batch as Nearby Quick Stack, fed by the smart planner.
        if (client.method_1542() && client.method_1576() != null) {
            // homedOnly selects QUICK_STACK in the batch, which limits the plan to real homes;
            // otherwise SMART_EMPTY lets every container take items.
            batchNearbyTransferSP(client, homedOnly ? NearbyMode.QUICK_STACK : NearbyMode.SMART_EMPTY, 0, pick);
            nearbyPick = null;
            return;
        }

        String dim = client.field_1687.method_27983().method_29177().toString();
        WorldContainerCache active = ContainerCacheManager.getActive();
        List<class_2338> all = collectNearbyContainers(client);
        if (all.isEmpty()) {
            nearbyPick = null;
            client.field_1724.method_7353(class_2561.method_43470("[Sorted] ").method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43471("sorted.message.no_containers").method_27692(class_124.field_1080)), true);
            showReachBox(client);
            return;
        }
        Set<class_1792> homeItems = new HashSet<>();
        Set<String> homeMats = new HashSet<>();
        if (homedOnly) {
            // Home keys come from unprotected stacks in slots 9-35 only; if there are none,
            // nothing is started and the mode stays NONE.
            collectPlayerHomeKeys(client.field_1724.method_31548(), homeItems, homeMats);
            if (homeItems.isEmpty()) {
                client.field_1724.method_7353(class_2561.method_43470("[Sorted] ").method_27692(class_124.field_1065)
                        .method_10852(class_2561.method_43471("sorted.message.nothing_to_stack").method_27692(class_124.field_1080)), true);
                return;
            }
        }
        nearbyAllContainers = new ArrayList<>(all);
        nearbyHomedOnly = homedOnly;
        nearbyScanning = true;
        // The mode is set before the scan queue is filled; an empty queue makes the next tick
        // build the plan at once.
        nearbyMode = NearbyMode.SMART_EMPTY;
        nearbyActionMode = 0;
        nearbyWaiting = false;
        nearbyStartScreen = client.field_1755;

        // Scan phase: read only containers not seen within the last scanFreshnessSeconds (0 = read all).
        long freshMs = ConfigManager.get().scanFreshnessSeconds * 1000L;
        nearbyQueue.clear();
        for (class_2338 pos : all) {
            ContainerSnapshot snap = active != null ? active.getWorldContainer(dim, pos) : null;
            if (freshMs > 0 && active != null
                    && active.isWithinStalenessWindow(dim, pos, freshMs, ContainerCacheManager.stalenessUsesPlayTime())) continue;
            // For homed runs, a container whose cached contents cannot home any of the player's
            // items is not read; a container with no cache entry is read anyway.
            if (homedOnly && !snapshotCouldHome(snap, homeItems, homeMats)) continue;
            nearbyQueue.add(pos);
        }
        nearbyPhaseTotal = nearbyQueue.size();
        nearbyPhaseDone = 0;
        if (nearbyPhaseTotal > 0) nearbyProgress(client, class_2561.method_43471("sorted.message.reading"));
    }

    // True when no movable item is assigned to this container, so it needn't be opened.
    private static boolean nearbyNothingToMove(class_310 client, class_2338 pos) {
        // Quick fill always opens, since it pulls from the container rather than fills it.
        if (nearbyMode == NearbyMode.QUICK_FILL || client.field_1724 == null) return false;
        Set<class_1792> assigned = nearbySmartAssignment.get(pos);
        class_1661 inv = client.field_1724.method_31548();
        for (int i = 0; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            if (!movable(nearbyPick, i, s)) continue;
            // A container with no assignment entry takes anything, so any movable stack in slots
            // 0-35 means it must be opened.
            if (assigned == null || assigned.contains(s.method_7909())) return false;
        }
        return true;
    }

    /** Wait up to NEARBY_STRAGGLER_MAX_TICKS for a late screen before going on. */
    private static void awaitStraggler() {
        // The suppression deadline is 200 / 20 × 1000 + 1000 = 11,000 ms from now, a second beyond
        // the wait.
        nearbyStragglerWaitTicks = NEARBY_STRAGGLER_MAX_TICKS;
        nearbyStragglerArrived = false;
        nearbySuppressUntilMs = System.currentTimeMillis() + NEARBY_STRAGGLER_MAX_TICKS / 20L * 1000L + 1000L;
    }

    private static void nearbyProgress(class_310 client, class_2561 what) {
        if (client.field_1724 == null) return;
        // Placeholders are the action label, containers done and containers in the phase; the
        // second argument true is used for every status message in this class.
        client.field_1724.method_7353(class_2561.method_43470("[Sorted] ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43469("sorted.message.progress", what, nearbyPhaseDone, nearbyPhaseTotal)
                .method_27692(class_124.field_1080)), true);
    }

    private static void nearbyFinished(class_310 client) {
        if (client.field_1724 == null) return;
        // With a pick the result is reported as a pick message instead of the mode message.
        int n = nearbyUsedContainers.size();
        if (nearbyPick != null) {
            pickFinished(client, nearbyPick, n);
            return;
        }
        String key;
        if (nearbyMode == NearbyMode.QUICK_FILL) {
            key = n == 0 ? "sorted.message.nothing_to_fill" : "sorted.message.filled";
        } else if (nearbyHomedOnly) {
            key = n == 0 ? "sorted.message.nothing_to_stack" : "sorted.message.stacked";
        } else {
            key = n == 0 ? "sorted.message.nothing_to_move" : "sorted.message.emptied";
        }
        // The suffix is added only when n > 0, e.g. three containers filled gives
        // "sorted.message.filled.many" and none gives "sorted.message.nothing_to_fill".
        if (n > 0) key += n == 1 ? ".one" : ".many";
        client.field_1724.method_7353(class_2561.method_43470("[Sorted] ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43469(key, n).method_27692(class_124.field_1080)), true);
    }

    /** Result message of a held-item pick: nowhere to go, or how many containers took it. */
    private static void pickFinished(class_310 client, Pick pick, int containers) {
        if (client.field_1724 == null) return;
        class_2561 msg = containers == 0
            ? class_2561.method_43469("sorted.message.pick_nowhere", pick.name())
            : class_2561.method_43469(containers == 1 ? "sorted.message.pick_moved.one" : "sorted.message.pick_moved.many", pick.name(), containers);
        client.field_1724.method_7353(class_2561.method_43470("[Sorted] ").method_27692(class_124.field_1065)
                .method_10852(msg.method_27661().method_27692(class_124.field_1080)), true);
    }

    private static class_2561 nearbyMoveLabel() {
        if (nearbyMode == NearbyMode.QUICK_FILL) return class_2561.method_43471("sorted.message.filling");
        return class_2561.method_43471(nearbyHomedOnly ? "sorted.message.stacking" : "sorted.message.emptying");
    }

    /** Item/material keys of the movable main-inventory stacks (slots 9-35). */
    private static void collectPlayerHomeKeys(class_1661 inv, Set<class_1792> items, Set<String> mats) {
        // Transfer-protected stacks are skipped, so protected items never make a container look
        // like a home.
        for (int i = 9; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960() || InventorySorter.isTransferProtected(s, i)) continue;
            items.add(s.method_7909());
            mats.add(InventorySorter.getItemMaterialKey(s));
        }
    }

    /** Conservative "might have a home" test against a (possibly missing) snapshot. */
    private static boolean snapshotCouldHome(ContainerSnapshot snap, Set<class_1792> items, Set<String> mats) {
        // An unknown snapshot counts as a possible home, so the scan reads it rather than leaving
        // it out.
        if (snap == null || snap.items == null) return true;   // unknown -> assume yes
        for (ItemEntry e : snap.items) {
            // Entries whose id does not parse or resolve to a usable item are skipped.
            class_2960 id = class_2960.method_12829(e.id());
            if (id == null) continue;
            class_1792 item = class_7923.field_41178.method_17966(id).orElse(null);
            if (item == null || item == class_1802.field_8162) continue;
            if (items.contains(item)) return true;
            // A fresh stack of the cached item is used only to get its material key for
            // comparison.
            if (mats.contains(InventorySorter.getItemMaterialKey(new class_1799(item)))) return true;
        }
        return false;
    }

    /** Called once the scan queue drains: build the move plan, queue its containers
        (plus, unless homed-only, every other container), and switch to moving. */
    private static void buildMovePlanAfterScan(class_310 client) {
        // The scan phase is over; the queue and retry set are emptied because the move phase
        // visits its own list.
        nearbyScanning = false;
        nearbyQueue.clear();
        nearbySmartAssignment.clear();
        nearbyRetried.clear();
        if (client.field_1724 == null || client.field_1687 == null) return;
        String dim = client.field_1687.method_27983().method_29177().toString();
        WorldContainerCache active = ContainerCacheManager.getActive();
        List<class_2338> all = nearbyAllContainers;
        boolean homedOnly = nearbyHomedOnly;
        // Runs after the scan opens have re-recorded the containers they read, so the plan is
        // built from up-to-date cache entries.
        LinkedHashMap<class_2338, Set<class_1792>> plan =
                computeSmartAssignment(client, all, dim, active, homedOnly);
        nearbySmartAssignment = new HashMap<>(plan);
        // Planned containers come first, in plan order; unhomed runs then add every other
        // container as a place for leftovers.
        nearbyQueue.addAll(plan.keySet());
        if (!homedOnly) {
            for (class_2338 pos : all) {
                if (plan.containsKey(pos)) continue;
                nearbyQueue.add(pos);
            }
        }
        nearbyPhaseTotal = nearbyQueue.size();
        nearbyPhaseDone = 0;
    }

    /**
     * Builds a CStat per container from its cache entry, then plans with planVisits. Capacity is
     * the storage slot count for StorageMenus blocks, otherwise 54 for a double chest and 27 for
     * the rest. Each cached entry counts as one used slot; e.g. a chest with 5 entries has 22 free
     * slots.
     */
    private static LinkedHashMap<class_2338, Set<class_1792>> computeSmartAssignment(
            class_310 client, List<class_2338> containers, String dim, WorldContainerCache active, boolean homedOnly) {
        class_243 eye = client.field_1724.method_33571();
        // Per-container composition from the cache.
        List<CStat> stats = new ArrayList<>();
        Set<class_1792> present = new HashSet<>();
        for (class_2338 pos : containers) {
            CStat c = new CStat(pos);
            c.distSq = class_243.method_24953(pos).method_1025(eye);
            ContainerSnapshot snap = active != null ? active.getWorldContainer(dim, pos) : null;
            class_2680 state = client.field_1687.method_8320(pos);
            int size = StorageMenus.isStorageBlock(state.method_26204())
                    ? Math.max(StorageMenus.storageSlots(state.method_26204()), 1)
                    : containerTypeSlots(snap != null ? snap.type : blockToContainerType(state.method_26204(), state));
            int used = 0;
            if (snap != null && snap.items != null) {
                for (ItemEntry e : snap.items) {
                    class_2960 id = class_2960.method_12829(e.id());
                    if (id == null) continue;
                    class_1792 item = class_7923.field_41178.method_17966(id).orElse(null);
                    if (item == null || item == class_1802.field_8162) continue;
                    addToStat(c, item, e.count(), new class_1799(item));
                    // For homed runs, only player items present in at least one container are
                    // planned.
                    present.add(item);
                    used++;
                }
            }
            c.freeSlots = Math.max(0, size - used);
            stats.add(c);
        }
        // Items to place with their per-item sub-category.
        Map<class_1792, Integer> qty = new LinkedHashMap<>();
        Map<class_1792, String> subs = new LinkedHashMap<>();
        collectPlayerItems(client.field_1724.method_31548(), homedOnly ? present : null, nearbyPick, qty, subs);
        return planVisits(stats, qty, subs, homedOnly);
    }

    /**
     * Each slot is copied, so later inventory changes cannot alter the snapshot.
     */
    private static class_1799[] snapshotInventory(class_746 player) {
        class_1661 inv = player.method_31548();
        int size = inv.method_5439();
        class_1799[] snap = new class_1799[size];
        for (int i = 0; i < size; i++) snap[i] = inv.method_5438(i).method_7972();
        return snap;
    }

    /** Starts moving stacks back to their pre-death slots; false if no fitting screen is available. */
    private static boolean triggerDeathRestore(class_310 client) {
        if (client.field_1724 == null || deathInventorySnapshot == null) return false;
        // An open handled screen carries the restore clicks through its handler; with no screen
        // the player's own handler is used in headless mode; any other screen returns false so the
        // caller retries.
        if (client.field_1755 instanceof class_465<?> hs) {
            InventorySorter.restoreFromDeathSnapshot(hs.method_17577(), deathInventorySnapshot);
            return true;
        }
        if (client.field_1755 == null) {
            InventorySorter.restoreFromDeathSnapshot(client.field_1724.field_7498, deathInventorySnapshot);
            headlessInventorySort = true;
            return true;
        }
        return false;
    }

    /**
     * Runs every tick while recovery is active. Gained items arm a restore after a settle delay;
     * the same items in a new layout are taken as the player's own rearranging and re-anchor the
     * snapshot. Trace: a gain on tick t sets 4; ticks t to t+3 count down to 0; on t+4 the
     * post-decrement leaves -1 and the restore runs, after which the countdown is idle until the
     * next gain.
     */
    private static void tickDeathRecovery(class_310 client) {
        // Recovery ends after DEATH_RECOVERY_TIMEOUT ticks whether or not the items came back.
        if (++deathRecoveryTimeoutTicks > DEATH_RECOVERY_TIMEOUT) {
            endDeathRecovery();
            return;
        }
        if (deathRestoreInFlightTicks > 0) deathRestoreInFlightTicks--;
        Map<class_1792, Integer> counts = countInventoryItems(client.field_1724);
        long layout = computeFullInventoryHash(client.field_1724);
        if (!counts.equals(deathRecoveryCounts)) {
            // Items gained (picked up): restore once things settle.
            boolean gained = false;
            for (Map.Entry<class_1792, Integer> e : counts.entrySet()) {
                // Only an increase counts as a gain; counts that only fell (items dropped or used)
                // update the baseline without a restore.
                if (e.getValue() > deathRecoveryCounts.getOrDefault(e.getKey(), 0)) {
                    gained = true;
                    break;
                }
            }
            deathRecoveryCounts = counts;
            deathRecoveryLayoutHash = layout;
            if (gained) deathRestorePendingTicks = DEATH_RESTORE_SETTLE;
        } else if (layout != deathRecoveryLayoutHash) {
            // Same items, new layout: the player rearranged them, so follow their layout.
            deathRecoveryLayoutHash = layout;
            // A layout change while a restore is in flight or clicks are queued is not taken as a
            // player move.
            if (deathRestoreInFlightTicks == 0 && SortQueue.isEmpty()) {
                reanchorSnapshot(client.field_1724);
                deathRestorePendingTicks = -1;
            }
        }
        if (deathRestorePendingTicks < 0) return;
        if (deathRestorePendingTicks-- > 0) return;
        // A busy sort queue or an active nearby transfer sets the countdown to 0, so the attempt
        // repeats next tick.
        if (SortQueue.isEmpty() && nearbyMode == NearbyMode.NONE) {
            if (hasMisplacedStack(client.field_1724)) {
                if (!triggerDeathRestore(client)) {
                    // No suitable screen: try again next tick.
                    deathRestorePendingTicks = 0;
                    return;
                }
                deathRestoreInFlightTicks = DEATH_RESTORE_IN_FLIGHT;
            }
            // Runs whether or not a restore was started, so entries whose items are already held
            // are retired right away.
            retireRestoredEntries(client.field_1724);
            return;
        }
        deathRestorePendingTicks = 0;
    }

    /** Clears snapshot entries whose item is back; ends recovery when none are missing. */
    private static void retireRestoredEntries(class_746 player) {
        // Counts stacks, not items, per item type; each snapshot slot of that type uses up one
        // stack, in slot order. E.g. three snapshot slots of an item with two such stacks held:
        // the first two entries are retired, the third keeps recovery going.
        class_1799[] snap = deathInventorySnapshot;
        if (snap == null) return;
        class_1661 inv = player.method_31548();
        int size = inv.method_5439();
        Map<class_1792, Integer> held = new HashMap<>();
        for (int i = 0; i < size; i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960()) held.merge(s.method_7909(), 1, Integer::sum);
        }
        boolean stillMissing = false;
        for (int i = 0; i < snap.length; i++) {
            class_1799 s = snap[i];
            if (s == null || s.method_7960()) continue;
            int have = held.getOrDefault(s.method_7909(), 0);
            if (have > 0) {
                // The slot is blanked rather than set to null, so later checks treat it like an
                // empty entry.
                snap[i] = class_1799.field_8037;
                held.put(s.method_7909(), have - 1);
            } else {
                stillMissing = true;
            }
        }
        if (!stillMissing) endDeathRecovery();
    }

    private static void endDeathRecovery() {
        // Also resets deathSnapshotHash, so the next alive tick retakes the snapshot from the
        // current inventory.
        deathRecoveryActive = false;
        deathInventorySnapshot = null;
        deathSnapshotHash = 0L;
        deathRecoveryCounts = Map.of();
        deathRecoveryLayoutHash = 0L;
        deathRestorePendingTicks = -1;
        deathRestoreInFlightTicks = 0;
    }

    private static Map<class_1792, Integer> countInventoryItems(class_746 player) {
        // Total item count per type across every slot; tickDeathRecovery compares these maps to
        // detect gains.
        Map<class_1792, Integer> counts = new HashMap<>();
        class_1661 inv = player.method_31548();
        int size = inv.method_5439();
        for (int i = 0; i < size; i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960()) counts.merge(s.method_7909(), s.method_7947(), Integer::sum);
        }
        return counts;
    }

    /** Is some snapshot item sitting in another slot that the snapshot doesn't give it? */
    private static boolean hasMisplacedStack(class_746 player) {
        class_1799[] snap = deathInventorySnapshot;
        if (snap == null) return false;
        class_1661 inv = player.method_31548();
        int size = inv.method_5439();
        // A slot counts only if it misses its item while another slot holds that item and the
        // snapshot does not reserve that slot for it; items already in a reserved slot for that
        // type don't count.
        for (int i = 0; i < snap.length && i < size; i++) {
            class_1799 want = snap[i];
            if (want == null || want.method_7960() || inv.method_5438(i).method_7909() == want.method_7909()) continue;
            for (int j = 0; j < size; j++) {
                if (j != i && inv.method_5438(j).method_7909() == want.method_7909()
                        && (j >= snap.length || snap[j] == null || snap[j].method_7909() != want.method_7909())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Drops snapshot entries whose slot now holds a different item; ends recovery when none are left. */
    private static void reanchorSnapshot(class_746 player) {
        // Entries whose slot now holds a different non-empty item are dropped; empty slots keep
        // their entry, since they may still be refilled.
        class_1799[] snap = deathInventorySnapshot;
        if (snap == null) return;
        class_1661 inv = player.method_31548();
        int size = inv.method_5439();
        boolean anyLeft = false;
        for (int i = 0; i < snap.length && i < size; i++) {
            class_1799 want = snap[i];
            if (want == null || want.method_7960()) continue;
            class_1799 now = inv.method_5438(i);
            if (!now.method_7960() && now.method_7909() != want.method_7909()) {
                snap[i] = class_1799.field_8037;
            } else {
                anyLeft = true;
            }
        }
        if (!anyLeft) endDeathRecovery();
    }

    private static long computeFullInventoryHash(class_746 player) {
        // A base-31 rolling hash over every slot's raw item id + 1 and count; empty slots add 0
        // twice, and the +1 keeps raw id 0 apart from empty.
        long h = 1L;
        int size = player.method_31548().method_5439();
        for (int i = 0; i < size; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            h = h * 31L + (s.method_7960() ? 0 : class_7923.field_41178.method_10206(s.method_7909()) + 1);
            h = h * 31L + (s.method_7960() ? 0 : s.method_7947());
        }
        return h;
    }

    private static boolean inventoryIsEmpty(class_746 player) {
        int size = player.method_31548().method_5439();
        for (int i = 0; i < size; i++) {
            if (!player.method_31548().method_5438(i).method_7960()) return false;
        }
        return true;
    }

    /** Hash of the main inventory (slots 9-35) only. */
    private static long computeInventoryHash(class_746 player) {
        // Same scheme restricted to slots 9-35, so changes elsewhere never trigger the auto-sort
        // debounce.
        long h = 1L;
        for (int i = 9; i < 36; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            h = h * 31L + (s.method_7960() ? 0 : class_7923.field_41178.method_10206(s.method_7909()) + 1);
            h = h * 31L + (s.method_7960() ? 0 : s.method_7947());
        }
        return h;
    }

    static boolean isCacheableContainer(class_2248 block) {
        // The three vanilla container classes that the cache records from block entities.
        return block instanceof class_2281 || block instanceof class_2480 || block instanceof class_3708;
    }

    /** Is the tracked position still the kind of container it was recorded as? */
    private static boolean stillContainer(class_1937 world, ContainerSnapshot snap) {
        class_2248 block = world.method_8320(snap.pos()).method_26204();
        // Modded entries stay only while the block is still of class class_2343 and
        // StorageMenus.acceptable accepts its registry id.
        if (snap.type == ContainerType.MODDED) {
            return block instanceof class_2343
                    && StorageMenus.acceptable(String.valueOf(class_7923.field_41175.method_10221(block)));
        }
        return isCacheableContainer(block);
    }

    private static boolean isNearbyContainer(class_2248 block) {
        if (isCacheableContainer(block)) return true;
        if (StorageMenus.isStorageBlock(block)) return true;
        // Ender chests take part in nearby transfers unless the config skips them; they are never
        // cached.
        if (block instanceof class_2336) return !ConfigManager.get().skipEnderChestBlocks;
        return false;
    }

    private static int containerTypeSlots(ContainerType type) {
        switch (type) {
            case DOUBLE_CHEST:
                // Only double chests report 54 slots; every other type, modded ones included, is
                // taken as 27.
                return 54;
            default:
                return 27;
        }
    }

    /** Single player: runs the whole nearby transfer on the server thread, then
        records the changed containers on the client thread. */
    private static void batchNearbyTransferSP(class_310 client, NearbyMode mode, int actionMode, Pick pick) {
        class_2338 origin = client.field_1724.method_24515();
        class_243 eyePos = client.field_1724.method_33571();
        int r = (int) Math.ceil(REACH);
        double reachSq = REACH * REACH;
        String dim = client.field_1687.method_27983().method_29177().toString();
        class_5321<class_1937> worldKey = client.field_1687.method_27983();
        List<class_2338> targets = new ArrayList<>();
        Set<class_2338> seen = new HashSet<>();
        for (int dx = -r; dx <= r; dx++)
        for (int dy = -r; dy <= r; dy++)
        for (int dz = -r; dz <= r; dz++) {
            class_2338 pos = origin.method_10069(dx, dy, dz);
            if (class_243.method_24953(pos).method_1025(eyePos) > reachSq) continue;
            class_2248 block = client.field_1687.method_8320(pos).method_26204();
            if (!isNearbyContainer(block)) continue;
            class_2338 canon = canonicalContainerPos(client.field_1687, pos);
            if (seen.add(canon)) targets.add(canon);
        }
        if (targets.isEmpty()) {
            client.field_1724.method_7353(class_2561.method_43470("[Sorted] ").method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43471("sorted.message.no_containers").method_27692(class_124.field_1080)), true);
            showReachBox(client);
            return;
        }
        // The item set comes from the client's inventory copy and is used by spFill to choose what
        // to pull.
        Set<class_1792> playerItemSet = new HashSet<>();
        for (int i = 0; i < client.field_1724.method_31548().method_5439(); i++) {
            class_1799 s = client.field_1724.method_31548().method_5438(i);
            if (!s.method_7960()) playerItemSet.add(s.method_7909());
        }
        client.method_1576().execute(() -> {
            class_3218 sw = client.method_1576().method_3847(worldKey);
            if (sw == null) return;
            // The server-side player is looked up by the client player's UUID; if it is missing,
            // nothing moves.
            class_3222 serverPlayer = client.method_1576().method_3760().method_14602(client.field_1724.method_5667());
            if (serverPlayer == null) return;
            class_1661 playerInv = serverPlayer.method_31548();
            boolean playerChanged = false;
            List<Object[]> snapshots = new ArrayList<>();
            Map<class_2338, MenuStorageView> views = new HashMap<>();
            // The finally block closes every modded menu opened for this batch, even if a move
            // throws.
            try {
                List<class_2338> visitPos;
                List<Set<class_1792>> visitMove;
                if (mode != NearbyMode.SMART_EMPTY && mode != NearbyMode.QUICK_STACK) {
                    visitPos = targets;
                    visitMove = null;
                } else {
                    boolean homedOnly = mode == NearbyMode.QUICK_STACK;
                    LinkedHashMap<class_2338, Set<class_1792>> plan = spBuildSmartAssignment(sw, serverPlayer, targets,
                            playerInv, homedOnly, pick, views);
                    visitPos = new ArrayList<>();
                    visitMove = new ArrayList<>();
                    for (Map.Entry<class_2338, Set<class_1792>> e : plan.entrySet()) {
                        visitPos.add(e.getKey());
                        visitMove.add(e.getValue());
                    }
                    // For smart empty, containers outside the plan are visited last with a null
                    // set, which lets them take any movable item.
                    if (!homedOnly) {
                        for (class_2338 pos : targets) {
                            if (plan.containsKey(pos)) continue;
                            visitPos.add(pos);
                            visitMove.add(null);
                        }
                    }
                }
                for (int vi = 0; vi < visitPos.size(); vi++) {
                    class_2338 pos = visitPos.get(vi);
                    class_2680 state = sw.method_8320(pos);
                    class_2248 block = state.method_26204();
                    class_1263 containerInv = spContainerAt(sw, serverPlayer, pos, views);
                    if (containerInv == null) continue;
                    boolean changed;
                    if (mode != NearbyMode.SMART_EMPTY && mode != NearbyMode.QUICK_STACK) {
                        changed = spFill(containerInv, playerInv, playerItemSet);
                    } else {
                        changed = spSmartMove(playerInv, containerInv, visitMove.get(vi), pick);
                    }
                    // Unchanged containers are neither marked dirty nor recorded, and they do not
                    // count toward the pick's container total.
                    if (!changed) continue;
                    playerChanged = true;
                    containerInv.method_5431();
                    class_2338 snapPos = pos;
                    ContainerType snapType = containerInv instanceof MenuStorageView ? ContainerType.MODDED
                            : blockToContainerType(block, state);
                    List<ItemEntry> snapItems = readInventoryItems(containerInv);
                    // A double chest is recorded as both halves under its canonical position.
                    if (block instanceof class_2281 && snapType == ContainerType.DOUBLE_CHEST) {
                        snapPos = canonicalContainerPos(sw, pos);
                        class_2338 partner = doubleChestPartner(sw, snapPos);
                        List<ItemEntry> combined = new ArrayList<>();
                        if (sw.method_8321(snapPos) instanceof class_1263 ci) combined.addAll(readInventoryItems(ci));
                        if (partner != null && sw.method_8321(partner) instanceof class_1263 pi) {
                            combined.addAll(readInventoryItems(pi));
                        }
                        snapItems = combined;
                    }
                    // The fourth element says whether the container may be cached; ender chests
                    // and OTHER types are moved into but not recorded.
                    snapshots.add(new Object[]{snapPos, snapType, snapItems,
                            isCacheableContainer(block) || snapType == ContainerType.MODDED});
                }
            } finally {
                for (MenuStorageView v : views.values()) v.close(serverPlayer);
            }
            if (playerChanged) {
                // The player inventory is marked dirty and method_34252 is called on the player's
                // handler once, after all containers are done.
                playerInv.method_5431();
                serverPlayer.field_7498.method_34252();
            }
            // Quick fill asks for a follow-up inventory sort only if the player has sorted before,
            // reusing the last mode.
            boolean doSort = mode == NearbyMode.QUICK_FILL && InventorySorter.playerInventoryEverSorted;
            int sortMode = InventorySorter.lastPlayerSortMode;
            client.execute(() -> {
                WorldContainerCache cache = ContainerCacheManager.getActive();
                if (cache != null && client.field_1687 != null) {
                    boolean recorded = false;
                    for (Object[] snap : snapshots) {
                        if (!(Boolean) snap[3]) continue;
                        recordCanonical(cache, client.field_1687, dim, (class_2338) snap[0], (ContainerType) snap[1],
                                (List<ItemEntry>) snap[2]);
                        recorded = true;
                    }
                    if (recorded) cache.markDirty();
                }
                if (!snapshots.isEmpty() && ConfigManager.get().highlightUsedContainers) {
                    Set<class_2338> used = new HashSet<>();
                    // Highlights use the recorded positions, so a double chest is highlighted at
                    // its canonical half.
                    for (Object[] snap : snapshots) used.add((class_2338) snap[0]);
                    ContainerHighlightManager.setBrief(used);
                }
                if (pick != null) pickFinished(client, pick, snapshots.size());
                if (doSort) {
                    pendingSPInventorySort = true;
                    pendingSPSortMode = sortMode;
                }
            });
        });
    }

    /** Server-side inventory of the container at pos (ender chest, modded view, whole double chest). */
    private static class_1263 spContainerAt(class_3218 sw, class_3222 serverPlayer, class_2338 pos,
                                            Map<class_2338, MenuStorageView> views) {
        class_2680 state = sw.method_8320(pos);
        // An ender chest always maps to the server player's method_7274 inventory, whatever
        // position it sits at.
        if (state.method_26204() instanceof class_2336) return serverPlayer.method_7274();
        if (StorageMenus.isStorageBlock(state.method_26204())) return moddedView(sw, serverPlayer, pos, views);
        // For a chest, method_17458 is asked for the inventory with its last argument true; for a
        // double chest this covers both halves.
        if (state.method_26204() instanceof class_2281 chest) return class_2281.method_17458(chest, state, sw, pos, true);
        return sw.method_8321(pos) instanceof class_1263 inv ? inv : null;
    }

    /** Opens a modded storage menu server-side and wraps it as an inventory (cached per pos). */
    private static MenuStorageView moddedView(class_3218 sw, class_3222 serverPlayer, class_2338 pos,
                                              Map<class_2338, MenuStorageView> views) {
        // One view per position and batch, so a modded menu is opened only once even when visited
        // again.
        MenuStorageView known = views.get(pos);
        if (known != null) return known;
        // The provider comes from the block state, falling back to the block entity.
        class_3908 provider = sw.method_8320(pos).method_26196(sw, pos);
        if (provider == null && sw.method_8321(pos) instanceof class_3908 be) provider = be;
        if (provider == null) return null;
        class_1703 menu;
        try {
            // Menus are created with sync id 0 straight on the server; a RuntimeException from the
            // mod's code is treated as unreadable.
            menu = provider.createMenu(0, serverPlayer.method_31548(), serverPlayer);
        } catch (RuntimeException e) {
            return null;
        }
        if (menu == null) return null;
        if (!StorageMenus.isStorage(sw.method_8320(pos).method_26204(), menu)) {
            // A menu StorageMenus does not accept for this block is closed at once, not wrapped.
            menu.method_7595(serverPlayer);
            return null;
        }
        MenuStorageView view = new MenuStorageView(menu);
        views.put(pos, view);
        return view;
    }

    /** Quick Fill: pulls container stacks of items the player has into the player inventory. */
    private static boolean spFill(class_1263 containerInv, class_1661 playerInv, Set<class_1792> playerItemSet) {
        boolean moved = false;
        for (int ci = 0; ci < containerInv.method_5439(); ci++) {
            class_1799 stack = containerInv.method_5438(ci);
            if (stack.method_7960() || !playerItemSet.contains(stack.method_7909())) continue;
            int before = stack.method_7947();
            // Each matching container stack is offered first to slots 9-35, then to 0-8, and the
            // container slot is set to the remainder. E.g. 40 items with room for 30 in slots 9-35
            // and 10 in 0-8 empties the container slot.
            class_1799 remaining = spInsert(playerInv, stack.method_7972(), 9, 36);
            if (!remaining.method_7960()) remaining = spInsert(playerInv, remaining, 0, 9);
            if (remaining.method_7947() != before) {
                containerInv.method_5447(ci, remaining.method_7960() ? class_1799.field_8037 : remaining);
                moved = true;
            }
        }
        return moved;
    }

    /**
     * Server-side counterpart of computeSmartAssignment that reads live inventories. Real free
     * slots are counted per container; an unreadable container is assumed to have 27 free slots
     * and no items.
     */
    private static LinkedHashMap<class_2338, Set<class_1792>> spBuildSmartAssignment(class_3218 sw,
            class_3222 serverPlayer, List<class_2338> targets, class_1661 playerInv, boolean homedOnly, Pick pick,
            Map<class_2338, MenuStorageView> views) {
        class_243 eye = serverPlayer.method_33571();
        List<CStat> stats = new ArrayList<>();
        Set<class_1792> present = new HashSet<>();
        for (class_2338 pos : targets) {
            class_1263 inv = spContainerAt(sw, serverPlayer, pos, views);
            CStat c = new CStat(pos);
            c.distSq = class_243.method_24953(pos).method_1025(eye);
            if (inv == null) {
                c.freeSlots = 27;
                stats.add(c);
                continue;
            }
            for (int i = 0; i < inv.method_5439(); i++) {
                class_1799 s = inv.method_5438(i);
                if (s.method_7960()) {
                    c.freeSlots++;
                } else {
                    addToStat(c, s.method_7909(), s.method_7947(), s);
                    present.add(s.method_7909());
                }
            }
            stats.add(c);
        }
        Map<class_1792, Integer> qty = new LinkedHashMap<>();
        Map<class_1792, String> subs = new LinkedHashMap<>();
        collectPlayerItems(playerInv, homedOnly ? present : null, pick, qty, subs);
        return planVisits(stats, qty, subs, homedOnly);
    }

    /**
     * Planning stats for one container. planVisits and consume update them as items are assigned,
     * so later decisions see the space already used.
     */
    private static final class CStat {
        final class_2338 pos;
        final Map<class_1792, Integer> itemCount = new HashMap<>();   // per exact item
        final Map<class_1792, Integer> itemSlots = new HashMap<>();   // stack slots held per exact item
        final Map<String, Integer> matCount = new HashMap<>();        // per material key
        final Map<String, Integer> subVol = new HashMap<>();          // per sub-category
        int totalCount = 0, freeSlots = 0;
        double distSq = 0;
        CStat(class_2338 pos) { this.pos = pos; }
    }

    /**
     * The probe stack is only used to look up the material key and sub-category that the counts
     * are filed under.
     */
    private static void addToStat(CStat c, class_1792 item, int count, class_1799 probe) {
        c.itemCount.merge(item, count, Integer::sum);
        c.itemSlots.merge(item, 1, Integer::sum);
        c.matCount.merge(InventorySorter.getItemMaterialKey(probe), count, Integer::sum);
        c.subVol.merge(InventorySorter.getItemSubCategory(probe), count, Integer::sum);
        c.totalCount += count;
    }

    /** Whether a stack moves: with a pick, only the pick's slots; otherwise
        unprotected main-inventory stacks (slots 9-35). */
    private static boolean movable(Pick pick, int invSlot, class_1799 s) {
        if (s.method_7960()) return false;
        // With a pick, the pick alone decides, even for slots outside 9-35; without one, slots
        // 9-35 that are not transfer-protected move.
        if (pick != null) return pick.covers(invSlot, s);
        return invSlot >= 9 && invSlot < 36 && !InventorySorter.isTransferProtected(s, invSlot);
    }

    /** Items the player will actually MOVE, with a sub-category attached for volume. */
    private static void collectPlayerItems(class_1661 inv, Set<class_1792> homed, Pick pick,
                                           Map<class_1792, Integer> qty, Map<class_1792, String> subs) {
        // Quantities are summed per item; the sub-category comes from the first stack seen of that
        // item.
        for (int i = 0; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            if (!movable(pick, i, s)) continue;
            if (homed != null && !homed.contains(s.method_7909())) continue;
            qty.merge(s.method_7909(), s.method_7947(), Integer::sum);
            subs.putIfAbsent(s.method_7909(), InventorySorter.getItemSubCategory(s));
        }
    }

    /**
     * Plans which items go to which containers: items whose best container scores
     * highest are placed first, each spread over its best-ranked containers until
     * all of it fits.
     */
    private static LinkedHashMap<class_2338, Set<class_1792>> planVisits(List<CStat> stats,
                                                                        Map<class_1792, Integer> playerQty,
                                                                        Map<class_1792, String> playerSub,
                                                                        boolean homedOnly) {
        // Hierarchical score key: {tier, dedication, mixedness, freeSlots, -distSq};
        // compareKeys sorts larger = better, so -distSq makes nearer containers win ties.
        List<class_1792> items = new ArrayList<>(playerQty.keySet());
        // Phase one: each item's best key over the containers it may use; an item with none gets
        // tier -1 so it sorts last and plans nothing.
        Map<class_1792, double[]> bestKey = new HashMap<>();
        for (class_1792 item : items) {
            String mat = InventorySorter.getItemMaterialKey(new class_1799(item));
            String sub = playerSub.get(item);
            double[] best = null;
            for (CStat c : stats) {
                if (homedOnly && !isQuickStackHome(item, mat, sub, c)) continue;   // hard gate: homes only
                double[] k = scoreKey(item, mat, sub, c);
                if (best == null || compareKeys(k, best) > 0) best = k;
            }
            bestKey.put(item, best != null ? best : new double[]{-1, 0, 0, 0, 0});
        }
        // Descending order, so the items with the strongest home claim their space first.
        items.sort((a, b) -> compareKeys(bestKey.get(b), bestKey.get(a)));

        LinkedHashMap<class_2338, Set<class_1792>> plan = new LinkedHashMap<>();
        for (class_1792 item : items) {
            int qty = playerQty.getOrDefault(item, 0);
            if (qty <= 0) continue;
            String mat = InventorySorter.getItemMaterialKey(new class_1799(item));
            String sub = playerSub.get(item);
            // Phase two: each item is spread over its containers, ranked best first, until its
            // quantity runs out or no capacity is left; any remainder is simply not planned.
            int maxStack = maxStackOf(item);
            List<CStat> ranked = new ArrayList<>();
            for (CStat c : stats) {
                if (homedOnly && !isQuickStackHome(item, mat, sub, c)) continue;
                ranked.add(c);
            }
            // Containers are re-ranked per item after earlier items consumed space, so free slots
            // and volumes reflect what is already assigned.
            ranked.sort((x, y) -> compareKeys(scoreKey(item, mat, sub, y), scoreKey(item, mat, sub, x)));
            for (CStat c : ranked) {
                if (qty <= 0) break;
                int cap = capacityFor(c, item, maxStack);
                if (cap <= 0) continue;
                int take = Math.min(qty, cap);
                consume(c, item, mat, sub, take, maxStack);
                // Every container that takes part of an item gets the item in its set, and the map
                // keeps containers in first-assigned order.
                plan.computeIfAbsent(c.pos, k -> new HashSet<>()).add(item);
                qty -= take;
            }
        }
        return plan;
    }

    private static boolean isQuickStackHome(class_1792 item, String mat, String sub, CStat c) {
        // Only tier 2 and 3 homes count; an empty container is never a home. Example: 64 of an
        // item out of 264 in total gives 64 × 64 / 264 ≈ 15.5, a home; 1 out of 101 gives ≈
        // 0.0099, not one.
        if (tierFor(item, mat, sub, c) < 2) return false;   // only item or material homes
        if (c.totalCount <= 0) return false;
        double itemVol = c.itemCount.getOrDefault(item, 0);
        double matVol = c.matCount.getOrDefault(mat, 0);
        double itemDed = itemVol * itemVol / c.totalCount;   // volume * share
        double matDed = matVol * matVol / c.totalCount;
        return Math.max(itemDed, matDed) >= MIN_HOME_DEDICATION;
    }

    /** 3 = exact-item home, 2 = material home, 1 = sub-category home, 0 = unrelated. */
    private static int tierFor(class_1792 item, String mat, String sub, CStat c) {
        // Tiers are tried from strongest to weakest, so the first match decides.
        if (c.itemCount.getOrDefault(item, 0) > 0) return 3;
        if (c.matCount.getOrDefault(mat, 0) > 0) return 2;
        if (c.subVol.getOrDefault(sub, 0) > 0) return 1;
        return 0;
    }

    /** {tier, dedication, mixedness, freeSlots, -distSq} for one item↔container, larger = better. */
    private static double[] scoreKey(class_1792 item, String mat, String sub, CStat c) {
        int tier = tierFor(item, mat, sub, c);
        int volume = switch (tier) {
            case 3 -> c.itemCount.getOrDefault(item, 0);
            case 2 -> c.matCount.getOrDefault(mat, 0);
            case 1 -> c.subVol.getOrDefault(sub, 0);
            default -> 0;
        };
        // Example: tier 3 with 64 of the item out of 128 total gives purity 0.5 and dedication 32.
        double purity = c.totalCount > 0 ? (double) volume / c.totalCount : 0;
        double dedication = tier >= 2 ? volume * purity : 0;   // only real homes dedicate
        // Among sub-category-only homes, a lower share ranks higher, since a larger negative value
        // loses the comparison.
        double mixedness = tier == 1 ? -purity : 0;
        return new double[] { tier, dedication, mixedness, c.freeSlots, -c.distSq };
    }

    private static int compareKeys(double[] a, double[] b) {
        // Lexicographic: the first differing component decides, and identical keys compare as
        // equal.
        for (int i = 0; i < a.length; i++) { int c = Double.compare(a[i], b[i]); if (c != 0) return c; }
        return 0;
    }

    /**
     * The maximum stack size of a fresh stack of the item.
     */
    private static int maxStackOf(class_1792 item) { return new class_1799(item).method_7914(); }

    /** How many of `item` container `c` can hold: room in its existing stacks plus
     *  one max stack per free slot. */
    private static int capacityFor(CStat c, class_1792 item, int maxStack) {
        // Example: 2 slots holding 100 items with a maximum of 64 give 28 of room; with 3 free
        // slots the capacity is 28 + 192 = 220.
        int partial = Math.max(0, c.itemSlots.getOrDefault(item, 0) * maxStack - c.itemCount.getOrDefault(item, 0));
        return partial + c.freeSlots * maxStack;
    }

    /** Commit `take` items of `item` into container `c`, slot-accurately. */
    private static void consume(CStat c, class_1792 item, String mat, String sub, int take, int maxStack) {
        int partial = Math.max(0, c.itemSlots.getOrDefault(item, 0) * maxStack - c.itemCount.getOrDefault(item, 0));
        // Slots needed beyond the room in existing stacks, rounded up: take 50 with 28 partial
        // gives (22 + 63) / 64 = 1 new slot; a take that fits in existing room gives 0.
        int newSlots = Math.max(0, (take - partial + maxStack - 1) / maxStack);
        c.freeSlots = Math.max(0, c.freeSlots - newSlots);
        c.itemCount.merge(item, take, Integer::sum);
        c.itemSlots.merge(item, newSlots, Integer::sum);
        c.matCount.merge(mat, take, Integer::sum);
        // The sub-category is only counted when known, since player items carry one but others may
        // not.
        if (sub != null) c.subVol.merge(sub, take, Integer::sum);
        c.totalCount += take;
    }

    /** Moves the movable (and, if given, assigned) player stacks into the container; true if any item moved. */
    private static boolean spSmartMove(class_1661 playerInv, class_1263 containerInv, Set<class_1792> toMove, Pick pick) {
        boolean moved = false;
        for (int pi = 0; pi < 36; pi++) {
            class_1799 stack = playerInv.method_5438(pi);
            // A null set moves every movable stack; a non-null set moves only its items.
            if (!movable(pick, pi, stack) || (toMove != null && !toMove.contains(stack.method_7909()))) continue;
            int before = stack.method_7947();
            // A copy is inserted, and the player slot is set to the remainder only if something
            // moved.
            class_1799 remaining = spInsert(containerInv, stack.method_7972(), 0, containerInv.method_5439());
            if (remaining.method_7947() != before) {
                playerInv.method_5447(pi, remaining.method_7960() ? class_1799.field_8037 : remaining);
                moved = true;
            }
        }
        return moved;
    }

    /** Inserts into slots [start, end): first tops up matching stacks, then uses empty slots. Returns the rest. */
    private static class_1799 spInsert(class_1263 inv, class_1799 stack, int start, int end) {
        // Pass one tops up stacks for which method_31577 accepts the offered stack, writing each
        // changed stack back with method_5447.
        for (int i = start; i < end && !stack.method_7960(); i++) {
            class_1799 existing = inv.method_5438(i);
            if (existing.method_7960() || !class_1799.method_31577(existing, stack)) continue;
            int space = existing.method_7914() - existing.method_7947();
            if (space > 0) {
                int transfer = Math.min(space, stack.method_7947());
                existing.method_7933(transfer);
                inv.method_5447(i, existing);
                stack.method_7934(transfer);
            }
        }
        // Pass two puts the whole remainder into the first empty slot that method_5437 accepts,
        // then stops.
        for (int i = start; i < end && !stack.method_7960(); i++) {
            if (inv.method_5438(i).method_7960() && inv.method_5437(i, stack)) {
                inv.method_5447(i, stack.method_7972());
                stack = class_1799.field_8037;
            }
        }
        return stack;
    }

    /**
     * Multiplayer transfer state machine, one step per tick, in this order: wait for the open,
     * wait for queued clicks, close and record, end of queue (which builds the plan after a scan),
     * sneak pause, straggler wait, cooldown, skip empty targets, then click the next container.
     */
    private static void tickNearbyTransfer(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            resetNearbyTransfer();
            return;
        }

        if (nearbyWaiting) {
            nearbyTimeoutTicks++;
            if (nearbyTimeoutTicks == 20) {
                nearbyProgress(client, class_2561.method_43471("sorted.message.server_slow"));
            }
            // Past 40 ticks the open is abandoned and the straggler wait begins, so a late screen
            // can be caught and closed.
            if (nearbyTimeoutTicks > NEARBY_OPEN_TIMEOUT_TICKS) {
                // No answer in time: stop clicking and wait for a late screen instead.
                nearbyWaiting = false;
                nearbyTimeoutTicks = 0;
                suppressNearbyScreen = false;
                awaitStraggler();
                return;
            }
            // The ready flag is raised outside this class once the opened menu exists; it is
            // consumed here exactly once.
            if (nearbyHandlerReady) {
                nearbyHandlerReady = false;
                onNearbyContainerOpened(client, client.field_1724.field_7512);
                return;
            }
            // Backstop: a container screen for the current handler is open even
            // though the ready flag was missed.
            if (client.field_1755 instanceof class_465<?> hs && client.field_1755 != nearbyStartScreen
                    && hs.method_17577() == client.field_1724.field_7512
                    && (hs.method_17577() instanceof class_1707 || hs.method_17577() instanceof class_1733 || StorageMenus.isStorage(hs.method_17577()))) {
                onNearbyContainerOpened(client, hs.method_17577());
            }
            return;
        }

        // Let queued clicks finish before the next step.
        if (!SortQueue.isEmpty()) return;

        if (nearbyChestNeedsClose) {
            nearbyChestNeedsClose = false;
            // Recording happens before the close, while the menu still holds the container's final
            // contents.
            if (nearbyRecordOnClose) recordOpenContainer(client, nearbyCurrentPos, nearbyCurrentDim);
            nearbyRecordOnClose = false;
            closeHeadlessContainer(client);
            nearbyPhaseDone++;
            nearbyProgress(client, nearbyScanning ? class_2561.method_43471("sorted.message.reading") : nearbyMoveLabel());
            return;
        }

        // An empty queue in the scan phase switches to moving. If the plan is empty the run
        // finishes; otherwise the same tick goes on to click the first planned container.
        if (nearbyQueue.isEmpty()) {
            if (nearbyScanning) {
                buildMovePlanAfterScan(client);
                if (nearbyQueue.isEmpty()) {
                    nearbyFinished(client);
                    resetNearbyTransfer();
                    return;
                }
                nearbyProgress(client, nearbyMoveLabel());
            } else {
                if (!nearbyUsedContainers.isEmpty() && ConfigManager.get().highlightUsedContainers)
                    ContainerHighlightManager.setBrief(nearbyUsedContainers);
                nearbyFinished(client);
                resetNearbyTransfer();
                return;
            }
        }

        // Sneaking with an item in hand pauses the transfer, since a click would use the item
        // instead of opening the container.
        if (blockedBySneak(client)) return;

        // Waiting for a late screen after an unanswered or wrong open.
        if (nearbyStragglerWaitTicks > 0) {
            if (!nearbyStragglerArrived) {
                // A wait that runs out with no late screen ends the transfer with a stopped-server
                // message.
                if (--nearbyStragglerWaitTicks == 0) {
                    client.field_1724.method_7353(class_2561.method_43470("[Sorted] ").method_27692(class_124.field_1065)
                            .method_10852(class_2561.method_43471("sorted.message.server_stopped").method_27692(class_124.field_1080)), true);
                    resetNearbyTransfer();
                    return;
                }
                if (nearbyStragglerWaitTicks % 20 == 0) {   // once a second
                    // Seconds waited so far, e.g. 180 ticks left gives (200 - 180) / 20 = 1.
                    int waited = (NEARBY_STRAGGLER_MAX_TICKS - nearbyStragglerWaitTicks) / 20;
                    nearbyProgress(client, class_2561.method_43469("sorted.message.waiting", waited));
                }
                return;
            }
            // The late screen arrived and was closed: carry on, retrying this container once.
            nearbyStragglerWaitTicks = 0;
            nearbyStragglerArrived = false;
            // The container whose open went wrong is retried once at the end of the queue.
            if (nearbyCurrentPos != null && nearbyRetried.add(nearbyCurrentPos))
                nearbyQueue.addLast(nearbyCurrentPos);
            nearbyOpenCooldownTicks = 5;
        }

        // Short pause before the next open.
        if (nearbyOpenCooldownTicks > 0) {
            nearbyOpenCooldownTicks--;
            return;
        }

        // While moving, skip containers that have nothing to receive.
        if (!nearbyScanning) while (!nearbyQueue.isEmpty() && nearbyNothingToMove(client, nearbyQueue.peek())) {
            nearbyQueue.poll();
            nearbyPhaseDone++;
        }
        if (nearbyQueue.isEmpty()) { nearbyProgress(client, nearbyMoveLabel()); return; }
        class_2338 next = nearbyQueue.poll();
        // Click the block that was found in reach, not the canonical key (which
        // may be the other half of a double container).
        class_2338 clickAt = nearbyOpenAt.getOrDefault(next, next);
        nearbyCurrentPos = next;
        nearbyCurrentDim = client.field_1687.method_27983().method_29177().toString();
        suppressNearbyScreen = true;
        nearbyHandlerReady = false;
        nearbyChestNeedsClose = false;
        nearbyWaiting = true;
        nearbyTimeoutTicks = 0;
        // The suppression deadline is 40 / 20 × 1000 + 1500 = 3,500 ms, just past the open
        // timeout.
        nearbySuppressUntilMs = System.currentTimeMillis() + NEARBY_OPEN_TIMEOUT_TICKS / 20L * 1000L + 1500L;
        // The screen this click opens is ours: mark its position, and the other
        // half of a double container, so their lid events aren't taken for an
        // outside opener.
        ContainerCacheManager.markSelfOpened(clickAt);
        class_2338 openPartner = doubleChestPartner(client.field_1687, clickAt);
        if (openPartner != null) ContainerCacheManager.markSelfOpened(openPartner);
        client.field_1761.method_2896(client.field_1724, class_1268.field_5808,
                new class_3965(class_243.method_24953(clickAt), class_2350.field_11036, clickAt, false));
    }

    /** Does the opened menu belong to the block we clicked? */
    private static boolean menuMatchesTarget(class_310 client, class_1703 menu, class_2338 pos) {
        // Storage blocks defer to StorageMenus.answers; a storage menu on any other block never
        // matches. Shulker boxes need a shulker menu, double chests more than 3 rows, and single
        // chests and every other block exactly 3 rows.
        if (pos == null || client.field_1687 == null) return false;
        class_2680 state = client.field_1687.method_8320(pos);
        class_2248 block = state.method_26204();
        if (StorageMenus.isStorageBlock(block)) return StorageMenus.answers(block, menu);
        if (StorageMenus.isStorage(menu)) return false;
        if (block instanceof class_2480) return menu instanceof class_1733;
        if (menu instanceof class_1707 gch) {
            if (block instanceof class_2281) {
                return blockToContainerType(block, state) == ContainerType.DOUBLE_CHEST
                        ? gch.method_17388() > 3 : gch.method_17388() == 3;
            }
            return gch.method_17388() == 3;
        }
        return false;
    }

    /**
     * True only while the attributed container is within REACH of the eye and its block is still a
     * chest, shulker box, barrel, ender chest or storage block.
     */
    public static boolean hasFreshBackingBlock() {
        class_310 client = class_310.method_1551();
        if (openContainerPos == null || client == null || client.field_1724 == null || client.field_1687 == null) return false;
        if (class_243.method_24953(openContainerPos).method_1025(client.field_1724.method_33571()) > REACH * REACH) return false;
        class_2248 block = client.field_1687.method_8320(openContainerPos).method_26204();
        return block instanceof class_2281 || block instanceof class_2480 || block instanceof class_3708
                || block instanceof class_2336 || StorageMenus.isStorageBlock(block);
    }

    private static void onNearbyContainerOpened(class_310 client, class_1703 menu) {
        nearbyWaiting = false;
        nearbyTimeoutTicks = 0;
        // A non-generic menu is left alone; nothing is marked for closing, so the next tick goes
        // on with the queue.
        boolean isGeneric = menu instanceof class_1707 || menu instanceof class_1733
                || StorageMenus.isStorage(menu);
        if (!isGeneric) return;

        if (!menuMatchesTarget(client, menu, nearbyCurrentPos)) {
            // Not the container we clicked: close it without recording or moving.
            nearbyChestNeedsClose = true;
            nearbyRecordOnClose = false;
            // A storage menu on a modded block is just closed without a straggler wait; any other
            // mismatch also waits for a late screen.
            if (StorageMenus.isStorage(menu) && moddedBlockAt(client, nearbyCurrentPos)) return;
            awaitStraggler();
            return;
        }
        nearbyChestNeedsClose = true;
        nearbyRecordOnClose = true;
        if (!nearbyScanning) {
            // Homed quick stack runs in SMART_EMPTY mode, so QUICK_STACK is only reached if that
            // mode is set directly.
            if (nearbyMode == NearbyMode.QUICK_STACK) {
                InventorySorter.quickStackDirect(menu, nearbyActionMode, nearbyCurrentPos, nearbyCurrentDim);
            } else if (nearbyMode == NearbyMode.QUICK_FILL) {
                InventorySorter.quickFillDirect(menu, nearbyActionMode);
            } else {
                // Smart Empty moves only this container's assigned items.
                Set<class_1792> assigned = nearbySmartAssignment.get(nearbyCurrentPos);
                if (nearbyHomedOnly && assigned != null) {
                    // Recheck the homes against the live container contents.
                    CStat live = new CStat(nearbyCurrentPos);
                    for (class_1735 s : menu.field_7761)
                        if (StorageMenus.isStorageSlot(menu, s.field_7874) && !s.method_7677().method_7960())
                            addToStat(live, s.method_7677().method_7909(), s.method_7677().method_7947(), s.method_7677());
                    Set<class_1792> confirmed = new HashSet<>();
                    for (class_1792 item : assigned) {
                        class_1799 probe = new class_1799(item);
                        if (isQuickStackHome(item, InventorySorter.getItemMaterialKey(probe),
                                InventorySorter.getItemSubCategory(probe), live)) confirmed.add(item);
                    }
                    assigned = confirmed;
                }
                List<Integer> slots = new ArrayList<>();
                for (int si = 0; si < menu.field_7761.size(); si++) {
                    class_1735 slot = menu.field_7761.get(si);
                    if (!(slot.field_7871 instanceof class_1661)) continue;
                    // Without a pick, player-inventory slots 9-35 are used; with a pick, only the
                    // slots it covers.
                    if (!(nearbyPick != null ? nearbyPick.covers(slot.method_34266(), slot.method_7677())
                        : slot.method_34266() >= 9 && slot.method_34266() < 36)
                        || slot.method_7677().method_7960()) continue;
                    class_1792 item = slot.method_7677().method_7909();
                    if (assigned == null || assigned.contains(item)) slots.add(si);
                }
                if (!slots.isEmpty())
                    InventorySorter.moveSlotsToContainerDirect(menu, slots, nearbyCurrentPos, nearbyCurrentDim, nearbyPick != null);
            }
        }

        // Clicks were queued, so this container received items.
        if (!SortQueue.isEmpty()) nearbyUsedContainers.add(nearbyCurrentPos);
    }

    /** True if the block at pos is not a vanilla ("minecraft") block. */
    private static boolean moddedBlockAt(class_310 client, class_2338 pos) {
        if (pos == null || client.field_1687 == null) return false;
        class_2960 key = class_7923.field_41175.method_10221(client.field_1687.method_8320(pos).method_26204());
        // A block with no registry key counts as vanilla here.
        return key != null && !"minecraft".equals(key.method_12836());
    }

    /** Closes the nearby-transfer container: sends the close packet, falls back to
        the player handler, and restores the screen the transfer started from. */
    private static void closeHeadlessContainer(class_310 client) {
        if (client.field_1724 == null || client.method_1562() == null) return;
        class_1703 handler = client.field_1724.field_7512;
        if (!(handler instanceof class_1707 || handler instanceof class_1733 || StorageMenus.isStorage(handler))) return;
        // The close packet carries the menu's sync id, and the player's current handler goes back
        // to the player's own handler.
        client.method_1562().method_52787(new class_2815(handler.field_7763));
        client.field_1724.field_7512 = client.field_1724.field_7498;
        // The start screen, possibly null and so no screen, comes back only when the container's
        // screen is the one showing.
        if (client.field_1755 instanceof class_465<?> cs && cs.method_17577() == handler
                && client.field_1755 != nearbyStartScreen) client.method_1507(nearbyStartScreen);
    }

    /** Records the contents of the container a nearby transfer just opened. */
    private static void recordOpenContainer(class_310 client, class_2338 pos, String dim) {
        if (client.field_1724 == null || client.field_1687 == null || pos == null || dim == null) return;
        if (!ConfigManager.get().containerCacheEnabled) return;
        WorldContainerCache cache = ContainerCacheManager.getActive();
        if (cache == null) return;
        class_1703 menu = client.field_1724.field_7512;
        class_2248 block = client.field_1687.method_8320(pos).method_26204();
        // Modded storage is recorded without a name and teaches StorageMenus the slot count, as in
        // recordModdedOpen.
        if (StorageMenus.isStorageBlock(block) && StorageMenus.isStorage(block, menu)) {
            recordCanonical(cache, client.field_1687, dim, pos, ContainerType.MODDED, moddedItems(menu));
            StorageMenus.learnBlock(block, menu, StorageMenus.countStorageSlots(menu));
            cache.markDirty();
            return;
        }
        // Non-cacheable blocks such as ender chests are moved into but never recorded.
        if (!isCacheableContainer(block)) return;

        int slotCount;
        ContainerType type;
        if (menu instanceof class_1707 gch) {
            slotCount = gch.method_17388() * 9;
            type = gch.method_17388() > 3 ? ContainerType.DOUBLE_CHEST : ContainerType.CHEST;
        } else if (menu instanceof class_1733) {
            slotCount = 27;
            type = ContainerType.SHULKER_BOX;
        } else return;

        List<ItemEntry> items = new ArrayList<>();
        for (int i = 0; i < slotCount; i++) {
            class_1799 stack = menu.method_7611(i).method_7677();
            if (!stack.method_7960()) addContainerStack(stack, items);
        }
        // The overload without a name passes nameObserved false, so a nearby-transfer open never
        // sets a container's name.
        recordCanonical(cache, client.field_1687, dim, pos, type, items);
        cache.markDirty();
    }

    /** Sneaking with an item in hand: a right-click would use the item, so don't click containers. */
    private static boolean blockedBySneak(class_310 client) {
        class_746 p = client.field_1724;
        // Either hand holding an item counts.
        return p != null && p.method_5715()
            && (!p.method_6047().method_7960() || !p.method_6079().method_7960());
    }

    /**
     * Returns every nearby-transfer field to idle; pendingPick and pendingSPInventorySort are
     * kept.
     */
    private static void resetNearbyTransfer() {
        nearbyMode = NearbyMode.NONE;
        nearbyQueue.clear();
        nearbyWaiting = false;
        nearbyTimeoutTicks = 0;
        suppressNearbyScreen = false;
        nearbyHandlerReady = false;
        nearbyCurrentPos = null;
        nearbyCurrentDim = null;
        nearbyChestNeedsClose = false;
        nearbyRecordOnClose = false;
        nearbySmartAssignment.clear();
        nearbyUsedContainers.clear();
        nearbyPick = null;
        nearbyScanning = false;
        nearbyAllContainers.clear();
        nearbyOpenAt.clear();
        nearbyRetried.clear();
        nearbyOpenCooldownTicks = 0;
        nearbyStartScreen = null;
        nearbyPhaseTotal = 0;
        nearbyPhaseDone = 0;
        nearbyStragglerWaitTicks = 0;
        nearbyStragglerArrived = false;
    }

    // ── THE ATTRIBUTION GATE ─────────────────────────────────────────────────
    // Which block's screen is open? ClickAttribution matches the player's block
    // clicks to the screens the server opens.

    private static final ClickAttribution clicks = new ClickAttribution(10_000L);
    private static boolean screenDecided = false;   // this open got its answer
    private static boolean waitingToRecord = false;   // first settled tick auto-sorts; later ticks record
    /**
     * Set only by decideScreen; null while the open screen has no attributed block.
     */
    private static class_2338 openContainerPos = null;
    private static String openContainerDim = null;

    /** Notes a block click for screen attribution. */
    public static void onBlockUse(class_3965 hit, int sequence) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        // A click counts as plain only when it is a hand click by the player, not made during an
        // auto-open, a nearby transfer or a sneak with an item.
        boolean plain = !ContainerCacheManager.autoOpenInProgress
                && nearbyMode == NearbyMode.NONE
                && !blockedBySneak(mc);
        // Positions are passed as packed longs, together with the dimension, the click sequence,
        // the proof expected and the time.
        clicks.clicked(plain, hit.method_17777().method_10063(),
            mc.field_1687.method_27983().method_29177().toString(), sequence, proofOf(mc.field_1687.method_8320(hit.method_17777())), System.currentTimeMillis());
    }

    /** What will prove a clicked vanilla container opened: a lid event for chests and
        shulker boxes, the open state for a closed barrel; nothing for modded blocks. */
    private static ClickAttribution.Proof proofOf(class_2680 state) {
        class_2248 b = state.method_26204();
        // Blocks outside the "minecraft" namespace give no proof; an already-open barrel gives
        // none either, since its state cannot change on open.
        if (!"minecraft".equals(class_7923.field_41175.method_10221(b).method_12836())) return ClickAttribution.Proof.NONE;
        if (b instanceof class_2281 || b instanceof class_2480) return ClickAttribution.Proof.LID;
        if (b instanceof class_3708) return state.method_11654(class_3708.field_18006)
                ? ClickAttribution.Proof.NONE : ClickAttribution.Proof.OPEN_STATE;
        return ClickAttribution.Proof.NONE;
    }

    /** The server confirmed the click; an open barrel at the position counts as proof. */
    public static void onBlockUseConfirmed(int sequence) {
        class_310 mc = class_310.method_1551();
        // The predicate unpacks the position and reports whether it now holds an open barrel.
        clicks.confirmed(sequence, pos -> {
            if (mc.field_1687 == null) return false;
            class_2680 state = mc.field_1687.method_8320(class_2338.method_10092(pos));
            return state.method_26204() instanceof class_3708
                    && state.method_11654(class_3708.field_18006);
        }, System.currentTimeMillis());
    }

    /** The server opened a screen with this sync id. */
    public static void onServerScreen(int syncId) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        clicks.screenOpened(syncId, mc.field_1687.method_27983().method_29177().toString(),
            System.currentTimeMillis());
    }

    /** Block events: a chest lid opening is reported as proof for its position. */
    public static void onBlockEvent(class_2338 pos, int type, int data) {
        // type 1 with data > 0: the lid opened.
        if (type == 1 && data > 0) clicks.lidOpened(pos.method_10063(), System.currentTimeMillis());
    }

    /** The pending click's position, once attribution agrees on it. */
    private static class_2338 pendingUsePos(String dim) {
        // Null until the attribution agrees on a position for this dimension.
        Long pos = clicks.agreedPos(dim, System.currentTimeMillis());
        return pos == null ? null : class_2338.method_10092(pos);
    }

    /** Is the container at pos open by us, or is a click on it still settling? */
    public static boolean isOwnOpen(String dim, class_2338 pos) {
        // Also true while a click on pos is still settling, before any screen has been attributed.
        return isLocallyOpen(dim, pos) || clicks.settling(pos.method_10063());
    }

    /** Is the container at pos the one whose screen is open now? */
    public static boolean isLocallyOpen(String dim, class_2338 pos) {
        // A null stored dimension matches any dimension.
        return openContainerPos != null && openContainerPos.equals(pos)
            && (openContainerDim == null || openContainerDim.equals(dim));
    }

    /** Takes the attribution decision for the open screen and sets openContainerPos from it. */
    private static void decideScreen(class_310 client, class_465<?> hs, String dim) {
        // A null decision either means a click is still undecided (keep waiting) or that there is
        // nothing to wait for, in which case the screen is decided with no position.
        int id = hs.method_17577().field_7763;
        ClickAttribution.Decision d = clicks.takeDecision(id, dim, System.currentTimeMillis());
        if (d == null) {
            if (!clicks.undecided(id)) screenDecided = true;   // no click to wait for
            return;
        }
        screenDecided = true;
        if (d.pos() == null) return;
        class_2338 used = d.pos() == null ? null : class_2338.method_10092(d.pos());
        // Portable menus never belong to a block.
        if (StorageMenus.isPortable(hs.method_17577())) used = null;
        // Vanilla-style menus need the container check; storage menus, or blocks StorageMenus
        // lists for this menu, need the modded check.
        if (!StorageMenus.isStorage(hs.method_17577()) && !listedBlockScreen(client, used, hs.method_17577())) {
            openContainerPos = isLiveContainerTarget(client, used, hs.method_17577(), hs.method_25440(), d.proven()) ? used : null;
        } else {
            openContainerPos = isLiveModdedTarget(client, used) ? used : null;
        }
    }

    private static boolean isLiveContainerTarget(class_310 client, class_2338 pos, class_1703 menu, class_2561 title, boolean proven) {
        // The block must be within REACH of the eye, be a cacheable container, fit the menu's type
        // and size, and either have proof or a fitting title.
        if (pos == null || client.field_1724 == null || client.field_1687 == null
                || class_243.method_24953(pos).method_1025(client.field_1724.method_33571()) > REACH * REACH) return false;
        return isCacheableContainer(client.field_1687.method_8320(pos).method_26204())
                && screenFitsBlock(client.field_1687.method_8320(pos), menu)
                && (proven || titleFitsBlock(client.field_1687.method_8320(pos).method_26204(), title));
    }

    /** A vanilla container block needs a "container." title key (not the ender
        chest's) or a custom literal name; modded blocks always pass. */
    private static boolean titleFitsBlock(class_2248 b, class_2561 title) {
        // Example: a "container.chest" title passes, "container.enderchest" fails, a missing title
        // fails and any literal title passes.
        if (!"minecraft".equals(class_7923.field_41175.method_10221(b).method_12836())) return true;   // no signal either way
        if (title == null) return false;
        if (title.method_10851() instanceof class_2588 ttc) {
            String key = ttc.method_11022();
            return key != null && key.startsWith("container.") && !key.equals("container.enderchest");
        }
        return true;   // a custom literal name vouches for itself
    }

    /** Does the menu's type and size fit the block? */
    private static boolean screenFitsBlock(class_2680 state, class_1703 menu) {
        class_2248 b = state.method_26204();
        // Modded blocks accept any generic chest or shulker menu.
        if (!"minecraft".equals(class_7923.field_41175.method_10221(b).method_12836()))
            return menu instanceof class_1707 || menu instanceof class_1733;
        if (b instanceof class_2480) return menu instanceof class_1733;
        if (menu instanceof class_1707 chest) {
            if (b instanceof class_3708) return chest.method_17388() == 3;   // barrels are always 3 rows
            // A block without the chest type property counts as single, so it needs 3 rows.
            boolean dbl = state.method_28498(class_2281.field_10770) && state.method_11654(class_2281.field_10770) != class_2745.field_12569;
            return chest.method_17388() == (dbl ? 6 : 3);
        }
        return false;
    }

    private static boolean isLiveModdedTarget(class_310 client, class_2338 pos) {
        if (pos == null || client.field_1724 == null || client.field_1687 == null
                || class_243.method_24953(pos).method_1025(client.field_1724.method_33571()) > REACH * REACH) return false;
        class_2248 block = client.field_1687.method_8320(pos).method_26204();
        // Within REACH, the block must be of class class_2343 and its registry id must pass
        // StorageMenus.acceptable.
        return block instanceof class_2343 && StorageMenus.acceptable(class_7923.field_41175.method_10221(block).toString());
    }

    /** A block whose menu is known storage for it, though the menu alone isn't recognized as storage. */
    private static boolean listedBlockScreen(class_310 client, class_2338 pos, class_1703 menu) {
        // Only applies when the menu alone is not recognised as storage but StorageMenus accepts
        // it for the block at pos.
        return pos != null && client.field_1687 != null && !StorageMenus.isStorage(menu)
            && StorageMenus.isStorage(client.field_1687.method_8320(pos).method_26204(), menu);
    }

    /** The modded block last clicked (or open now), if it is still a live target. */
    public static class_2248 lastClickedBlock() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return null;
        // An agreed pending click wins over the open position, and either must still be a live
        // modded target.
        class_2338 pos = pendingUsePos(client.field_1687.method_27983().method_29177().toString());
        if (pos == null) pos = openContainerPos;
        return isLiveModdedTarget(client, pos) ? client.field_1687.method_8320(pos).method_26204() : null;
    }

    // Track the previous screen to detect openings/closings
    private static class_437 lastScreen = null;
    /**
     * The handled screen seen on the previous tick; null when none was open.
     */
    private static class_437 buttonScreenSeen = null;
}
