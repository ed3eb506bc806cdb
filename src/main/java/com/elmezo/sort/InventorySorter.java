/*
 * Sorts the player's inventory and open storage containers, and moves stacks between them with
 * quick stack, empty, fill, dump and snapshot-restore actions, all done as slot clicks. Each entry
 * point scans the handler's slots, builds click actions of the form {syncId, slot, 0, click-type
 * ordinal} and hands them to SortQueue, often with a callback that first checks the same menu is
 * still open before chaining a follow-up sort. A sort copies the slot stacks, computes a target
 * order with applyLayout, then buildActions plays PICKUP swaps and merges against a working copy
 * to turn the current order into that target. Shared static state covers the last player sort
 * mode, whether the player ever sorted, the creative-order cache and the thread-local ore flag
 * that getCategory reads during a layout or an inference. Per-container sort modes are written to
 * and read from the active world container cache, keyed by dimension and position.
 */
package com.elmezo.sort;

import com.elmezo.cache.ContainerCacheManager;
import com.elmezo.cache.ContainerSnapshot;
import com.elmezo.cache.ContainerType;
import com.elmezo.cache.WorldContainerCache;
import com.elmezo.client.KeepBudget;
import com.elmezo.client.McCompat;
import com.elmezo.client.MenuDetector;
import com.elmezo.client.SortedClient;
import com.elmezo.client.StorageMenus;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.KeepRules;
import com.elmezo.config.ModConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1733;
import net.minecraft.class_1735;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1811;
import net.minecraft.class_1819;
import net.minecraft.class_1835;
import net.minecraft.class_1839;
import net.minecraft.class_1887;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_5537;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9276;
import net.minecraft.class_9288;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.class_9362;

/**
 * Every member is static and the constructor is private, so all entry points share the mode
 * fields, the creative-order cache and the ore-context flag declared below.
 */
public final class InventorySorter {

    /**
     * Sort mode ids used for button clicks, layout choice and the per-container mode stored in the
     * cache; a stored mode below 0 means none was recorded, which is why readers test lastSortMode
     * >= 0 before using it.
     */
    public static final int SORT_AUTO = 0;
    public static final int SORT_COLUMNS = 1;
    public static final int SORT_ROWS = 2;
    public static final int SORT_COMPACT = 3;

    /**
     * Resolves the config-chosen container sort ("Container Sort Mode"),
     * used by container paths that have no explicit layout to send.
     */
    public static int containerClickSort() {
        // Maps the four config enum values one to one onto the int ids above, so a stored or sent
        // mode is always one of 0 to 3.
        return switch (ConfigManager.get().containerClickSort) {
            case AUTO -> SORT_AUTO;
            case COLUMNS -> SORT_COLUMNS;
            case ROWS -> SORT_ROWS;
            case COMPACT -> SORT_COMPACT;
        };
    }

    /**
     * Click-sort for a sort button in a storage GUI: the button's own layout
     * when it has one, COMPACT when {@code alt} is set, and otherwise the
     * configured "Container Sort Mode".
     */
    public static int containerSortForClick(int click, boolean alt) {
        // A button with its own layout passes through unchanged, e.g. a ROWS click (2) returns 2;
        // only an AUTO click (0) looks further, giving COMPACT (3) with alt held and the
        // configured mode otherwise.
        if (click != SORT_AUTO) return click;
        return alt ? SORT_COMPACT : containerClickSort();
    }

    /** Resolves {@link #SORT_AUTO} to the mode inferred by {@link #inferSortMode}. */
    private static int layoutFor(class_1703 handler, int sort) {
        // applyLayout treats every mode other than COLUMNS and ROWS as a pure sort with tail
        // padding, so returning AUTO here makes COMPACT skip the inference below that AUTO would
        // run.
        if (sort == SORT_COMPACT) return SORT_AUTO;   // compact has no layout: a plain sort
        if (sort != SORT_AUTO) return sort;
        // AUTO collects the stacks of every storage slot, empty ones included, and lets
        // inferSortMode choose from the current contents; inferSortMode drops the empties itself.
        List<class_1799> items = new ArrayList<>();
        for (int i = 0; i < handler.field_7761.size(); i++)
            if (isStorageSlot(handler, i)) items.add(handler.field_7761.get(i).method_7677());
        return inferSortMode(items);
    }

    /** Last mode the player chose for their own inventory; re-used automatically after a dump. */
    public static int lastPlayerSortMode = SORT_AUTO;
    /** True only after the first explicit player-inventory sort this session. */
    public static boolean playerInventoryEverSorted = false;

    private InventorySorter() {}

    /**
     * Sorts the player inventory of {@code screen}'s menu (slots 9-35).
     * Also records the mode so the system remembers the preference.
     */
    public static void sortPlayerInventory(class_465<?> screen, int mode) {
        // Both fields are set before the slot scan, so the mode is remembered even when the menu
        // has no matching player slots and nothing is scheduled.
        playerInventoryEverSorted = true;
        lastPlayerSortMode = mode;
        class_1703 handler = screen.method_17577();
        List<Integer> slotIds = new ArrayList<>();
        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 slot = handler.field_7761.get(i);
            // Keeps handler slot ids whose backing inventory is the player's class_1661 with
            // inventory index 9 to 35, so the hotbar and any index of 36 or more never move in a
            // player sort.
            if (slot.field_7871 instanceof class_1661 && slot.method_34266() >= 9 && slot.method_34266() < 36) {
                slotIds.add(i);
            }
        }
        // The list holds handler slot ids, not inventory indices; scheduleSort reads and clicks by
        // these ids.
        if (!slotIds.isEmpty()) scheduleSort(handler, slotIds, mode);
    }

    /**
     * Sorts the container's storage slots.
     */
    public static void sortContainer(class_465<?> screen, int mode) {
        // refuseIfMenu stops here before any slot is read, so sorting, stacking, emptying, filling
        // and dumping from a screen all share the same refusal.
        if (MenuDetector.refuseIfMenu(screen)) return;
        class_1703 handler = screen.method_17577();
        List<Integer> slotIds = new ArrayList<>();
        for (int i = 0; i < handler.field_7761.size(); i++) {
            if (isStorageSlot(handler, i)) {
                slotIds.add(i);
            }
        }
        if (slotIds.isEmpty()) return;

        // The layout is worked out from the contents before they move; the mode stored below is
        // the requested one, so a stored AUTO is inferred again from whatever the container holds
        // at the next auto-sort.
        int layout = layoutFor(handler, mode);

        // Save the sort mode for this container, with its type, so
        // after-empty and auto-sort use it.
        class_2338 pos = SortedClient.getOpenContainerPos();
        String dim = SortedClient.getOpenContainerDim();
        if (pos != null && dim != null) {
            WorldContainerCache cache = ContainerCacheManager.getActive();
            if (cache != null) cache.setSortMode(dim, pos, inferContainerType(handler), mode);
        }

        // The recorded type comes from inferContainerType, so a later lookup by position also
        // tells chest, double chest, shulker box, modded storage and other apart.
        scheduleSort(handler, slotIds, layout);
    }

    private static ContainerType inferContainerType(class_1703 handler) {
        // A class_1707 handler whose method_17388 value is above 3 (e.g. 6) is recorded as
        // DOUBLE_CHEST, otherwise (e.g. 3) as CHEST; the checks run in order, so a class_1707
        // never reaches the modded-storage test.
        if (handler instanceof class_1707 gch)
            return gch.method_17388() > 3 ? ContainerType.DOUBLE_CHEST : ContainerType.CHEST;
        if (handler instanceof class_1733) return ContainerType.SHULKER_BOX;
        // A third-party storage screen is tracked as modded storage.
        if (StorageMenus.isStorage(handler)) return ContainerType.MODDED;
        return ContainerType.OTHER;
    }

    // ── Quick Stack ───────────────────────────────────────────────────────────

    /**
     * Moves every stack in the player's inventory (slots 9-35) whose item type
     * already exists anywhere in the open container into that container, by
     * a QUICK_MOVE (shift-click) on each matching slot. Protected stacks stay.
     */
    public static void quickStack(class_465<?> screen, int mode) {
        if (MenuDetector.refuseIfMenu(screen)) return;
        class_1703 handler = screen.method_17577();
        class_310 client = class_310.method_1551();
        // Quick stack needs a player and a container with more than 9 storage slots; a 3x3 menu
        // with exactly 9 storage slots is rejected by hasContainerSlots.
        if (client.field_1724 == null) return;
        if (!hasContainerSlots(handler)) return;

        // With a carried stack, the empty-hand matching below is skipped entirely, and mode 1
        // means "all of this item" in quickStackHeld.
        if (!handler.method_34255().method_7960()) {
            // Holding an item: put it down and shift-click it into the
            // container; mode 1 also moves every other stack of that item.
            quickStackHeld(handler, mode == 1);
            return;
        }

        // Targets are matched by item type only, so components are ignored: a container holding
        // any sword accepts every unprotected sword from the main grid.
        Set<class_1792> containerItems = new HashSet<>();
        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 slot = handler.field_7761.get(i);
            if (isStorageSlot(handler, slot.field_7874) && !slot.method_7677().method_7960()) {
                containerItems.add(slot.method_7677().method_7909());
            }
        }
        if (containerItems.isEmpty()) {
            // An empty container has no stacking targets; say so.
            notifyNothingToStack(client);
            return;
        }

        // Only inventory index 9 and up is considered here, so hotbar stacks stay put on the
        // empty-hand path even when their item is in the container.
        List<int[]> actions = new ArrayList<>();
        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 slot = handler.field_7761.get(i);
            if (!(slot.field_7871 instanceof class_1661) || slot.method_34266() < 9) continue;
            if (slot.method_7677().method_7960() || !containerItems.contains(slot.method_7677().method_7909())) continue;
            // Protected stacks and held-back keep slots never move.
            if (isTransferProtected(slot.method_7677(), slot.method_34266())) continue;
            // Each action is one shift-click on a handler slot; where the stack lands is left to
            // the container's own quick-move handling.
            actions.add(new int[]{handler.field_7763, i, 0, class_1713.field_7794.ordinal()});
        }
        // Reached when every matching stack is protected or held back, so the player gets the same
        // message as for an empty container.
        if (actions.isEmpty()) {
            notifyNothingToStack(client);
            return;
        }
        SortQueue.submit(handler.field_7763, actions);
    }

    /**
     * Carried-item path for quick stacking: the carried stack is put down in
     * the player inventory and shift-clicked into the container; with
     * {@code allOfItem}, every other inventory stack of that item follows.
     */
    private static void quickStackHeld(class_1703 handler, boolean allOfItem) {
        // The item is captured before putDownCarried, because the carried stack is empty once it
        // has been put down.
        class_1792 item = handler.method_34255().method_7909();
        // A negative result means no empty accepting player slot was found or the cursor was still
        // full after the click; then nothing is queued and the no-room message shows.
        int at = putDownCarried(handler);
        if (at < 0) {
            notifyPickNoRoom(class_310.method_1551());
            return;
        }
        List<int[]> actions = new ArrayList<>();
        // The first queued action shift-clicks the slot the carried stack was just put into, so it
        // leaves before any other stack of the item.
        actions.add(new int[]{handler.field_7763, at, 0, class_1713.field_7794.ordinal()});
        if (allOfItem) {
            for (int i = 0; i < handler.field_7761.size(); i++) {
                class_1735 slot = handler.field_7761.get(i);
                if (i == at) continue;
                // Unlike the empty-hand path, this includes the hotbar (index 0 to 35) and applies
                // no transfer protection, since the player picked the item explicitly.
                if (!(slot.field_7871 instanceof class_1661) || slot.method_34266() >= 36) continue;
                // Matches on item type alone, so differently enchanted or named stacks of the same
                // item follow as well.
                if (slot.method_7677().method_31574(item)) {
                    actions.add(new int[]{handler.field_7763, i, 0, class_1713.field_7794.ordinal()});
                }
            }
        }
        SortQueue.submit(handler.field_7763, actions);
    }

    /**
     * Puts the carried stack into an empty player-inventory slot (main grid
     * before hotbar) via a PICKUP click. Returns the destination slot id, or
     * -1 when there is no room (nothing is clicked then) or the cursor is
     * still not empty afterwards.
     */
    public static int putDownCarried(class_1703 handler) {
        class_310 client = class_310.method_1551();
        class_1799 carried = handler.method_34255();
        // Returns -1 without clicking when nothing is carried or the client has no player or no
        // field_1761 to send a click through.
        if (carried.method_7960() || client.field_1724 == null || client.field_1761 == null) return -1;
        int target = -1;
        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 slot = handler.field_7761.get(i);
            // Only empty slots of the player inventory qualify, so the carried stack never merges
            // into or swaps with an existing stack.
            if (!(slot.field_7871 instanceof class_1661) || !slot.method_7677().method_7960()) continue;
            int inv = slot.method_34266();
            // Indices of 36 and more are skipped, and so is any slot whose method_7680 rejects the
            // carried stack.
            if (inv >= 36 || !slot.method_7680(carried)) continue;
            // The first accepting main-grid slot (9 to 35) wins at once; a hotbar slot is only
            // remembered as a fallback, e.g. hotbar 3 and main 20 both empty gives 20, while only
            // hotbar 3 empty gives 3.
            if (inv >= 9) { target = i; break; }   // main grid before hotbar
            if (target < 0) target = i;
        }
        if (target < 0) return -1;
        // This PICKUP click is sent at once through client.field_1761 rather than queued, so the
        // cursor check on the next line already reflects it.
        client.field_1761.method_2906(handler.field_7763, target, 0,
                class_1713.field_7790, client.field_1724);
        // Success requires an empty cursor after the click; a partly placed or refused stack
        // counts as failure and the slot id is not returned.
        return handler.method_34255().method_7960() ? target : -1;
    }

    /**
     * Builds a coloured "[Sorted] " prefix followed by a translated message; this and
     * notifyNothingToStack share the shape and do nothing without a player.
     */
    public static void notifyPickNoRoom(class_310 client) {
        if (client.field_1724 == null) return;
        client.field_1724.method_7353(class_2561.method_43470("[Sorted] ")
                .method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43471("sorted.message.pick_no_room")
                        .method_27692(class_124.field_1080)), true);
    }

    private static void notifyNothingToStack(class_310 client) {
        if (client.field_1724 == null) return;
        client.field_1724.method_7353(class_2561.method_43470("[Sorted] ")
                .method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43471("sorted.message.nothing_to_stack")
                        .method_27692(class_124.field_1080)), true);
    }

    // ── Quick Empty ───────────────────────────────────────────────────────────

    /**
     * Empties all items from the player's main inventory (slots 9-35) into the
     * open container. {@code mode}=0 (Dump): main inventory only.
     * {@code mode}=1 (Dump All): main inventory + hotbar (slots 0-8). Armour,
     * offhand, and crafting slots are never touched.
     *
     * <p>After emptying, re-sorts the container using the stored sort mode
     * (with the configured container sort as fallback).
     */
    public static void quickEmpty(class_465<?> screen, int mode) {
        if (MenuDetector.refuseIfMenu(screen)) return;
        class_1703 handler = screen.method_17577();
        class_310 client  = class_310.method_1551();
        if (client.field_1724 == null) return;
        // A carried stack is not put down here, so the whole empty is skipped rather than mixing
        // shift-clicks with a full cursor.
        if (!handler.method_34255().method_7960()) return;  // cursor blocks quick-move

        // Build batch: QUICK_MOVE on each eligible player slot (main; or
        // main+hotbar when mode is 1).
        List<int[]> actions = new ArrayList<>();
        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 slot = handler.field_7761.get(i);
            if (!(slot.field_7871 instanceof class_1661)) continue;
            int idx = slot.method_34266();
            // Mode 0 takes inventory indices 9 to 35; mode 1 adds 0 to 8. For example index 4 is
            // eligible only in mode 1, and an index of 36 or more never is.
            boolean eligible = (idx >= 9 && idx < 36) || (mode == 1 && idx < 9);
            if (eligible
                    && !slot.method_7677().method_7960()
                    && !isTransferProtected(slot.method_7677(), idx)) {
                actions.add(new int[]{handler.field_7763, i, 0, class_1713.field_7794.ordinal()});
            }
        }
        if (actions.isEmpty()) return;

        // After the shift-clicks land, re-sort the container.
        // If player items won't all fit, also re-sort the player inventory
        // once the queue has drained.
        int containerFreeSlots = 0;
        // Counts empty storage slots before anything moves, as the basis for guessing whether all
        // moved stacks will fit.
        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 slot = handler.field_7761.get(i);
            if (isStorageSlot(handler, slot.field_7874) && slot.method_7677().method_7960()) containerFreeSlots++;
        }
        // One free slot is assumed per moved stack and merges into partial stacks are ignored, so
        // this is an estimate: 12 shift-clicks against 8 empty slots gives true.
        boolean inventoryItemsWillRemain = actions.size() > containerFreeSlots;

        int syncId = handler.field_7763;
        SortQueue.submit(syncId, actions,
                () -> {
                    class_310 mc = class_310.method_1551();
                    // The callback runs later, so it checks that the open screen is still a
                    // class_465 whose menu has the same sync id; otherwise the re-sort is dropped.
                    if (!(mc.field_1755 instanceof class_465<?> syncedScreen)) return;
                    if (syncedScreen.method_17577().field_7763 != syncId) return;
                    triggerPostEmptySort(syncedScreen);
                    if (inventoryItemsWillRemain && playerInventoryEverSorted) {
                        // The player-inventory sort is deferred until the queue drains, so it
                        // starts only after the container sort queued by triggerPostEmptySort has
                        // finished.
                        SortQueue.setAfterDrain(() -> {
                            class_310 mc2 = class_310.method_1551();
                            if (!(mc2.field_1755 instanceof class_465<?> syncedScreen2)) return;
                            if (syncedScreen2.method_17577().field_7763 != syncId) return;
                            sortPlayerInventory(syncedScreen2, lastPlayerSortMode);
                        });
                    }
                });
    }

    /**
     * After a player→container transfer, re-sort the container using the
     * stored sort mode for this container (if known), falling back to the
     * config-chosen sort for containers that have never been sorted.
     */
    private static void triggerPostEmptySort(class_465<?> screen) {
        // Starts from the configured click sort and switches to the stored mode only when the
        // cache holds a snapshot with lastSortMode >= 0; sortContainer then stores that mode
        // again.
        int sortMode = containerClickSort();
        class_2338 pos = SortedClient.getOpenContainerPos();
        String     dim = SortedClient.getOpenContainerDim();
        if (pos != null && dim != null) {
            WorldContainerCache cache = ContainerCacheManager.getActive();
            if (cache != null) {
                ContainerSnapshot snap = cache.getWorldContainer(dim, pos);
                if (snap != null && snap.lastSortMode >= 0) sortMode = snap.lastSortMode;
            }
        }
        sortContainer(screen, sortMode);
    }

    // ── Quick Fill ────────────────────────────────────────────────────────────

    /**
     * Shift-clicks every container stack whose item type is already in the
     * player's inventory (slots 0-35) out of the container. No sort follows.
     */
    public static void quickFill(class_465<?> screen, int mode) {
        if (MenuDetector.refuseIfMenu(screen)) return;
        class_1703 handler = screen.method_17577();
        class_310 client  = class_310.method_1551();
        if (client.field_1724 == null) return;
        if (!handler.method_34255().method_7960()) return;
        // Same guards as quickStack: a player, an empty cursor and more than 9 storage slots.
        if (!hasContainerSlots(handler)) return;

        // Collect item types present in the player's inventory
        Set<class_1792> playerItems = new HashSet<>();
        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 slot = handler.field_7761.get(i);
            // Player items here include the hotbar (index 0 to 35), unlike quickStack, which reads
            // only 9 to 35 on the player side.
            if (slot.field_7871 instanceof class_1661 && slot.method_34266() < 36
                    && !slot.method_7677().method_7960()) {
                playerItems.add(slot.method_7677().method_7909());
            }
        }
        if (playerItems.isEmpty()) return;

        // Batch only QUICK_MOVE actions on matching container slots
        List<int[]> actions = new ArrayList<>();
        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 slot = handler.field_7761.get(i);
            // Every storage stack whose item type the player already carries is shift-clicked out,
            // whatever its components, and no protection check applies on this side.
            if (isStorageSlot(handler, slot.field_7874) && !slot.method_7677().method_7960()
                    && playerItems.contains(slot.method_7677().method_7909())) {
                actions.add(new int[]{handler.field_7763, i, 0, class_1713.field_7794.ordinal()});
            }
        }
        if (!actions.isEmpty()) SortQueue.submit(handler.field_7763, actions);
    }

    // ── Snapshot restore ──────────────────────────────────────────────────────

    /**
     * Rearranges the player-inventory slots of {@code handler} back into the
     * order of {@code snapshot}, indexed by inventory slot. Only permutes the
     * stacks already present; nothing is merged.
     *
     * @param snapshot stored stacks per inventory index; null or empty = no wish
     */
    public static void restoreFromDeathSnapshot(class_1703 handler, class_1799[] snapshot) {
        // A carried stack would disturb the PICKUP clicks built below, so restoring waits for an
        // empty cursor; a null snapshot means nothing to restore.
        if (snapshot == null || !handler.method_34255().method_7960()) return;

        // Player slots covered by the snapshot, with their inventory indices.
        List<Integer> handlerSlotIds = new ArrayList<>();
        List<Integer> invSlotIndices = new ArrayList<>();
        // Only player-inventory slots whose index falls inside the snapshot take part, e.g. a
        // 36-entry snapshot covers indices 0 to 35 and leaves the rest untouched.
        for (int hi = 0; hi < handler.field_7761.size(); hi++) {
            class_1735 slot = handler.field_7761.get(hi);
            if (!(slot.field_7871 instanceof class_1661)) continue;
            if (slot.method_34266() >= snapshot.length) continue;
            handlerSlotIds.add(hi);
            invSlotIndices.add(slot.method_34266());
        }
        int n = handlerSlotIds.size();
        if (n == 0) return;

        // Current holds copies, and positions in current, want and at all follow handlerSlotIds
        // order, not inventory index order.
        List<class_1799> current = new ArrayList<>(n);
        for (int hi : handlerSlotIds) current.add(handler.field_7761.get(hi).method_7677().method_7972());
        class_1799[] want = new class_1799[n];
        // Positions with a null or empty snapshot entry have no wish; they are never a destination
        // below, but their stacks can still be taken as sources or take a displaced stack.
        Arrays.fill(want, class_1799.field_8037);
        for (int i = 0; i < n; i++) {
            class_1799 snap = snapshot[invSlotIndices.get(i)];
            if (snap != null && !snap.method_7960()) want[i] = snap;
        }

        // Two-pass assignment: first match on item + components, then on
        // item alone. Each fix is a swap between two positions.
        int[] at = new int[n];
        for (int i = 0; i < n; i++) at[i] = i;
        // The strict pass lets exact component matches claim their slots first, e.g. an enchanted
        // sword returns to the enchanted sword's old slot before a plain sword can take it in the
        // item-only pass.
        for (boolean strict : new boolean[] {true, false}) {
            for (int dest = 0; dest < n; dest++) {
                if (want[dest].method_7960() || matchesSnapshot(current.get(at[dest]), want[dest], strict)) continue;
                // Take a stack that matches dest and is not already right where it is.
                for (int src = 0; src < n; src++) {
                    if (src == dest) continue;
                    class_1799 moving = current.get(at[src]);
                    if (moving.method_7960()) continue;
                    if (!matchesSnapshot(moving, want[dest], strict)) continue;
                    // A source that already satisfies its own wish is left alone, so one swap
                    // never undoes a slot placed earlier.
                    if (matchesSnapshot(moving, want[src], strict)) continue;
                    // Both slots must accept what they would receive.
                    class_1799 displaced = current.get(at[dest]);
                    // The displaced stack goes to src, so both slots are checked with method_7680;
                    // an empty displaced stack always fits.
                    if (!snapshotSlotAccepts(handler, handlerSlotIds.get(dest), moving)
                            || !snapshotSlotAccepts(handler, handlerSlotIds.get(src), displaced)) continue;
                    int tmp = at[dest]; at[dest] = at[src]; at[src] = tmp;
                    break;
                }
            }
        }
        // Target is just current reordered by at, so restoring only permutes stacks and never
        // creates, drops or splits any.
        List<class_1799> target = new ArrayList<>(n);
        for (int i = 0; i < n; i++) target.add(current.get(at[i]).method_7972());

        // The external temp slot lets buildActions stage swaps even when every covered slot is
        // occupied.
        List<int[]> actions = buildActions(handler.field_7763, handlerSlotIds, current, target,
                findExternalTempSlot(handler, handlerSlotIds));
        if (!actions.isEmpty()) SortQueue.submit(handler.field_7763, actions);
    }

    /**
     * Empty on either side never matches, so empty positions are never chosen as sources or
     * treated as fulfilled; the non-strict form compares item type only.
     */
    private static boolean matchesSnapshot(class_1799 stack, class_1799 want, boolean strict) {
        if (want.method_7960() || stack.method_7960()) return false;
        if (stack.method_7909() != want.method_7909()) return false;
        return !strict || class_1799.method_31577(stack, want);
    }

    /** Whether the handler slot accepts the stack (empty always fits). */
    private static boolean snapshotSlotAccepts(class_1703 handler, int handlerSlotId, class_1799 stack) {
        // method_7680 decides whether the slot would take the stack, so a swap into a slot that
        // refuses the item is skipped.
        return stack.method_7960() || handler.field_7761.get(handlerSlotId).method_7680(stack);
    }

    // ── Auto Sort ─────────────────────────────────────────────────────────────

    public static void autoSortContainer(class_465<?> screen) {
        // Resolves the mode exactly like triggerPostEmptySort: configured click sort, replaced by
        // a stored mode >= 0 for this container.
        class_2338 pos = SortedClient.getOpenContainerPos();
        String   dim = SortedClient.getOpenContainerDim();
        int sortMode = containerClickSort();
        if (pos != null && dim != null) {
            WorldContainerCache cache = ContainerCacheManager.getActive();
            if (cache != null) {
                ContainerSnapshot snap = cache.getWorldContainer(dim, pos);
                if (snap != null && snap.lastSortMode >= 0) sortMode = snap.lastSortMode;
            }
        }
        class_1703 handler = screen.method_17577();
        // An all-empty container is not sorted and gets no mode recorded; sortContainer still
        // applies its menu refusal.
        boolean hasItems = handler.field_7761.stream()
                .anyMatch(s -> isStorageSlot(handler, s.field_7874) && !s.method_7677().method_7960());
        if (hasItems) sortContainer(screen, sortMode);
    }

    // ── Classification accessors ──────────────────────────────────────────────

    /** Normalized material key of a stack's item; {@code ""} for empty stacks. */
    public static String getItemMaterialKey(class_1799 stack) {
        // For example "deepslate_iron_ore" gives "iron" and "polished_andesite" gives "andesite",
        // once the registry path has passed through getMaterialKey.
        if (stack.method_7960()) return "";
        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        return getMaterialKey(path);
    }

    /**
     * Sub-category of one item as the sort classifies it ({@code
     * getSubCategoryKey} applied to the item's id path); {@code "generic"}
     * for empty stacks.
     */
    public static String getItemSubCategory(class_1799 stack) {
        // For example "oak_planks" has material "oak" and so sub-category "wood"; "raw_iron"
        // strips to material "iron" and gives "ore".
        if (stack.method_7960()) return "generic";
        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        return getSubCategoryKey(path, getMaterialKey(path));
    }

    // ── Handler-based transfers ───────────────────────────────────────────────

    /**
     * Shift-clicks the listed player-inventory slots into the open container,
     * skipping protected stacks, then re-sorts the container.
     */
    public static void moveSlotsToContainerDirect(
            class_1703 handler,
            List<Integer> handlerSlotIndices,
            class_2338 pos, String dim
    ) {
        // The protection check stays on in this overload, so protected and held-back stacks in the
        // list do not move.
        moveSlotsToContainerDirect(handler, handlerSlotIndices, pos, dim, false);
    }

    /**
     * Shift-clicks the listed player-inventory slots into the open container,
     * then re-sorts it with its recorded mode. When {@code chosen} is true the
     * transfer-protection check is skipped.
     */
    public static void moveSlotsToContainerDirect(
            class_1703 handler,
            List<Integer> handlerSlotIndices,
            class_2338 pos, String dim,
            boolean chosen
    ) {
        // Listed ids that are not player-inventory slots or are empty are skipped, and a full
        // cursor cancels the whole call.
        if (!handler.method_34255().method_7960()) return;
        List<int[]> actions = new ArrayList<>();
        for (int si : handlerSlotIndices) {
            class_1735 slot = handler.field_7761.get(si);
            if (!(slot.field_7871 instanceof class_1661)) continue;
            if (slot.method_7677().method_7960()) continue;
            // An explicit choice overrides transfer protection.
            if (!chosen && isTransferProtected(slot.method_7677(), slot.method_34266())) continue;
            actions.add(new int[]{handler.field_7763, si, 0, class_1713.field_7794.ordinal()});
        }
        if (actions.isEmpty()) return;
        int syncId = handler.field_7763;
        // The callback looks up the player's current handler (field_7512) rather than a screen,
        // and gives up if its sync id changed since submission.
        SortQueue.submit(syncId, actions, () -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;
            // The mode comes from the cache at callback time, so a sort recorded in the meantime
            // wins; without one, the configured click sort is used.
            class_1703 h = mc.field_1724.field_7512;
            if (h == null || h.field_7763 != syncId) return;
            int sortMode = getCachedSortMode(pos, dim);
            sortContainerDirect(h, pos, dim, sortMode >= 0 ? sortMode : containerClickSort());
        });
    }

    /** Same as {@link #quickStack} for a bare handler; re-sorts the container afterwards. */
    public static void quickStackDirect(
            class_1703 handler, int mode, class_2338 pos, String dim
    ) {
        // Unlike quickStack, a carried stack returns at once and no message is shown when nothing
        // matches.
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        if (!handler.method_34255().method_7960()) return;
        if (!hasContainerSlots(handler)) return;

        Set<class_1792> containerItems = new HashSet<>();
        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 slot = handler.field_7761.get(i);
            if (isStorageSlot(handler, slot.field_7874) && !slot.method_7677().method_7960()) {
                containerItems.add(slot.method_7677().method_7909());
            }
        }
        if (containerItems.isEmpty()) return;

        List<int[]> actions = new ArrayList<>();
        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 slot = handler.field_7761.get(i);
            if (!(slot.field_7871 instanceof class_1661) || slot.method_34266() < 9) continue;
            if (slot.method_7677().method_7960() || !containerItems.contains(slot.method_7677().method_7909())) continue;
            // Protected stacks and held-back keep slots never move.
            if (isTransferProtected(slot.method_7677(), slot.method_34266())) continue;
            actions.add(new int[]{handler.field_7763, i, 0, class_1713.field_7794.ordinal()});
        }
        if (actions.isEmpty()) return;

        int syncId = handler.field_7763;
        // After the shift-clicks, the container is re-sorted with its stored mode or the
        // configured one, on the same handler checks as moveSlotsToContainerDirect.
        SortQueue.submit(syncId, actions, () -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;
            class_1703 h = mc.field_1724.field_7512;
            if (h == null || h.field_7763 != syncId) return;
            int sortMode = getCachedSortMode(pos, dim);
            sortContainerDirect(h, pos, dim, sortMode >= 0 ? sortMode : containerClickSort());
        });
    }

    /**
     * Same as {@link #quickFill} for a bare handler; afterwards re-sorts the
     * player inventory if it has been sorted this session.
     */
    public static void quickFillDirect(class_1703 handler, int mode) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        if (!handler.method_34255().method_7960()) return;
        if (!hasContainerSlots(handler)) return;

        Set<class_1792> playerItems = new HashSet<>();
        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 slot = handler.field_7761.get(i);
            if (slot.field_7871 instanceof class_1661 && slot.method_34266() < 36
                    && !slot.method_7677().method_7960()) {
                playerItems.add(slot.method_7677().method_7909());
            }
        }
        if (playerItems.isEmpty()) return;

        List<int[]> actions = new ArrayList<>();
        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 slot = handler.field_7761.get(i);
            if (isStorageSlot(handler, slot.field_7874) && !slot.method_7677().method_7960()
                    && playerItems.contains(slot.method_7677().method_7909())) {
                actions.add(new int[]{handler.field_7763, i, 0, class_1713.field_7794.ordinal()});
            }
        }
        if (actions.isEmpty()) return;

        int syncId = handler.field_7763;
        SortQueue.submit(syncId, actions, () -> {
            // The flag is read when the callback runs, not when it is submitted, so an inventory
            // sort made meanwhile turns the follow-up on.
            if (!playerInventoryEverSorted) return;
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;
            class_1703 h = mc.field_1724.field_7512;
            if (h == null || h.field_7763 != syncId) return;
            sortPlayerInventoryDirect(h, lastPlayerSortMode);
        });
    }

    /**
     * Works like sortContainer from a bare handler: no menu refusal, and the given position and
     * dimension take the place of the open container's.
     */
    static void sortContainerDirect(
            class_1703 handler,
            class_2338 pos, String dim, int mode
    ) {
        // The layout is resolved before the mode is stored, so an AUTO request stores AUTO while
        // the sort itself uses the inferred layout.
        int layout = layoutFor(handler, mode);
        if (pos != null && dim != null) {
            WorldContainerCache cache = ContainerCacheManager.getActive();
            if (cache != null) cache.setSortMode(dim, pos, inferContainerType(handler), mode);
        }
        List<Integer> slotIds = new ArrayList<>();
        for (int i = 0; i < handler.field_7761.size(); i++)
            if (isStorageSlot(handler, i)) slotIds.add(i);
        if (!slotIds.isEmpty()) scheduleSort(handler, slotIds, layout);
    }

    /**
     * Handler-based twin of sortPlayerInventory; it also sets both player-sort fields and sorts
     * inventory indices 9 to 35.
     */
    public static void sortPlayerInventoryDirect(class_1703 handler, int mode) {
        playerInventoryEverSorted = true;
        lastPlayerSortMode = mode;
        List<Integer> slotIds = new ArrayList<>();
        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 slot = handler.field_7761.get(i);
            if (slot.field_7871 instanceof class_1661 && slot.method_34266() >= 9 && slot.method_34266() < 36)
                slotIds.add(i);
        }
        if (!slotIds.isEmpty()) scheduleSort(handler, slotIds, mode);
    }

    /**
     * Returns -1 for an unknown position, a missing cache or no snapshot; a snapshot whose
     * lastSortMode is itself negative also gives a negative value, which callers treat the same
     * way.
     */
    private static int getCachedSortMode(class_2338 pos, String dim) {
        if (pos == null || dim == null) return -1;
        WorldContainerCache cache = ContainerCacheManager.getActive();
        if (cache == null) return -1;
        ContainerSnapshot snap = cache.getWorldContainer(dim, pos);
        return snap != null ? snap.lastSortMode : -1;
    }

    // ── Quick Dump ────────────────────────────────────────────────────────────

    /**
     * Moves the open container's stacks into the player's inventory with
     * PICKUP clicks planned against a virtual copy of the slots:
     * <ul>
     *   <li>{@code mode == 0}: targets slots 9-35 only</li>
     *   <li>{@code mode == 1}: targets slots 9-35 + hotbar (0-8)</li>
     * </ul>
     * Matching partial stacks are filled before empty slots. A stack that
     * does not fully fit is put back on its source slot and the dump stops;
     * the container is then re-sorted with its recorded mode, if it has one.
     * The player inventory is re-sorted afterwards.
     */
    public static void quickDump(class_465<?> screen, int mode) {
        if (MenuDetector.refuseIfMenu(screen)) return;
        class_1703 handler = screen.method_17577();
        class_310 client  = class_310.method_1551();
        if (client.field_1724 == null) return;
        if (!handler.method_34255().method_7960()) return;

        // Planning runs on copies, so each planned click sees the effect of the clicks before it
        // without touching live slots.
        class_1799[] virtual = new class_1799[handler.field_7761.size()];
        for (int i = 0; i < virtual.length; i++) virtual[i] = handler.field_7761.get(i).method_7677().method_7972();

        // Main-grid targets come before hotbar targets in both loops, so mode 1 fills the hotbar
        // only after the main grid.
        List<Integer> mainSlots    = new ArrayList<>();  // preferred dump targets
        List<Integer> hotbarSlots = new ArrayList<>();  // only with mode 1
        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 slot = handler.field_7761.get(i);
            if (!(slot.field_7871 instanceof class_1661)) continue;
            int idx = slot.method_34266();
            if      (idx >= 9 && idx < 36) mainSlots.add(i);
            else if (idx < 9)               hotbarSlots.add(i);
        }

        List<Integer> targetSlots = new ArrayList<>(mainSlots);
        if (mode == 1) targetSlots.addAll(hotbarSlots);

        // Sources are non-empty storage slots in handler order, and each is moved as a whole
        // before the next is picked up.
        List<Integer> sources = new ArrayList<>();
        for (int i = 0; i < handler.field_7761.size(); i++) {
            if (isStorageSlot(handler, i) && !handler.field_7761.get(i).method_7677().method_7960())
                sources.add(i);
        }
        // An empty container still triggers the post-dump sort, so the Dump button always tidies
        // the player inventory.
        if (sources.isEmpty()) {
            // nothing to take — the inventory still gets its pass
            triggerPostDumpSort(screen);
            return;
        }

        // Read before any click, so the mode used by the deferred container re-sort is the one
        // recorded when the dump began.
        int containerSortMode = getOpenContainerSortMode();

        List<int[]> actions = new ArrayList<>();
        class_1799  cursor  = class_1799.field_8037;
        boolean itemsLeftInContainer = false;

        for (int srcIdx : sources) {
            if (virtual[srcIdx].method_7960()) continue;

            // pickup source stack onto cursor
            actions.add(new int[]{handler.field_7763, srcIdx, 0, class_1713.field_7790.ordinal()});
            cursor = virtual[srcIdx].method_7972();
            virtual[srcIdx] = class_1799.field_8037;

            // PRIORITY 1 — fill any matching partial stack (packs items)
            for (int tgtIdx : targetSlots) {
                if (cursor.method_7960()) break;
                class_1799 tgt = virtual[tgtIdx];
                if (tgt.method_7960() || !class_1799.method_31577(cursor, tgt)) continue;
                int space = tgt.method_7914() - tgt.method_7947();
                if (space <= 0) continue;
                actions.add(new int[]{handler.field_7763, tgtIdx, 0, class_1713.field_7790.ordinal()});
                int transfer = Math.min(cursor.method_7947(), space);
                tgt.method_7939(tgt.method_7947() + transfer);
                cursor.method_7939(cursor.method_7947() - transfer);
                if (cursor.method_7947() <= 0) cursor = class_1799.field_8037;
            }

            // PRIORITY 2 — fall back to an empty slot only if items remain
            for (int tgtIdx : targetSlots) {
                if (cursor.method_7960()) break;
                if (!virtual[tgtIdx].method_7960()) continue;
                actions.add(new int[]{handler.field_7763, tgtIdx, 0, class_1713.field_7790.ordinal()});
                virtual[tgtIdx] = cursor.method_7972();
                cursor = class_1799.field_8037;
            }

            if (cursor.method_7960()) continue;

            // could not fully place — put the rest back on the source, mark leftover
            actions.add(new int[]{handler.field_7763, srcIdx, 0, class_1713.field_7790.ordinal()});
            virtual[srcIdx] = cursor.method_7972();
            cursor = class_1799.field_8037;
            itemsLeftInContainer = true;
            break;
        }

        if (actions.isEmpty()) {
            triggerPostDumpSort(screen);
            return;
        }

        int  syncId = handler.field_7763;
        // The container is re-sorted only when something stayed behind and it has a recorded mode;
        // a full move or an unrecorded container skips it.
        boolean shouldReSortContainer = itemsLeftInContainer && containerSortMode >= 0;
        SortQueue.submit(syncId, actions,
                () -> {
                    class_310 mc = class_310.method_1551();
                    // The callback checks that the same menu is still open, sorts the player
                    // inventory, then defers the container re-sort until the queue drains.
                    if (!(mc.field_1755 instanceof class_465<?> syncedScreen)) return;
                    if (syncedScreen.method_17577().field_7763 != syncId) return;
                    triggerPostDumpSort(syncedScreen);
                    if (shouldReSortContainer) {
                        // Re-sort the container once the queue has drained.
                        SortQueue.setAfterDrain(() -> {
                            class_310 mc2 = class_310.method_1551();
                            if (!(mc2.field_1755 instanceof class_465<?> syncedScreen2)) return;
                            if (syncedScreen2.method_17577().field_7763 != syncId) return;
                            sortContainer(syncedScreen2, containerSortMode);
                        });
                    }
                });
    }

    /** Re-sorts the player inventory with the last player sort mode. */
    private static void triggerPostDumpSort(class_465<?> screen) {
        // Uses the remembered player mode, which starts at AUTO, and records it again through
        // sortPlayerInventory.
        sortPlayerInventory(screen, lastPlayerSortMode);
    }

    /**
     * Returns the stored sort mode for the currently open container, or -1 if
     * never sorted. Used to re-sort after a partial Dump leaves items behind.
     */
    private static int getOpenContainerSortMode() {
        // Same lookup as getCachedSortMode, keyed by the currently open container's position and
        // dimension.
        class_2338 pos = SortedClient.getOpenContainerPos();
        String   dim = SortedClient.getOpenContainerDim();
        if (pos == null || dim == null) return -1;
        WorldContainerCache cache = ContainerCacheManager.getActive();
        if (cache == null) return -1;
        ContainerSnapshot snap = cache.getWorldContainer(dim, pos);
        return snap != null ? snap.lastSortMode : -1;
    }

    /**
     * Every storage test in this class goes through StorageMenus, so both vanilla and third-party
     * menus are classified in one place.
     */
    static boolean isStorageSlot(class_1703 handler, int index) {
        return StorageMenus.isStorageSlot(handler, index);
    }

    private static boolean hasContainerSlots(class_1703 handler) {
        // A container needs more than 9 storage slots
        int count = 0;
        // Counts storage slots by each slot's own index; more than 9 is required, so 27- and
        // 54-slot containers pass and a 9-slot grid does not.
        for (class_1735 s : handler.field_7761) if (isStorageSlot(handler, s.field_7874)) count++;
        return count > 9;
    }

    /**
     * Returns {@code true} if the stack should skip automatic transfers
     * (quick-stack, quick-empty, handler-based moves) based on current
     * config rules. Explicit Sort never calls this — it sorts everything.
     */
    public static boolean isTransferProtected(class_1799 stack) {
        if (stack.method_7960()) return false;
        // Checks run in order: keep-all type list, then enchanted, named and tool protection from
        // the config; the first hit returns true and an empty stack is never protected.
        ModConfig cfg = ConfigManager.get();
        // Keep-all type list: a hard keep for automatic transfers.
        if (!cfg.stackBlacklist.isEmpty()) {
            String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            if (KeepRules.isKeepAll(id)) return true;
        }
        class_9304 enc   = stack.method_57824(class_9334.field_49633);
        // A stack counts as enchanted only when the component is present and method_57543 is false
        // for it.
        boolean enchanted = enc != null && !enc.method_57543();
        boolean named     = stack.method_57826(class_9334.field_49631);
        if (cfg.protectEnchanted    && enchanted)    return true;
        if (cfg.protectNamed        && named)        return true;
        if (cfg.protectAllTools     && isTool(stack)) return true;
        return false;
    }

    /** Protection PLUS the keep budget (slot index held back automatically). */
    public static boolean isTransferProtected(class_1799 stack, int invSlot) {
        // Adds the keep budget by inventory index, so a stack can be held back by its slot even
        // when the stack itself is unprotected.
        return isTransferProtected(stack) || KeepBudget.isHeld(invSlot);
    }

    // ── Core sort ─────────────────────────────────────────────────────────────

    private static boolean isTool(class_1799 stack) {
        // A stack is a tool if its item is one of four item classes or it carries the field_50077
        // component; getCategory uses the same test to place a stack in category 0.
        return stack.method_7909() instanceof class_9362
                || stack.method_57826(class_9334.field_50077)
                || stack.method_7909() instanceof class_1811
                || stack.method_7909() instanceof class_1835
                || stack.method_7909() instanceof class_1819;
    }

    private static void scheduleSort(class_1703 handler,
                                      List<Integer> slotIds, int mode) {
        class_310 client = class_310.method_1551();
        // No sort without a player or with a carried stack, since every planned PICKUP sequence
        // assumes it starts with an empty cursor.
        if (client.field_1724 == null) return;
        if (!handler.method_34255().method_7960()) return;

        // Flush pending work so a new batch never overlaps one still in flight.
        SortQueue.flush(client);

        // Copies keep planning from changing live stacks; current and slotIds are aligned by
        // position.
        List<class_1799> current = new ArrayList<>();
        for (int id : slotIds) current.add(handler.field_7761.get(id).method_7677().method_7972());

        // The grid width comes from slot y positions, so COLUMNS and ROWS follow the menu's real
        // row length.
        List<class_1799> target = applyLayout(current, mode, gridWidth(handler, slotIds));
        List<int[]> actions = buildActions(handler.field_7763, slotIds, current, target,
                findExternalTempSlot(handler, slotIds));

        // An already sorted range yields no actions and nothing is queued; otherwise pass 0 starts
        // the repair chain.
        if (!actions.isEmpty()) submitSortPass(handler.field_7763, slotIds, target, actions, 0);
    }

    /**
     * The row width of the sorted slots: the run of slots sharing the first
     * slot's y.
     */
    private static int gridWidth(class_1703 handler, List<Integer> slotIds) {
        // Reads the y of each sorted slot in slotIds order and passes the array to rowLength.
        int[] ys = new int[slotIds.size()];
        for (int i = 0; i < ys.length; i++)
            ys[i] = handler.field_7761.get(slotIds.get(i)).field_7872;
        return rowLength(ys);
    }

    /** Run length of leading entries sharing the first y; 9 when there are none. */
    static int rowLength(int[] ys) {
        if (ys.length == 0) return WIDTH;
        // Counts leading entries equal to the first y, e.g. {18,18,18,36} gives 3 and a 27-slot
        // chest with rows of 9 gives 9; an empty array gives WIDTH.
        int n = 0;
        while (n < ys.length && ys[n] == ys[0]) n++;
        return n;
    }

    /** Upper bound on repair passes chained after the initial sort pass. */
    private static final int MAX_REPAIR_PASSES = 2;

    /** Submits a sort pass; once it drains, re-reads the slots and chains a
     *  repair pass for whatever is still out of place. */
    private static void submitSortPass(int syncId, List<Integer> slotIds,
                                       List<class_1799> target, List<int[]> actions, int pass) {
        // The callback re-reads the live slots after the pass drains and chains another pass only
        // for what still differs from the target.
        SortQueue.submit(syncId, actions, () -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;
            // Repair passes only run on a remote server.
            if (mc.method_1542()) return;
            // Pass numbers 0, 1 and 2 are possible, so at most the initial pass and
            // MAX_REPAIR_PASSES repairs are queued.
            if (pass >= MAX_REPAIR_PASSES) return;
            class_1703 h = mc.field_1724.field_7512;
            if (h == null || h.field_7763 != syncId) return;
            if (!h.method_34255().method_7960()) return;

            // The repair plan starts from live copies taken after the previous pass, not from the
            // planned state.
            List<class_1799> cur = new ArrayList<>(slotIds.size());
            for (int id : slotIds) {
                // Any slot id outside the current handler stops the chain, since the saved ids no
                // longer line up with the slots.
                if (id < 0 || id >= h.field_7761.size()) return;   // layout moved — stop
                cur.add(h.field_7761.get(id).method_7677().method_7972());
            }
            // The same target is reused, so a repair only moves stacks still out of place; an
            // exact match produces no actions and ends the chain.
            List<int[]> repair = buildActions(syncId, slotIds, cur, target, findExternalTempSlot(h, slotIds));
            if (repair.isEmpty()) return;
            submitSortPass(syncId, slotIds, target, repair, pass + 1);
        });
    }

    /**
     * Merges stacks of the same item and components that are only partially
     * filled. The result may hold fewer stacks than the input: the caller pads.
     */
    private static List<class_1799> mergePartialStacks(List<class_1799> items) {
        // Empty inputs are dropped; the output keeps at most one non-full stack per item and
        // component kind, because each incoming stack either tops up that stack or starts a new
        // one.
        List<class_1799> merged = new ArrayList<>();
        for (class_1799 incoming : items) {
            if (incoming.method_7960()) continue;
            int maxCount = incoming.method_7914();
            // Stacks with a max count of 1 or less are copied through unmerged.
            if (maxCount <= 1) { merged.add(incoming.method_7972()); continue; }
            boolean absorbed = false;
            for (class_1799 existing : merged) {
                // Only the first non-full stack of the same item and components absorbs the
                // incoming stack.
                if (existing.method_7947() >= maxCount
                        || !class_1799.method_31577(existing, incoming)) continue;
                int space = maxCount - existing.method_7947();
                int take = Math.min(space, incoming.method_7947());
                existing.method_7933(take);
                // For example with max 64, an existing 50 and an incoming 30: take 14, existing
                // becomes 64 and a spill of 16 is appended as a new stack.
                int leftover = incoming.method_7947() - take;
                if (leftover > 0) {
                    class_1799 spill = incoming.method_7972();
                    spill.method_7939(leftover);
                    merged.add(spill);
                }
                absorbed = true;
                break;
            }
            if (!absorbed) merged.add(incoming.method_7972());
        }
        return merged;
    }

    private static List<class_1799> applyLayout(List<class_1799> original, int mode, int width) {
        // Total counts every slot, empty ones included, so the result can be padded or laid out
        // back to the full slot count.
        int total = original.size();
        // Build the creative-order cache once per sort for the comparator.
        Map<class_1792, Integer> creativeOrder = buildCreativeSortCache();

        // Strip empty slots; padding restores the size
        List<class_1799> items = original.stream()
                .filter(s -> !s.method_7960())
                .collect(Collectors.toCollection(ArrayList<class_1799>::new));

        // The flag is set from this container's contents and restored in finally, so getCategory
        // sees it only during this layout.
        boolean prevOreCtx = ORE_BLOCKS_AS_MISC.get();
        // With ore resources present (e.g. raw iron or coal, but not ore blocks), ore blocks are
        // classed as misc (3) beside them instead of as blocks (2).
        ORE_BLOCKS_AS_MISC.set(containerHasOreResources(items));
        try {

        // Merge partial stacks of the same type before laying out.
        if (ConfigManager.get().mergeStacks) items = mergePartialStacks(items);

        // shulker/bundle stacks group by delegate, keep full stack for output
        IdentityHashMap<class_1799, class_1799> delegates = new IdentityHashMap<>();
        // Only stacks whose delegate differs are stored; every lookup defaults to the stack
        // itself, and the real stack is still what gets placed.
        for (class_1799 s : items) {
            class_1799 d = shulkerDelegate(s);
            if (d != s) delegates.put(s, d);
        }

        // Sorting classifies each stack through its delegate, so a shulker box of mostly
        // cobblestone sorts beside cobblestone.
        List<class_1799> sorted = sortItems(items, creativeOrder, delegates);

        // Auto/Compact: pure sort + tail padding
        if (mode != SORT_COLUMNS && mode != SORT_ROWS) return padToSize(sorted, total);

        // Columns / Rows: group by break key, arrange in blocks of the grid width
        IdentityHashMap<class_1799, String> matBreakKeys = new IdentityHashMap<>();
        // Break keys also use the delegate and decide which stacks form a layout group in COLUMNS
        // and ROWS.
        for (class_1799 s : sorted) matBreakKeys.put(s, getBreakKey(delegates.getOrDefault(s, s), creativeOrder));

        // Group weights decide which groups get their own blocks first in buildLayoutBlocks.
        Map<String, Integer> matSizes = computeGroupSizes(sorted, matBreakKeys, delegates);

        return switch (mode) {
            case SORT_COLUMNS -> categoryColumns(sorted, total, matBreakKeys, matSizes, width);
            case SORT_ROWS    -> categoryRows(sorted, total, matBreakKeys, matSizes, width);
            default           -> padToSize(sorted, total);
        };
        } finally {
            ORE_BLOCKS_AS_MISC.set(prevOreCtx);
        }
    }

    private static List<class_1799> categoryRows(List<class_1799> sorted, int total, IdentityHashMap<class_1799, String> matBreakKeys,
                                                Map<String, Integer> matSizes,
                                                int width) {
        // For example 27 slots at width 9 gives 3 rows; at least 1 row is kept even when total is
        // below width.
        int totalRows = Math.max(1, total / width);
        List<List<class_1799>> blocks = buildLayoutBlocks(sorted, matBreakKeys, matSizes, totalRows, width);
        // Fill in block order: each block starts on a new row; items past
        // the last row are dropped from the layout.
        List<class_1799> result = new ArrayList<>(Collections.nCopies(total, class_1799.field_8037));
        int rowBase = 0;
        for (List<class_1799> block : blocks) {
            int n = block.size();
            for (int k = 0; k < n; k++) {
                // Index k of a block goes to row rowBase + k/width and column k%width; the bound
                // also covers a total that is not a multiple of width.
                int r = rowBase + k / width, c = k % width;
                if (r < totalRows && r * width + c < total) result.set(r * width + c, block.get(k));
            }
            // The next block starts on a fresh row: a block of 11 at width 9 uses two rows, so
            // rowBase grows by 2.
            rowBase += (n + width - 1) / width;
            if (rowBase >= totalRows) break;
        }
        return result;
    }

    private static List<class_1799> categoryColumns(List<class_1799> sorted, int total, IdentityHashMap<class_1799, String> matBreakKeys,
                                                   Map<String, Integer> matSizes,
                                                   int width) {
        // Capacity here is the number of columns and the line length is the row count, because
        // blocks are filled downwards.
        int rows = Math.max(1, total / width);
        // Blocks fill downward, each starting a new column.
        List<List<class_1799>> blocks = buildLayoutBlocks(sorted, matBreakKeys, matSizes, width, rows);
        List<class_1799> result = new ArrayList<>(Collections.nCopies(total, class_1799.field_8037));
        int colBase = 0;
        for (List<class_1799> block : blocks) {
            int n = block.size();
            for (int k = 0; k < n; k++) {
                // Index k goes to column colBase + k/rows, row k%rows; with 3 rows a block of 5
                // fills column 0 fully and the top two rows of column 1.
                int c = colBase + k / rows, r = k % rows;
                if (c < width && r * width + c < total) result.set(r * width + c, block.get(k));
            }
            // colBase grows by ceil(n/rows), e.g. 2 for the block of 5, and the loop ends once
            // every column is used.
            colBase += (n + rows - 1) / rows;
            if (colBase >= width) break;
        }
        return result;
    }

    /**
     * A candidate for its own block: an item type inside a dedicated group, with its stack count
     * as weight.
     */
    private record ItemCand(String mat, class_1792 item, int size) {}

    /**
     * Capacity is the number of lines (rows or columns) available and lineLen the slots per line;
     * every promotion is kept only if the whole layout still fits.
     */
    private static List<List<class_1799>> buildLayoutBlocks(
            List<class_1799> sorted,
            IdentityHashMap<class_1799, String> matBreakKeys,
            Map<String, Integer> matSizes,
            int capacity, int lineLen) {

        // LinkedHashMap preserves sorted order
        LinkedHashMap<String, List<class_1799>> groups = new LinkedHashMap<>();
        // Groups keep the sorted order of their first stack, so block order follows sort order.
        for (class_1799 s : sorted)
            groups.computeIfAbsent(matBreakKeys.get(s), k -> new ArrayList<>()).add(s);

        // Give each group of 2+ stacks its own block, heaviest first, while it fits.
        List<String> byWeight = new ArrayList<>(groups.keySet());
        // Heaviest first; List.sort is stable, so equal weights keep sorted order.
        byWeight.sort((a, b) -> Integer.compare(
                matSizes.getOrDefault(b, 0), matSizes.getOrDefault(a, 0)));
        Set<String> dedicated = new HashSet<>();
        Map<String, Set<class_1792>> promoted = new HashMap<>();
        for (String k : byWeight) {
            // Single-stack groups are never dedicated and always stay in the shared run.
            if (groups.get(k).size() < 2) continue;
            dedicated.add(k);
            // Greedy try-and-revert: with capacity 3 and width 9, groups A (10), B (4) and 5
            // singles fit with A alone (2 + 1 lines), but dedicating B too needs 4 lines, so B is
            // reverted.
            if (totalLines(groups, dedicated, promoted, lineLen) > capacity) dedicated.remove(k);
        }
        // Inside dedicated groups with several item types, give item types
        // their own blocks, most stacks first, while it still fits.
        List<ItemCand> cands = new ArrayList<>();
        // Only dedicated groups holding two or more item types offer candidates.
        for (String mat : dedicated) {
            Map<class_1792, Integer> counts = countByItem(groups.get(mat));
            if (counts.size() < 2) continue;
            counts.forEach((it, n) -> cands.add(new ItemCand(mat, it, n)));
        }
        // Candidates with more stacks are tried first, across all dedicated groups together.
        cands.sort((a, b) -> Integer.compare(b.size(), a.size()));
        for (ItemCand c : cands) {
            Set<class_1792> forMat = promoted.computeIfAbsent(c.mat(), x -> new HashSet<>());
            forMat.add(c.item());
            // Same try-and-revert as for groups, now counting the extra lines of each item type's
            // own block.
            if (totalLines(groups, dedicated, promoted, lineLen) > capacity) forMat.remove(c.item());
        }

        // Build blocks in group order. Non-dedicated groups share one run
        // until a dedicated group closes it and adds its own blocks.
        List<List<class_1799>> blocks = new ArrayList<>();
        List<class_1799> run = new ArrayList<>();
        // Non-dedicated groups collect into one run that is closed whenever a dedicated group
        // appears, matching how totalLines counts lines.
        for (var e : groups.entrySet()) {
            if (dedicated.contains(e.getKey())) {
                if (!run.isEmpty()) { blocks.add(run); run = new ArrayList<>(); }
                blocks.addAll(blocksForMaterial(e.getValue(),
                        promoted.getOrDefault(e.getKey(), Set.of())));
            } else run.addAll(e.getValue());
        }
        if (!run.isEmpty()) blocks.add(run);
        return blocks;
    }

    /**
     * LinkedHashMap keeps item types in first-seen order; counts are stacks, not items.
     */
    private static Map<class_1792, Integer> countByItem(List<class_1799> items) {
        Map<class_1792, Integer> counts = new LinkedHashMap<>();
        for (class_1799 s : items) counts.merge(s.method_7909(), 1, Integer::sum);
        return counts;
    }

    /**
     * Splits a group's items into layout blocks: one block per promoted item
     * type and one core block for the rest, in first-seen order.
     */
    private static List<List<class_1799>> blocksForMaterial(List<class_1799> items,
                                                           Set<class_1792> promotedItems) {
        // With nothing promoted the whole group is one block.
        if (promotedItems.isEmpty()) return List.of(items);
        // CORE is a fresh object that cannot equal any item key, e.g. [A,B,A,C] with B promoted
        // gives blocks [A,A,C] and [B].
        Object CORE = new Object();
        LinkedHashMap<Object, List<class_1799>> byKey = new LinkedHashMap<>();
        for (class_1799 s : items)
            byKey.computeIfAbsent(promotedItems.contains(s.method_7909()) ? s.method_7909() : CORE,
                    k -> new ArrayList<>()).add(s);
        return new ArrayList<>(byKey.values());
    }

    /** Line count of the layout for a given dedication/promotion state. */
    private static int totalLines(Map<String, List<class_1799>> groups,
                                  Set<String> dedicated,
                                  Map<String, Set<class_1792>> promoted,
                                  int lineLen) {
        // This must count lines exactly as buildLayoutBlocks assembles blocks, or the fit test
        // would accept layouts that overflow; each block or run takes ceil(size/lineLen) lines.
        int lines = 0, run = 0;
        for (var e : groups.entrySet()) {
            if (dedicated.contains(e.getKey())) {
                if (run > 0) { lines += (run + lineLen - 1) / lineLen; run = 0; }
                for (List<class_1799> b : blocksForMaterial(e.getValue(),
                        promoted.getOrDefault(e.getKey(), Set.of())))
                    lines += (b.size() + lineLen - 1) / lineLen;
            } else run += e.getValue().size();
        }
        if (run > 0) lines += (run + lineLen - 1) / lineLen;
        return lines;
    }

    /**
     * Orders stacks by, in turn: category; tier or sub-category; item type or group position;
     * ore tier; creative tab and position; enchantments and trim (tools and armour); item id;
     * and larger stacks first.
     */
    private static List<class_1799> sortItems(
            List<class_1799> items, Map<class_1792, Integer> creativeOrder,
            IdentityHashMap<class_1799, class_1799> delegates) {
        // Each group key gets the smallest creative position among its members, so a group sorts
        // where its earliest member would.
        Map<String, Integer> groupRepPos = new HashMap<>();
        for (class_1799 s : items) {
            class_1799 d = delegates.getOrDefault(s, s);
            String gk = getGroupKey(d, creativeOrder);
            int pos = creativeOrder.getOrDefault(d.method_7909(), Integer.MAX_VALUE);
            groupRepPos.merge(gk, pos, Math::min);
        }
        return items.stream()
                .sorted(Comparator
                        .<class_1799, Integer>comparing(s -> getCategory(delegates.getOrDefault(s, s)))
                        .thenComparingInt(s -> {
                            class_1799 d = delegates.getOrDefault(s, s);
                            // Equipment (category 0) orders by material tier; other stacks order
                            // by sub-category rank, where "generic" and any unlisted name get 9,
                            // after "trim" (8).
                            return getCategory(d) == 0 ? getItemTier(d) : SUBCAT_SEMANTIC_ORDER.getOrDefault(getSubCategoryName(d), 9);
                        })
                        .thenComparingInt(s -> {
                            class_1799 d = delegates.getOrDefault(s, s);
                            // Equipment then orders by item type (swords before axes and so on);
                            // other stacks by the group position, which keeps each material group
                            // together.
                            return getCategory(d) == 0 ? getItemTypeOrder(d) : groupRepPos.getOrDefault(getGroupKey(d, creativeOrder), Integer.MAX_VALUE);
                        })
                        .thenComparingInt(s -> getOreTier(delegates.getOrDefault(s, s)))
                        // creative tab index, so each tab's items form a contiguous run
                        .thenComparingInt(s -> { int pos = creativeOrder.getOrDefault(delegates.getOrDefault(s, s).method_7909(), Integer.MAX_VALUE);
                                                 // Tab index is position / 100000; an item with no
                                                 // position gets 999 and sorts after every tab.
                                                 return pos == Integer.MAX_VALUE ? 999 : pos / 100000; })
                        .thenComparingInt(s -> creativeOrder.getOrDefault(delegates.getOrDefault(s, s).method_7909(), Integer.MAX_VALUE))
                        .thenComparingInt(s -> { class_1799 d = delegates.getOrDefault(s, s); return getCategory(d) == 0 ? enchantSortKey(s) : 0; })
                        .thenComparing(s -> getCategory(delegates.getOrDefault(s, s)) == 0 ? getTrimKey(s) : "")
                        .thenComparing(s -> class_7923.field_41178.method_10221(delegates.getOrDefault(s, s).method_7909()).toString())
                        .thenComparingInt(s -> -s.method_7947()))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Row width used when there are no slot positions to measure.
     */
    private static final int WIDTH = 9;

    private static final int BREAK_MIN_SIZE = 4;

    /**
     * A form (e.g. "planks") needs at least this many stacks to get its own key in
     * computeFormBreakKeys.
     */
    private static final int FORM_PROMOTE_MIN = 2;

    // ── Sorting helpers ───────────────────────────────────────────────────────

    private static String getGroupKey(class_1799 stack, Map<class_1792, Integer> creativeOrder) {
        // Key is category, sub-category and material joined by "_"; "oak_planks", for example,
        // ends in "_wood_oak" after its category number.
        int cat = getCategory(stack);
        String path     = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        String material = getMaterialKey(path);
        return cat + "_" + getSubCategoryKey(path, material) + "_" + material;
    }

    private static String getSubCategoryName(class_1799 stack) {
        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        return getSubCategoryKey(path, getMaterialKey(path));
    }

    /**
     * Tier comes from the text before the first underscore: "diamond_sword" gives 6,
     * "turtle_helmet" and "elytra" give 99.
     */
    private static int getItemTier(class_1799 stack) {
        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        int under = path.indexOf('_');
        return under < 0 ? 99 : TOOL_TIER.getOrDefault(path.substring(0, under), 99);
    }

    /**
     * Suffix checks come first, so any "*_chestplate" gives 13; plain "bow", "crossbow", "shield",
     * "trident" and "elytra" fall through to the exact lookup.
     */
    private static int getItemTypeOrder(class_1799 stack) {
        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        // Suffix checks first so mod-added tools classify by their type
        if (path.endsWith("_chestplate"))   return ITEM_TYPE_ORDER.getOrDefault("chestplate",   99);
        if (path.endsWith("_leggings"))     return ITEM_TYPE_ORDER.getOrDefault("leggings",     99);
        if (path.endsWith("_pickaxe"))      return ITEM_TYPE_ORDER.getOrDefault("pickaxe",      99);
        if (path.endsWith("_crossbow"))     return ITEM_TYPE_ORDER.getOrDefault("crossbow",     99);
        if (path.endsWith("_shovel"))       return ITEM_TYPE_ORDER.getOrDefault("shovel",       99);
        if (path.endsWith("_helmet"))       return ITEM_TYPE_ORDER.getOrDefault("helmet",       99);
        if (path.endsWith("_sword"))        return ITEM_TYPE_ORDER.getOrDefault("sword",        99);
        if (path.endsWith("_shield"))       return ITEM_TYPE_ORDER.getOrDefault("shield",       99);
        if (path.endsWith("_boots"))        return ITEM_TYPE_ORDER.getOrDefault("boots",        99);
        if (path.endsWith("_axe"))          return ITEM_TYPE_ORDER.getOrDefault("axe",          99);
        if (path.endsWith("_hoe"))          return ITEM_TYPE_ORDER.getOrDefault("hoe",          99);
        if (path.endsWith("_bow"))          return ITEM_TYPE_ORDER.getOrDefault("bow",          99);
        // Exact match for the rest (elytra, trident, shears, ...)
        Integer exact = ITEM_TYPE_ORDER.get(path);
        // Any other path, e.g. "fishing_rod", gets 99 and sorts after every listed type.
        return exact != null ? exact : 99;
    }

    /**
     * Materials whose colour variants get a separate layout block per colour in getBreakKey.
     */
    private static final Set<String> COLOR_VARIANT_MATS = Set.of(
            "glass", "glass_pane", "wool", "carpet", "concrete", "concrete_powder",
            "terracotta", "candle");

    private static String extractColorPrefix(String path) {
        // Returns the leading colour word when followed by "_", e.g. "light_blue_wool" gives
        // "light_blue" and "tinted_glass" gives "tinted"; a path without one gives null.
        String[] colors = {"light_blue", "light_gray", "white", "orange", "magenta",
                "yellow", "lime", "pink", "gray", "cyan", "purple", "blue", "brown",
                "green", "red", "black", "tinted"};
        for (String c : colors) if (path.startsWith(c + "_")) return c;
        return null;
    }

    /** Break key for layout — groups equipment by item type, and ensures
     *  same-material color variants get individual blocks. */
    private static String getBreakKey(class_1799 stack, Map<class_1792, Integer> creativeOrder) {
        // Equipment groups by type alone, e.g. every sword shares "equip_0" whatever its material.
        if (getCategory(stack) == 0) return "equip_" + getItemTypeOrder(stack);
        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        String mat  = getMaterialKey(path);
        // Functional uses a family to group related blocks (redstone+repeater, piston+sticky)
        // but keeps other blocks separate
        if ("functional".equals(getSubCategoryName(stack))) {
            // Materials in FUNCTIONAL_FAMILY share one key, e.g. repeater and comparator both
            // become "signal"; other functional materials keep their own.
            String fam = FUNCTIONAL_FAMILY.getOrDefault(mat, mat);
            return getCategory(stack) + "_functional_" + fam;
        }
        // Color variants of same material get separate layout blocks per color
        if (COLOR_VARIANT_MATS.contains(mat)) {
            // For example "red_wool" has material "wool" and colour "red", so its key ends in
            // "_building_wool_red", apart from the other wool colours.
            String color = extractColorPrefix(path);
            if (color != null) {
                String sub = getSubCategoryKey(path, mat);
                return getCategory(stack) + "_" + sub + "_" + mat + "_" + color;
            }
        }
        return getGroupKey(stack, creativeOrder);
    }

    /** Shulker boxes and bundles sort as their dominant content item;
     *  named stacks and empty containers sort as themselves. */
    private static class_1799 shulkerDelegate(class_1799 stack) {
        // Named stacks keep their own identity, so a labelled shulker box sorts as itself.
        if (stack.method_57826(class_9334.field_49631)) return stack;
        Map<class_1792, Integer> totals = new HashMap<>();
        class_9288 container = stack.method_57824(class_9334.field_49622);
        // Counts from shulker contents and bundle contents are summed per item type.
        if (container != null)
            container.method_59714().forEach(s -> totals.merge(s.method_7909(), s.method_7947(), Integer::sum));
        class_9276 bundle = stack.method_57824(class_9334.field_49650);
        if (bundle != null)
            bundle.method_59707().forEach(s -> { if (!s.method_7960()) totals.merge(s.method_7909(), s.method_7947(), Integer::sum); });
        if (totals.isEmpty()) return stack;
        // The item with the largest total wins; on a tie the pick follows HashMap order and is not
        // fixed.
        class_1792 dominant = totals.entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey).orElse(null);
        if (dominant == null) return stack;
        // The delegate is a fresh single stack of the dominant item, used only for classification
        // and ordering.
        return new class_1799(dominant);
    }

    /** Named stacks first, then by total enchantment level (highest first), then plain. */
    private static int enchantSortKey(class_1799 stack) {
        // Named plus 5 levels gives -100005, unnamed with 3 levels gives -3, plain gives 0;
        // ascending order puts named first, then higher totals.
        boolean named = stack.method_57826(class_9334.field_49631);
        class_9304 enchants = stack.method_57824(class_9334.field_49633);
        int totalLevels = 0;
        if (enchants != null)
            for (class_6880<class_1887> e : enchants.method_57534())
                totalLevels += enchants.method_57536(e);
        // Any named stack sorts before every unnamed one as long as total levels stay below
        // 100000.
        if (named)           return -100000 - totalLevels;
        if (totalLevels > 0) return -totalLevels;
        return 0;
    }

    private static String getTrimKey(class_1799 stack) {
        // No trim gives "", which sorts before any trim key from McCompat.
        Object trim = stack.method_57824(class_9334.field_49607);
        if (trim == null) return "";
        return McCompat.trimKey(trim);
    }

    private static int getOreTier(class_1799 stack) {
        // Equipment and category-1 stacks all get 99 here, so this key only orders stacks of
        // category 2 and above.
        if (getCategory(stack) < 2) return 99;
        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        // For a material: "iron_block" 0, "iron_ingot" 1, "raw_iron_block" 2, "raw_iron" 3,
        // "iron_nugget" 4, "iron_ore" 99.
        if (path.endsWith("_ore"))   return 99;  // Ore goes last in material group
        if (path.endsWith("_block") && !path.startsWith("raw_")) return 0;
        if (path.startsWith("raw_") && path.endsWith("_block"))  return 2;
        if (path.startsWith("raw_")) return 3;
        if (path.endsWith("_nugget")) return 4;
        return 1;
    }

    /**
     * getMaterialKey and getFormSuffix strip these from the front one at a time, repeating, e.g.
     * "waxed_weathered_cut_copper" becomes "copper".
     */
    private static final List<String> VARIANT_PREFIXES = List.of(
            "waxed_", "stripped_", "exposed_", "weathered_", "oxidized_",
            "cut_", "chiseled_", "polished_", "smooth_", "cracked_", "mossy_",
            "cobbled_", "carved_", "infested_",
            "stained_",
            "light_blue_", "light_gray_", "white_", "orange_", "magenta_",
            "yellow_", "lime_", "pink_", "gray_", "cyan_", "purple_",
            "blue_", "brown_", "green_", "red_", "black_",
            "raw_", "potted_", "budding_", "flowering_", "attached_",
            "dead_", "dried_", "packed_", "rooted_", "coarse_",
            "tinted_", "reinforced_", "gilded_", "frosted_", "crying_",
            "potent_", "muddy_", "glazed_"
    );

    /**
     * A "_block" item of these materials is class 3 (misc), so storage blocks sort beside their
     * ingots and gems instead of with building blocks.
     */
    private static final Set<String> STORAGE_BLOCK_MATS = Set.of(
            "iron", "gold", "copper", "diamond", "emerald", "lapis", "coal", "netherite"
    );

    /**
     * Defaults to false; applyLayout and inferSortMode set it for the duration of their own call
     * and restore the previous value afterwards.
     */
    private static final ThreadLocal<Boolean> ORE_BLOCKS_AS_MISC = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * Ore blocks themselves are skipped; only non-ore items whose sub-category is "ore" count,
     * e.g. "raw_gold" or "coal".
     */
    private static boolean containerHasOreResources(List<class_1799> items) {
        for (class_1799 s : items) {
            if (s == null || s.method_7960()) continue;
            String path = class_7923.field_41178.method_10221(s.method_7909()).method_12832();
            if (path.endsWith("_ore")) continue;
            if ("ore".equals(getSubCategoryKey(path, getMaterialKey(path)))) return true;
        }
        return false;
    }

    /**
     * These material sets are checked in getSubCategoryKey in a fixed order, and the first
     * matching set wins, so a material in several sets takes the earlier one.
     */
    private static final Set<String> SUB_NETHER = Set.of(
            "quartz", "blackstone", "magma", "glowstone", "soul", "basalt",
            "obsidian", "ancient", "netherite", "nether", "crimson", "warped",
            "shroomlight", "blaze", "ghast", "wither", "netherrack",
            "weeping", "twisting"
    );
    private static final Set<String> SUB_END = Set.of(
            "end", "purpur", "chorus", "ender", "dragon", "elytra"
    );
    private static final Set<String> SUB_WOOD = Set.of(
            "oak", "spruce", "birch", "jungle", "acacia", "dark_oak",
            "cherry", "mangrove", "bamboo", "pale_oak"
    );
    private static final Set<String> SUB_BUILDING = Set.of(
            "stone", "granite", "diorite", "andesite", "deepslate", "cobblestone",
            "tuff", "calcite", "dripstone", "amethyst", "stone_brick", "smooth_stone",
            "stone_slab", "clay", "gravel", "dirt", "grass", "podzol", "mycelium",
            "sand", "sandstone", "mud", "terracotta", "cinnabar", "sulfur",
            "glass", "glass_pane", "wool", "carpet", "concrete", "concrete_powder",
            "sculk", "candle", "prismarine", "dark_prismarine", "conduit",
            "ice", "snow", "sponge"
    );
    private static final Set<String> SUB_ORE = Set.of(
            "iron", "gold", "copper", "diamond", "lapis", "emerald", "coal", "charcoal", "flint"
    );
    private static final Set<String> SUB_REDSTONE = Set.of(
            "redstone", "repeater", "comparator", "observer", "piston", "sticky",
            "hopper", "dispenser", "dropper", "lever", "tripwire", "detector",
            "activator", "daylight", "target", "note", "jukebox"
    );
    private static final Set<String> SUB_NATURE = Set.of(
            "wheat", "carrot", "potato", "beetroot", "pumpkin", "melon", "cocoa",
            "hay", "sugar", "sweet", "torchflower", "pitcher",
            "dandelion", "poppy", "allium", "orchid", "cornflower", "bluet",
            "sunflower", "lilac", "peony", "tulip", "daisy", "azalea",
            "moss", "spore", "lily", "fern", "vine", "cactus", "kelp",
            "seagrass", "mushroom", "fungus", "bush"
    );
    private static final Set<String> SUB_FUNCTIONAL = Set.of(
            "furnace", "campfire", "crafting", "smithing", "anvil", "grindstone",
            "stonecutter", "crafter", "enchanting", "brewing", "cauldron",
            "loom", "cartography", "fletching", "lectern", "bookshelf", "composter"
    );
    private static final Set<String> SUB_STORAGE = Set.of(
            "chest", "barrel"
    );

    /**
     * Rank of each sub-category in the sort; names not listed, such as "generic", fall back to 9
     * in sortItems.
     */
    private static final Map<String, Integer> SUBCAT_SEMANTIC_ORDER = Map.of(
            "wood",       0,
            "building",   1,
            "ore",        2,
            "nether",     3,
            "end",        4,
            "nature",     5,
            "functional", 6,
            "storage",    7,
            "trim",       8
    );

    /**
     * Only used for stacks whose sub-category is "functional": "copper_bulb" ends in "_bulb", so
     * it joins the "signal" family, while plain copper items fall under "ore".
     */
    private static final Map<String, String> FUNCTIONAL_FAMILY = Map.ofEntries(
        Map.entry("redstone",  "signal"),
        Map.entry("repeater",  "signal"),
        Map.entry("comparator","signal"),
        Map.entry("target",    "signal"),
        Map.entry("copper",    "signal"),
        Map.entry("lever",     "mechanical"),
        Map.entry("piston",    "mechanical"),
        Map.entry("sticky",    "mechanical"),
        Map.entry("dispenser", "automation"),
        Map.entry("dropper",   "automation"),
        Map.entry("crafter",   "automation"),
        Map.entry("hopper",    "automation")
    );

    /** Equipment material tier by id prefix. */
    private static final Map<String, Integer> TOOL_TIER = Map.of(
            "leather",   0,
            "wooden",    1,
            "stone",     2,
            "chainmail", 3,
            "iron",      4,
            "golden",    5,
            "diamond",   6,
            "netherite", 7
    );

    /** Equipment order by item type. */
    private static final Map<String, Integer> ITEM_TYPE_ORDER;

    static {
        // Insertion order follows the declared rank; the map is wrapped unmodifiable once the
        // static block ends.
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put("sword", 0);
        m.put("axe", 1);
        m.put("bow", 2);
        m.put("crossbow", 3);
        m.put("trident", 4);
        m.put("shield", 5);
        m.put("pickaxe", 6);
        m.put("shovel", 7);
        m.put("hoe", 8);
        m.put("shears", 9);
        m.put("flint_and_steel", 10);
        m.put("brush", 11);
        m.put("helmet", 12);
        m.put("chestplate", 13);
        m.put("leggings", 14);
        m.put("boots", 15);
        m.put("elytra", 16);
        ITEM_TYPE_ORDER = Collections.unmodifiableMap(m);
    }

    private static String getSubCategoryKey(String path, String material) {
        // First match wins; these three are forced to "generic" before the "soul_" prefix check
        // near the end would class them as nether.
        if (path.equals("soul_torch") || path.equals("soul_lantern") || path.equals("soul_campfire"))
            return "generic";
        // Smithing templates are caught before any material test, since their material key is
        // "smithing_template".
        if (path.endsWith("_smithing_template")) return "trim";
        if (SUB_NETHER.contains(material)) return "nether";
        if (SUB_END.contains(material) || path.contains("shulker")) return "end";
        if (path.endsWith("_sapling") || path.equals("mangrove_propagule")) return "nature";
        if (path.endsWith("_leaves")) return "nature";
        if (SUB_WOOD.contains(material)) return "wood";
        if (path.endsWith("_bulb")) return "functional";
        if (path.endsWith("_statue")) return "generic";
        // Any "_ore" path is "ore" here, after the nether, end and wood tests, so a nether ore
        // with material "quartz" is already "nether".
        if (SUB_ORE.contains(material) || path.endsWith("_ore")) return "ore";
        if (SUB_BUILDING.contains(material)) return "building";
        // Catches paths whose material key misses the building set, e.g. "small_amethyst_bud" with
        // material "small".
        if (path.contains("amethyst") || path.contains("dripstone") || path.equals("sea_lantern")) return "building";
        if (SUB_REDSTONE.contains(material)) return "functional";
        if (path.endsWith("_rail") || path.equals("rail") || path.startsWith("redstone_")
            || path.contains("_redstone") || path.contains("weighted_pressure_plate")) return "functional";
        if (SUB_FUNCTIONAL.contains(material)) return "functional";
        if (SUB_STORAGE.contains(material) || path.endsWith("_chest")) return "storage";
        if (SUB_NATURE.contains(material)) return "nature";
        if (path.endsWith("_seeds") || path.endsWith("_seed")
                || path.endsWith("_sapling") || path.contains("_berries") || path.equals("glow_berries")
                || path.contains("dripleaf")
                || path.contains("_flower") || path.startsWith("flower_") || path.endsWith("_dandelion") || path.endsWith("_grass")
                || path.equals("large_fern")
                || path.contains("coral") || path.equals("sea_pickle")
                || path.equals("glow_lichen") || path.equals("hanging_roots")
                || path.contains("moss") || path.startsWith("cave_vines")
                || path.equals("nether_wart") || path.equals("chorus_fruit")
                || path.equals("poisonous_potato")) return "nature";
        // Prefix fallback for paths whose material key missed SUB_NETHER, e.g. "nether_bricks"
        // with material "bricks" after prefix stripping.
        if (path.startsWith("nether_") || path.startsWith("soul_") || path.startsWith("crimson_")
                || path.startsWith("warped_") || path.startsWith("basalt") || path.contains("blackstone")
                || path.startsWith("quartz") || path.startsWith("magma") || path.startsWith("glowstone")
                || path.startsWith("obsidian") || path.startsWith("ancient_") || path.startsWith("netherite_")
                || path.startsWith("shroomlight")) return "nether";
        if (path.startsWith("end_") || path.startsWith("purpur") || path.startsWith("chorus_")
                || path.startsWith("ender_")) return "end";
        return "generic";
    }

    private static String getMaterialKey(String path) {
        // Ore paths lose "_ore" and a leading "deepslate_" or "nether_", e.g. "deepslate_gold_ore"
        // gives "gold" and "nether_quartz_ore" gives "quartz".
        if (path.endsWith("_ore")) {
            String base = path.substring(0, path.length() - 4);
            if (base.startsWith("deepslate_"))  base = base.substring(10);
            else if (base.startsWith("nether_"))      base = base.substring(7);
            return base;
        }
        // Fixed mappings put variants such as blast furnace and smoker, or wet sponge, under one
        // material.
        if (path.endsWith("_leaves")) return "leaves";
        if (path.equals("soul_torch"))     return "torch";
        if (path.equals("soul_lantern"))   return "lantern";
        if (path.equals("soul_campfire"))  return "campfire";
        if (path.equals("blast_furnace"))  return "furnace";
        if (path.equals("smoker"))         return "furnace";
        if (path.equals("chipped_anvil") || path.equals("damaged_anvil")) return "anvil";
        if (path.equals("wet_sponge")) return "sponge";
        if (path.equals("powder_snow")) return "snow";
        if (path.endsWith("_smithing_template")) return "smithing_template";
        // Checked before prefix stripping because "smooth_" is a variant prefix; otherwise
        // "smooth_stone_slab" would give "stone".
        if (path.startsWith("smooth_stone")) return "smooth_stone";

        String s = path;
        boolean stripped;
        // Strips one prefix per round and restarts the list, until no prefix matches.
        do {
            stripped = false;
            for (String pfx : VARIANT_PREFIXES) {
                if (s.startsWith(pfx)) { s = s.substring(pfx.length()); stripped = true; break; }
            }
        } while (stripped);

        // Two-word materials are kept whole, so "stone_bricks" gives "stone_brick" instead of
        // "stone".
        if (s.startsWith("stone_brick"))         return "stone_brick";
        if (s.startsWith("stone_slab"))          return "stone_slab";
        if (s.startsWith("glass_pane"))          return "glass_pane";
        if (s.startsWith("concrete_powder"))     return "concrete_powder";

        int first = s.indexOf('_');
        if (first == -1) return s;
        String w1 = s.substring(0, first);
        // "dark" and "pale" keep their second word, e.g. "dark_oak_log" gives "dark_oak" and
        // "pale_oak_planks" gives "pale_oak"; a single word such as "dirt" is returned as it is.
        if (w1.equals("dark") || w1.equals("pale")) {
            int second = s.indexOf('_', first + 1);
            return second == -1 ? s : s.substring(0, second);
        }
        return w1;
    }

    /**
     * Classifies each stack by its delegate and returns COLUMNS, ROWS or AUTO from category shares
     * and group counts.
     */
    private static int inferSortMode(List<class_1799> items) {
        List<class_1799> nonEmpty = items.stream().filter(s -> !s.method_7960()).collect(Collectors.toList());
        int n = nonEmpty.size();
        // Fewer than 5 stacks always sort plainly.
        if (n < 5) return SORT_AUTO;
        boolean prevOreCtx = ORE_BLOCKS_AS_MISC.get();
        ORE_BLOCKS_AS_MISC.set(containerHasOreResources(nonEmpty));
        try {
            Map<class_1792, Integer> creativeOrder = buildCreativeSortCache();
            IdentityHashMap<class_1799, class_1799> delegates = new IdentityHashMap<>();
            for (class_1799 s : nonEmpty) {
                class_1799 d = shulkerDelegate(s);
                if (d != s) delegates.put(s, d);
            }

            // Equipment is category 0; nature is category 1 or sub-category "nature"; building
            // counts building, wood, ore, nether and end sub-categories.
            int equipment = 0, building = 0, nature = 0;
            for (class_1799 s : nonEmpty) {
                class_1799 d = delegates.getOrDefault(s, s);
                int cat = getCategory(d);
                if (cat == 0) { equipment++; continue; }
                if (cat == 1) { nature++; continue; }
                switch (getSubCategoryName(d)) {
                    case "building", "wood", "ore", "nether", "end" -> building++;
                    case "nature" -> nature++;
                }
            }

            // Form break keys split groups more finely than plain break keys, e.g. oak planks and
            // oak logs separately when each form has 2 or more stacks.
            IdentityHashMap<class_1799, String> formBreakKeys = computeFormBreakKeys(nonEmpty, creativeOrder, delegates);
            Map<String, Integer> sizes = computeGroupSizes(nonEmpty, formBreakKeys, delegates);
            int numGroups = sizes.size();
            if (numGroups <= 2) return SORT_AUTO;

            // Bulky groups weigh 2 or more, counting stacks plus extra item types.
            int bulky = 0;
            for (int w : sizes.values()) if (w >= 2) bulky++;

            // With n=20: 11 equipment gives AUTO; 7 building gives COLUMNS with 3 or more bulky
            // groups, else ROWS; 7 nature gives ROWS.
            if (equipment >= n * 0.55) return SORT_AUTO;
            if (building >= n * 0.35) return bulky >= 3 ? SORT_COLUMNS : SORT_ROWS;
            if (nature >= n * 0.35) return SORT_ROWS;
            // Many groups: 20 stacks in 8 groups gives 40 < 72, so COLUMNS; 40 stacks in 8 groups
            // gives 80, not below 72, so ROWS; 4 to 6 groups give COLUMNS.
            if (numGroups >= 7) return (n * 2 < numGroups * 9) ? SORT_COLUMNS : SORT_ROWS;
            if (numGroups >= 4) return SORT_COLUMNS;
            return SORT_AUTO;
        } finally {
            ORE_BLOCKS_AS_MISC.set(prevOreCtx);
        }
    }

    /**
     * Returns the part after the material: "oak_planks" gives "planks", "oak" gives "".
     */
    private static String getFormSuffix(String path, String material) {
        if (path.equals(material)) return "";
        // A path starting with the material takes the remainder directly; otherwise variant
        // prefixes are stripped first.
        if (path.startsWith(material + "_")) return path.substring(material.length() + 1);
        String s = path;
        boolean stripped;
        do {
            stripped = false;
            for (String pfx : VARIANT_PREFIXES) {
                if (s.startsWith(pfx)) { s = s.substring(pfx.length()); stripped = true; break; }
            }
        } while (stripped);
        // After stripping, "stripped_oak_log" gives "log"; a path that still does not start with
        // the material gives "", i.e. no form.
        if (s.equals(material)) return "";
        if (s.startsWith(material + "_")) return s.substring(material.length() + 1);
        return "";
    }

    /**
     * First counts forms per base break key, then gives a stack its form key only when that key
     * was promoted.
     */
    private static IdentityHashMap<class_1799, String> computeFormBreakKeys(
            List<class_1799> sorted,
            Map<class_1792, Integer> creativeOrder,
            IdentityHashMap<class_1799, class_1799> delegates) {
        Map<String, Map<String, Integer>> formCounts = new HashMap<>();
        for (class_1799 s : sorted) {
            class_1799 d = delegates.getOrDefault(s, s);
            String baseKey = getBreakKey(d, creativeOrder);
            String path = class_7923.field_41178.method_10221(d.method_7909()).method_12832();
            String form = getFormSuffix(path, getMaterialKey(path));
            formCounts.computeIfAbsent(baseKey, k -> new HashMap<>()).merge(form, 1, Integer::sum);
        }
        // A form is promoted only when its base key has more than one distinct form and the form
        // itself has 2 or more stacks, e.g. planks x3 and log x2 promoted, slab x1 kept on the
        // base key.
        Set<String> promoted = new HashSet<>();
        for (var e : formCounts.entrySet()) {
            var forms = e.getValue();
            if (forms.size() <= 1) continue;
            for (var fe : forms.entrySet()) {
                if (!fe.getKey().isEmpty() && fe.getValue() >= FORM_PROMOTE_MIN)
                    promoted.add(e.getKey() + "_" + fe.getKey());
            }
        }
        IdentityHashMap<class_1799, String> result = new IdentityHashMap<>();
        for (class_1799 s : sorted) {
            class_1799 d = delegates.getOrDefault(s, s);
            String baseKey = getBreakKey(d, creativeOrder);
            String path = class_7923.field_41178.method_10221(d.method_7909()).method_12832();
            String form = getFormSuffix(path, getMaterialKey(path));
            String formKey = form.isEmpty() ? baseKey : baseKey + "_" + form;
            // Stacks with an empty form or an unpromoted form keep the base key.
            result.put(s, promoted.contains(formKey) ? formKey : baseKey);
        }
        return result;
    }

    /**
     * Size = stacks + (distinct item types - 1), e.g. 5 stacks of 3 item types gives 7, so mixed
     * groups weigh more than uniform ones.
     */
    private static Map<String, Integer> computeGroupSizes(
            List<class_1799> sorted,
            IdentityHashMap<class_1799, String> breakKeys,
            IdentityHashMap<class_1799, class_1799> delegates) {
        Map<String, Integer> stacks = new HashMap<>();
        Map<String, Set<class_1792>> types = new HashMap<>();
        for (class_1799 s : sorted) {
            class_1799 d = delegates.getOrDefault(s, s);
            String key = breakKeys.get(s);
            stacks.merge(key, 1, Integer::sum);
            types.computeIfAbsent(key, k -> new HashSet<>()).add(d.method_7909());
        }
        Map<String, Integer> sizes = new HashMap<>();
        for (String key : stacks.keySet()) {
            int sc = stacks.get(key);
            int tc = types.getOrDefault(key, Set.of()).size();
            sizes.put(key, sc + Math.max(0, tc - 1));
        }
        return sizes;
    }

    /** 0=equipment, 1=natural, 2=blocks, 3=misc, 99=empty/skip. */
    private static int getCategory(class_1799 stack) {
        // Empty stacks get 99; the remaining tests run in order and the first hit decides.
        if (stack.method_7960()) return 99;
        class_1792 item = stack.method_7909();

        // tools and weapons → cat 0
        if (item instanceof class_9362
                || item instanceof class_1811
                || item instanceof class_1835
                || item instanceof class_1819
                || stack.method_57826(class_9334.field_50077)) return 0;
        // Wearable non-block items → cat 0
        if (!(item instanceof class_1747) && McCompat.isWearable(stack, item))
            return 0;
        // Consumables → cat 1
        if (stack.method_57826(class_9334.field_50075)
                || stack.method_7976() == class_1839.field_8950
                || stack.method_7976() == class_1839.field_8946) return 1;

        if (item instanceof class_1747) {
            String path = class_7923.field_41178.method_10221(item).method_12832();
            if (path.endsWith("_block")) {
                String mat = getMaterialKey(path);
                // Only "_block" paths of the listed materials count, after getMaterialKey, so
                // "raw_iron_block" (material "iron") is also 3.
                if (STORAGE_BLOCK_MATS.contains(mat)) return 3;
            }
            // Ore blocks become 3 only while the thread-local flag is set by applyLayout or
            // inferSortMode; elsewhere they are 2.
            if (path.endsWith("_ore") && Boolean.TRUE.equals(ORE_BLOCKS_AS_MISC.get())) return 3;
            return 2;
        }
        String path = class_7923.field_41178.method_10221(item).method_12832();
        String sub = getSubCategoryKey(path, getMaterialKey(path));
        // Non-block items with a nature sub-category (e.g. seeds) are 1; everything else is misc,
        // 3.
        if ("nature".equals(sub)) return 1;
        return 3;
    }

    // ── Creative-sort cache ───────────────────────────────────────────────────

    private static volatile Map<class_1792, Integer> creativeSortCache = null;

    private static Map<class_1792, Integer> buildCreativeSortCache() {
        // Returns the cached map when present; otherwise tab contents are rebuilt from the current
        // world first.
        Map<class_1792, Integer> cached = creativeSortCache;
        if (cached != null) return cached;

        class_638 world = class_310.method_1551().field_1687;
        if (world != null) {
            // Without a world the tabs are read as they are, which can leave them empty and
            // trigger the registry fallback.
            class_1761.class_8128 ctx = new class_1761.class_8128(world.method_45162(), false, world.method_30349());
            for (class_1761 group : class_7923.field_44687) {
                group.method_47306(ctx);
            }
        }

        Map<class_1792, Integer> map = new IdentityHashMap<>();
        int groupIdx = 0;
        for (class_1761 group : class_7923.field_44687) {
            // position = tab index * 100_000 + position within the tab
            int pos = 0;
            for (class_1799 stack : group.method_47313()) {
                // Position = tab index * 100000 + place in the tab, e.g. tab 2, entry 15 gives
                // 200015; putIfAbsent keeps an item's first appearance.
                map.putIfAbsent(stack.method_7909(), groupIdx * 100_000 + pos);
                pos++;
            }
            groupIdx++;
        }
        // Only a non-empty map is cached, so an empty build is retried on the next call.
        if (!map.isEmpty()) {
            creativeSortCache = map;
        } else {
            // No tab contents yet: fall back to registry order, uncached
            Map<class_1792, Integer> rawMap = new IdentityHashMap<>();
            // Fallback positions are raw registry ids; they are rebuilt on every call until tab
            // contents exist.
            for (class_1792 item : class_7923.field_41178) {
                rawMap.put(item, class_7923.field_41178.method_10206(item));
            }
            return rawMap;
        }
        return map;
    }

    /**
     * The next buildCreativeSortCache call rebuilds positions from the creative tabs.
     */
    public static void invalidateCreativeSortCache() {
        creativeSortCache = null;
    }

    // ── Move plan ────────────────────────────────────────────────────────────

    /** An empty player-inventory slot outside the sorted set, usable as a
     *  swap temp; -1 if none. */
    private static int findExternalTempSlot(class_1703 handler, List<Integer> slotIds) {
        // Returns the first empty player slot (index below 36) outside the set being sorted; for a
        // player sort that is an empty hotbar slot, for a container sort any empty player slot.
        Set<Integer> sorting = new HashSet<>(slotIds);
        for (int s = 0; s < handler.field_7761.size(); s++) {
            if (sorting.contains(s)) continue;
            class_1735 slot = handler.field_7761.get(s);
            if (slot.field_7871 instanceof class_1661 && slot.method_34266() < 36
                    && slot.method_7677().method_7960()) return s;
        }
        return -1;
    }

    private static List<int[]> buildActions(int syncId, List<Integer> slotIds,
                                            List<class_1799> current, List<class_1799> target,
                                            int extTempSlot) {
        // State starts as the current order and is updated with copies as each click sequence is
        // planned, so later decisions see earlier moves.
        List<int[]> actions = new ArrayList<>();
        List<class_1799> state = new ArrayList<>(current);
        // Staging is possible with an external temp slot or any empty slot
        // inside the sorted set.
        boolean full = true;
        // Full means no empty slot inside the sorted set.
        for (class_1799 s : state) if (s.method_7960()) { full = false; break; }
        // Staging through an empty slot is possible with an external temp slot or any empty slot
        // in the set; without it, stacks that react to clicks are left alone.
        boolean canStage = extTempSlot >= 0 || !full;

        // Pass 1: swap the wanted stack into each slot.
        for (int i = 0; i < target.size(); i++) {
            class_1799 want = target.get(i);
            // Skipped: slots meant to end empty, stacks that react to clicks when staging is
            // impossible, exact matches, and, in a full set, same-kind stacks that pass 2 merges.
            if (want.method_7960() || !canStage && (isClickIntercepting(state.get(i)) || isClickIntercepting(want))
                    || stacksMatch(state.get(i), want)
                    // With no free slot, a same-kind stack already here is left
                    // to the merge pass below.
                    || (full && !state.get(i).method_7960() && class_1799.method_31577(state.get(i), want))) continue;

            // findFirst prefers stacks whose slot must leave anyway, starting after i, so a
            // settled earlier slot is rarely disturbed.
            int j = findFirst(state, target, want, i + 1);
            if (j >= 0) { buildSwapActions(syncId, slotIds, state, target, i, j, actions, extTempSlot); continue; }
        }

        // Pass 2: top up slots whose count is still short by merging from others.
        for (int i = 0; i < target.size(); i++) {
            // Pass 2 works only where the kind is right but the count is short, or the slot is
            // empty.
            class_1799 want = target.get(i);
            if (want.method_7960() || isClickIntercepting(want)) continue;
            class_1799 have = state.get(i);
            if (isClickIntercepting(have) || stacksMatch(have, want) || !have.method_7960() && !class_1799.method_31577(have, want)) continue;
            int haveCount = have.method_7960() ? 0 : have.method_7947();
            // Pulls from other slots of the same kind until the wanted count is reached or no
            // source is left.
            for (int k = 0; k < state.size() && haveCount < want.method_7947(); k++) {
                if (k == i) continue;
                class_1799 sk = state.get(k);
                if (sk.method_7960() || !class_1799.method_31577(sk, want)) continue;
                class_1799 tk = target.get(k);
                // A source that also wants this kind gives only its surplus: holding 40 with
                // target 32 allows 8; since a click moves all that fits, a deposit larger than the
                // surplus skips that source.
                if (!tk.method_7960() && class_1799.method_31577(tk, want)) {
                    int surplus = sk.method_7947() - tk.method_7947();
                    int deposit = Math.min(sk.method_7947(), want.method_7914() - haveCount);
                    if (surplus <= 0 || deposit > surplus || haveCount + deposit > want.method_7947()) continue;
                }
                // Pick up from k, then click i to deposit; a remainder left on the cursor is
                // clicked back onto k.
                actions.add(click(syncId, slotIds.get(k)));
                actions.add(click(syncId, slotIds.get(i)));
                // For example have 20, source 50, max 64: i becomes 64, remainder 6 returns to k.
                int combined = haveCount + sk.method_7947();
                int maxCount = want.method_7914();
                int newHaveCount = Math.min(combined, maxCount);

                int remainder = sk.method_7947() - (newHaveCount - haveCount);
                if (remainder > 0) {
                    actions.add(click(syncId, slotIds.get(k)));
                    class_1799 rem = sk.method_7972(); rem.method_7939(remainder);
                    state.set(k, rem);
                } else state.set(k, class_1799.field_8037);
                haveCount = newHaveCount;
                class_1799 newHave = want.method_7972();
                newHave.method_7939(haveCount);
                have = newHave;
                state.set(i, have);
            }
        }
        return actions;
    }

    private static void buildSwapActions(int syncId, List<Integer> slotIds,
                                         List<class_1799> state, List<class_1799> target,
                                         int i, int j, List<int[]> out, int extTempSlot) {
        // The planned state is updated with swapped copies once clicks are planned; if none are
        // planned, state stays as it was.
        class_1799 si = state.get(i), sj = state.get(j);
        if (isClickIntercepting(si) || isClickIntercepting(sj)) {
            // Bundles react to clicks with a cursor stack: go through a temp slot.
            int k = findSafeTempSlot(state, target, i, j);
            // Prefers a slot inside the set that is empty now and in the target, and otherwise the
            // external temp slot.
            int tempScreenSlot = k >= 0 ? slotIds.get(k) : extTempSlot;
            // With no temp at all, no clicks are planned and the slot stays as it is.
            if (tempScreenSlot < 0) return;
            int ii = slotIds.get(i), jj = slotIds.get(j);
            // Six clicks: i to temp, j to i, temp to j; no click lands while the cursor holds a
            // stack over an occupied slot.
            out.add(click(syncId, ii)); out.add(click(syncId, tempScreenSlot)); out.add(click(syncId, jj));
            out.add(click(syncId, ii)); out.add(click(syncId, tempScreenSlot)); out.add(click(syncId, jj));
            state.set(i, sj.method_7972());
            state.set(j, si.method_7972());
            return;
        }

        // Two stacks of the same kind would merge under a PICKUP click instead of swapping.
        boolean wouldMerge = !si.method_7960() && !sj.method_7960() && class_1799.method_31577(si, sj);
        if (wouldMerge) {
            class_1799 ti = target.get(i);
            // If i wants more of j's kind than j holds, swapping is pointless and pass 2 tops i up
            // instead.
            if (!ti.method_7960() && class_1799.method_31577(ti, sj) && ti.method_7947() > sj.method_7947()) {
                return;
            }
            int k = findSafeTempSlot(state, target, i, j);
            if (k < 0) {
                // Without a temp: if both fit in one stack, nothing is done; otherwise i is
                // clicked onto j, e.g. 40 and 30 with max 64 leaves j at 64 and i at 6.
                int combined = si.method_7947() + sj.method_7947();
                int max = si.method_7914();
                if (combined <= max) return;
                // j ends full, i keeps the excess
                out.add(click(syncId, slotIds.get(i)));
                out.add(click(syncId, slotIds.get(j)));
                out.add(click(syncId, slotIds.get(i)));
                class_1799 newJ = sj.method_7972(); newJ.method_7939(max);
                class_1799 newI = si.method_7972(); newI.method_7939(combined - max);
                state.set(j, newJ);
                state.set(i, newI);
                return;
            }
            // With a temp slot the swap uses the same six-click route, so the stacks trade places
            // without merging.
            int ki = slotIds.get(k);
            out.add(click(syncId, slotIds.get(i)));
            out.add(click(syncId, ki));
            out.add(click(syncId, slotIds.get(j)));
            out.add(click(syncId, slotIds.get(i)));
            out.add(click(syncId, ki));
            out.add(click(syncId, slotIds.get(j)));
            state.set(i, sj.method_7972());
            state.set(j, si.method_7972());
        } else {
            // Plain swap; an empty slot i needs no first pickup.
            if (!si.method_7960()) out.add(click(syncId, slotIds.get(i)));
            // Holding i's stack, clicking j exchanges it for j's different stack, and clicking i
            // places that; when i is empty, j's stack is simply moved to i.
            out.add(click(syncId, slotIds.get(j)));
            out.add(click(syncId, slotIds.get(i)));
            state.set(i, sj.method_7972());
            state.set(j, si.method_7972());
        }
    }

    /**
     * Every planned click is a PICKUP with the 0 entry in the third position.
     */
    private static int[] click(int syncId, int screenSlot) {
        return new int[]{syncId, screenSlot, 0, class_1713.field_7790.ordinal()};
    }

    private static boolean stacksMatch(class_1799 a, class_1799 b) {
        // Equal when both are empty, or when both hold the same item and components at the same
        // count.
        if (a.method_7960() && b.method_7960()) return true;
        if (a.method_7960() || b.method_7960()) return false;
        return class_1799.method_31577(a, b) && a.method_7947() == b.method_7947();
    }

    private static boolean isClickIntercepting(class_1799 s) {
        // Any non-empty stack of a class_5537 item counts; swaps involving one always go through a
        // temp slot.
        return !s.method_7960() && s.method_7909() instanceof class_5537;
    }

    /**
     * Chooses the position whose stack should move to the slot asking for want, in the order of
     * preference that the comments below give.
     */
    private static int findFirst(List<class_1799> state, List<class_1799> target, class_1799 want, int preferFrom) {
        // Exact matches sitting in slots that should end up empty, anywhere
        for (int i = 0; i < preferFrom; i++) {
            // Slots meant to end empty are taken first, anywhere in the list, since their stack
            // must move anyway.
            if (target.get(i).method_7960() && stacksMatch(state.get(i), want)) return i;
        }
        for (int i = preferFrom; i < state.size(); i++) {
            if (target.get(i).method_7960() && stacksMatch(state.get(i), want)) return i;
        }
        // Exact matches in later slots that are out of place
        for (int i = preferFrom; i < state.size(); i++) {
            if (stacksMatch(state.get(i), want) && !stacksMatch(state.get(i), target.get(i))) return i;
        }
        // Same item and count in later out-of-place slots
        for (int i = preferFrom; i < state.size(); i++) {
            class_1799 s = state.get(i);
            if (!s.method_7960() && s.method_31574(want.method_7909()) && s.method_7947() == want.method_7947()
                    && !stacksMatch(s, target.get(i))) return i;
        }
        // Any later slot with the same item
        for (int i = preferFrom; i < state.size(); i++) {
            class_1799 s = state.get(i);
            // Falls back to any later stack of the same item, whatever its count or components;
            // later merges may still be needed.
            if (!s.method_7960() && s.method_31574(want.method_7909())) return i;
        }
        // Earlier slots, out of place, as a last resort
        for (int i = 0; i < preferFrom; i++) {
            // Earlier slots are used last and only when out of place, so settled slots are not
            // disturbed.
            if (stacksMatch(state.get(i), want) && !stacksMatch(state.get(i), target.get(i))) return i;
        }
        for (int i = 0; i < preferFrom; i++) {
            class_1799 s = state.get(i);
            if (!s.method_7960() && s.method_31574(want.method_7909()) && s.method_7947() == want.method_7947()
                    && !stacksMatch(s, target.get(i))) return i;
        }
        return -1;
    }

    private static int findSafeTempSlot(List<class_1799> state, List<class_1799> target, int exclude1, int exclude2) {
        for (int k = 0; k < state.size(); k++) {
            if (k == exclude1 || k == exclude2) continue;
            // A slot empty now and in the target can hold a stack briefly without changing the
            // final layout.
            if (state.get(k).method_7960() && target.get(k).method_7960()) return k;
        }
        return -1;
    }

    /**
     * Appends empty stacks up to size and never shortens a longer list.
     */
    private static List<class_1799> padToSize(List<class_1799> list, int size) {
        List<class_1799> result = new ArrayList<>(list);
        while (result.size() < size) result.add(class_1799.field_8037);
        return result;
    }
}
