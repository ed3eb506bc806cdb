/*
 * Runs InventorySorter's plans on in-memory inventories and menus and checks the slot contents
 * they end with. SortFixture.join sets up a player on host sort.test. Each test fills slots with
 * put or stack, calls a sort or dump entry point, and calls drain() to run the queued clicks to
 * the end. show() then prints the non-empty slots in a range as "index:count id". Before each
 * test, the per-tick pacing and the last player sort mode are reset to fixed values so earlier
 * tests do not leak into later ones.
 */
package com.elmezo.sort;

import static com.elmezo.sort.InventorySorter.*;
import static com.elmezo.sort.SortFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.client.KeepBudget;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.ModConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The sorter's plans, clicked through the stand-in menus on a server (no spare slots assumed). */
class InventorySorterTest {
    class_746 player;
    class_1661 inv;

    @BeforeEach
    void join() {
        player = SortFixture.join("sort.test");
        inv = player.method_31548();
        // Pacing and the remembered mode are static config or sorter state, so they are set again
        // for every test.
        ConfigManager.get().sortActionsPerTick = 0;
        lastPlayerSortMode = SORT_AUTO;
    }

    @AfterEach
    void leave() { SortFixture.leave(); }

    /** Equipment, food, blocks (wood, then building by creative tab), misc; partial stacks merge unless turned off; the hotbar stays. */
    @Test
    void compactOrdersByCategoryAndMergesPartialStacks() {
        // put takes slot, id, count triples; slot 0 is in the hotbar and the rest are in the main
        // inventory.
        put(inv, 0, "dirt", 5, 9, "stone", 40, 13, "iron_ingot", 3, 17, "bow", 1, 20, "stone", 40, 25, "apple", 2, 30, "oak_log", 10, 33, "dirt", 7);
        sortPlayerInventoryDirect(player.field_7498, SORT_AUTO);
        drain();
        // Hotbar slot 0 keeps its 5 dirt. The two 40-stone stacks merge as 80 = 64 + 16, and the
        // two dirt stacks stay apart because one is in the hotbar.
        assertEquals("0:5 dirt 9:1 bow 10:2 apple 11:10 oak_log 12:7 dirt 13:64 stone 14:16 stone 15:3 iron_ingot", show(inv, 0, 36));
        assertTrue(playerInventoryEverSorted);

        ConfigManager.get().mergeStacks = false;
        // Stone is rewritten in slots 13 and 14 and added in slot 20, giving three stacks of 40,
        // 30 and 50.
        put(inv, 13, "stone", 40, 14, "stone", 30, 20, "stone", 50);
        sortPlayerInventoryDirect(player.field_7498, SORT_AUTO);
        drain();
        // With merging off, each stack keeps its count, and equal items are ordered largest first:
        // 50, 40, 30.
        assertEquals("0:5 dirt 9:1 bow 10:2 apple 11:10 oak_log 12:7 dirt 13:50 stone 14:40 stone 15:30 stone 16:3 iron_ingot", show(inv, 0, 36));
    }

    /** A chest with every slot taken, and a full inventory, still reaches the plan: swaps need no spare slot and merges free some. */
    @Test
    void fullContainerSortsWithoutASpareSlot() {
        class_1277 box = new class_1277(27);
        String[] ids = {"stone", "dirt", "sand", "gunpowder", "oak_log", "oak_planks", "chest", "spruce_log", "spruce_wood",
            "stripped_spruce_log", "spruce_planks", "spruce_stairs", "spruce_slab", "spruce_fence", "oak_stairs", "birch_stairs",
            "iron_ingot", "gold_ingot", "diamond", "redstone", "stone", "bone", "string", "cobblestone", "flint", "leather", "paper"};
        // Stone appears twice, 30 in slot 0 and 50 in slot 20, so merging yields 64 + 16 while
        // every other slot holds a full 64.
        for (int i = 0; i < 27; i++) box.method_5447(i, stack(ids[i], i == 0 ? 30 : i == 20 ? 50 : 64));
        // One apple in every player slot leaves no empty slot anywhere to park items in.
        for (int i = 0; i < 36; i++) inv.method_5447(i, stack("apple", 1));
        class_1707 menu = class_1707.rows3(3, inv, box);
        player.field_7512 = menu;
        sortContainerDirect(menu, null, null, SORT_COMPACT);
        drain();
        assertEquals("0:64 oak_log 1:64 oak_planks 2:64 oak_stairs 3:64 spruce_log 4:64 spruce_wood 5:64 stripped_spruce_log "
                + "6:64 spruce_planks 7:64 spruce_stairs 8:64 spruce_slab 9:64 spruce_fence 10:64 birch_stairs 11:64 cobblestone 12:64 dirt "
                + "13:64 sand 14:64 stone 15:16 stone 16:64 chest 17:64 iron_ingot 18:64 gold_ingot 19:64 diamond 20:64 flint "
                + "21:64 redstone 22:64 bone 23:64 string 24:64 gunpowder 25:64 leather 26:64 paper", show(box, 0, 27));
        assertTrue(menu.method_34255().method_7960());
    }

    /** AUTO picks a layout from the contents; the container button's modes resolve to a layout (Alt compacts, plain = configured). */
    @Test
    void containerLayoutFollowsContentsAndButtonMode() throws Exception {
        // inferSortMode is private, so reflection opens it; it takes the stack list and returns a
        // mode.
        Method infer = InventorySorter.class.getDeclaredMethod("inferSortMode", List.class);
        infer.setAccessible(true);
        Object[][] cases = {
            {SORT_AUTO, "stone dirt sand apple"},                              // fewer than 5 stacks
            {SORT_AUTO, "stone stone stone stone stone"},                      // 2 groups or fewer
            {SORT_AUTO, "bow shield trident mace stone"},                      // mostly equipment
            {SORT_COLUMNS, "stone stone dirt dirt sand sand apple"},           // building, 3 groups of 2+
            {SORT_ROWS, "stone stone dirt sand cobblestone"},                  // building, fewer such groups
            {SORT_ROWS, "apple apple apple iron_ingot gold_ingot"},            // mostly food and nature
            {SORT_COLUMNS, "redstone bone string gunpowder paper"},            // 4 to 6 groups of anything else
        };
        for (Object[] c : cases) {
            List<class_1799> items = new ArrayList<>();
            for (String id : ((String) c[1]).split(" ")) items.add(stack(id, 1));
            // The item string is the failure message, so a failing case names itself.
            assertEquals(c[0], infer.invoke(null, items), (String) c[1]);
        }
        ConfigManager.get().containerClickSort = ModConfig.ContainerClickSort.ROWS;
        // Button mode 0 follows the configured ROWS, or compacts with Alt; mode 1 gives COLUMNS
        // even with Alt held, and mode 2 gives ROWS.
        assertEquals(SORT_ROWS, containerSortForClick(0, false));
        assertEquals(SORT_COMPACT, containerSortForClick(0, true));
        assertEquals(SORT_COLUMNS, containerSortForClick(1, true));
        assertEquals(SORT_ROWS, containerSortForClick(2, false));
    }

    /** Keep-all rules and the protect toggles shield a stack; a counted rule holds the first N stacks, hotbar first, larger first. */
    @Test
    void transferProtectionAndKeepBudget() {
        ModConfig cfg = ConfigManager.get();
        // "minecraft:stone" keeps every stack, while "dirt 2" is a counted rule that keeps two
        // stacks of dirt.
        cfg.stackBlacklist = new ArrayList<>(List.of("minecraft:stone", "dirt 2"));
        assertTrue(isTransferProtected(stack("stone", 1)));
        // A counted rule does not protect a stack checked without a slot.
        assertFalse(isTransferProtected(stack("dirt", 1)));
        put(inv, 3, "dirt", 5, 9, "dirt", 64, 10, "dirt", 30, 11, "dirt", 64, 12, "sand", 64);
        // Hotbar slot 3 comes first, then the larger of the rest; of the two 64-dirt stacks, slot
        // 9 is held and slot 11 is not.
        assertEquals(Set.of(3, 9), KeepBudget.heldSlots(inv));
        assertTrue(isTransferProtected(inv.method_5438(9), 9));
        assertFalse(isTransferProtected(inv.method_5438(11), 11));

        class_1799 bow = stack("bow", 1), named = stack("apple", 1);
        named.method_57379(class_9334.field_49631, class_2561.method_43470("Lunch"));
        // By default, neither a tool nor a named stack is protected.
        assertFalse(isTransferProtected(bow) || isTransferProtected(named));
        cfg.protectAllTools = true;
        cfg.protectNamed = true;
        assertTrue(isTransferProtected(bow) && isTransferProtected(named));
    }

    /** Quick Dump tops up partial stacks, then takes empty slots; what does not fit goes back and the dump stops. Shift adds the hotbar. */
    @Test
    void quickDumpStopsWhenTheInventoryIsFull() {
        class_1277 box = new class_1277(27);
        put(box, 0, "stone", 20, 1, "dirt", 10, 2, "sand", 5);
        put(inv, 9, "stone", 50);
        // Slots 10 to 34 are full, slot 9 holds 50 stone, and only slot 35 is empty in the main
        // inventory.
        for (int i = 10; i < 35; i++) inv.method_5447(i, stack("apple", 64));
        class_1707 menu = class_1707.rows3(4, inv, box);
        player.field_7512 = menu;
        class_465<?> screen = new class_465<>(menu, inv, class_2561.method_43470("Chest"));
        MC.field_1755 = screen;
        quickDump(screen, 0);
        drain();
        // The 20 stone fill the partial stack as 50 + 20 = 64 + 6, and the 6 take the last empty
        // slot. Dirt and sand find no room and stay in the chest, and the hotbar is not used.
        assertEquals("1:10 dirt 2:5 sand", show(box, 0, 27));
        assertEquals("34:64 stone 35:6 stone", show(inv, 34, 36));
        assertEquals("", show(inv, 0, 9));
        // The second call, with 1, also fills the hotbar, so dirt and sand land in its first two
        // slots and the chest is emptied.
        quickDump(screen, 1);
        drain();
        assertEquals("", show(box, 0, 27));
        assertEquals("0:10 dirt 1:5 sand", show(inv, 0, 9));
    }
}
