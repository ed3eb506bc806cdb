/*
 * Runs the nearby transfers and the death restore against an integrated test server. join starts a
 * class_1132 server, connects one player at (0.5, 64, 0.5) and wires its handler, world, player
 * and interaction manager into the shared client object mc. leave disconnects and nulls them all,
 * so no test sees another test's player. scene places five chests within two blocks of the player
 * and fills the player's inventory. Each test then runs one mode of startNearbyQuickStack, 0 for
 * Quick Stack and 1 for Smart Empty, and reads back contents as "count id" strings. Config comes
 * from a temp game dir, so defaults apply.
 */
package com.elmezo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elmezo.config.ConfigManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Where single-player nearby transfers send the player's stacks (the integrated server's batch). */
class SortedClientTest {
    @TempDir Path gameDir;
    private final class_310 mc = class_310.method_1551();
    private class_3218 world;

    @BeforeEach
    void join() {
        FabricLoader.getInstance().setGameDir(gameDir);
        ConfigManager.load();
        class_1132 server = new class_1132("t");
        class_634 h = server.connect(UUID.randomUUID(), "P", 0.5, 64, 0.5);
        // Each field set here is nulled again in leave, so a stale player or world never carries
        // into the next test.
        mc.server = server;
        mc.networkHandler = h;
        mc.field_1687 = h.world();
        mc.field_1724 = h.player();
        mc.field_1761 = h.interactionManager();
        // Chests are placed in this server-side world from method_30002, not through the client's
        // field_1687.
        world = server.method_30002();
    }

    @AfterEach
    void leave() {
        // The handler has to leave before it is nulled.
        mc.networkHandler.leave();
        mc.server = null;
        mc.networkHandler = null;
        mc.field_1687 = null;
        mc.field_1724 = null;
        mc.field_1761 = null;
    }

    private static class_1799 stack(String id, int n) {
        // method_60656 puts the bare id in the default namespace, which is why the contents
        // strings read minecraft:iron_ingot.
        return new class_1799(class_7923.field_41178.method_10223(class_2960.method_60656(id)), n);
    }

    /** A chest at (x, 64, z) holding the stacks in its first slots; {@code full} fills every other slot with cobblestone. */
    private class_1263 chest(int x, int z, boolean full, class_1799... stacks) {
        class_2338 pos = new class_2338(x, 64, z);
        world.method_8501(pos, class_2246.field_10034.method_9564());
        // The block entity at the new block serves as the chest's inventory, so the test fills
        // slots without opening the chest.
        class_1263 inv = (class_1263) world.method_8321(pos);
        for (int i = 0; i < inv.method_5439(); i++)
            inv.method_5447(i, i < stacks.length ? stacks[i] : full ? stack("cobblestone", 64) : class_1799.field_8037);
        return inv;
    }

    private static List<String> contents(class_1263 inv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < inv.method_5439(); i++)
            if (!inv.method_5438(i).method_7960() && !inv.method_5438(i).method_31574(class_1802.field_20412)) out.add(inv.method_5438(i).toString());
        return out;
    }

    /**
     * Writes straight into a player inventory slot, with no menu click.
     */
    private void inv(int slot, class_1799 stack) { mc.field_1724.method_31548().method_5447(slot, stack); }

    /** The scene: a dedicated iron chest with one free slot, an overflow with two iron stacks, a spruce
     *  chest, a chest of other stairs, a cobblestone chest with a little gold; iron, spruce stairs, gold
     *  and diamonds in the main inventory and iron in the hotbar. */
    private class_1263[] scene() {
        class_1263 dedicated = chest(2, 0, false);
        // 26 full stacks of iron in a 27-slot chest leave exactly one free slot, which the count
        // of 27 after Quick Stack checks.
        for (int i = 0; i < 26; i++) dedicated.method_5447(i, stack("iron_ingot", 64));
        class_1263 overflow = chest(-2, 0, false, stack("iron_ingot", 64), stack("iron_ingot", 64));
        class_1263 spruce = chest(0, 2, false, stack("spruce_planks", 64), stack("spruce_log", 64));
        class_1263 stairs = chest(0, -2, false, stack("oak_stairs", 64), stack("birch_stairs", 64));
        class_1263 mixed = chest(2, 2, true, stack("gold_ingot", 5));
        // Slots 9 to 13 hold the main-inventory stacks, 100 iron in all. Slot 0 holds the 7 hotbar
        // iron that must not move.
        inv(9, stack("iron_ingot", 64));
        inv(10, stack("iron_ingot", 36));
        inv(11, stack("spruce_stairs", 12));
        inv(12, stack("gold_ingot", 10));
        inv(13, stack("diamond", 5));
        inv(0, stack("iron_ingot", 7));
        return new class_1263[] {dedicated, overflow, spruce, stairs, mixed};
    }

    /** Quick Stack: the dedicated chest's free slot fills first and the rest spills into the other home
     *  of the item; items found in no container (stairs, diamonds) and gold with too little of it in the
     *  cobblestone chest stay, as do hotbar stacks. */
    @Test
    void quickStackChoosesHomes() {
        class_1263[] c = scene();
        SortedClient.startNearbyQuickStack(0);
        class_1263 dedicated = c[0], overflow = c[1], spruce = c[2], stairs = c[3], mixed = c[4];
        // Trace: of the 100 iron, 64 fill the dedicated chest's free slot, making 27 stacks, and
        // the remaining 36 become a third stack in the overflow chest.
        assertEquals(27, contents(dedicated).size());
        assertEquals(List.of("64 minecraft:iron_ingot", "64 minecraft:iron_ingot", "36 minecraft:iron_ingot"), contents(overflow));
        assertEquals(List.of("64 minecraft:spruce_planks", "64 minecraft:spruce_log"), contents(spruce));
        assertEquals(List.of("64 minecraft:oak_stairs", "64 minecraft:birch_stairs"), contents(stairs));
        // The 5 gold in a chest of cobblestone is too little to make it gold's home, so the gold
        // in slot 12 stays.
        assertEquals(List.of("5 minecraft:gold_ingot"), contents(mixed));
        class_1661 p = mc.field_1724.method_31548();
        // Slot 0 in the hotbar and the stacks without a home are untouched.
        assertEquals(List.of("7 minecraft:iron_ingot", "12 minecraft:spruce_stairs", "10 minecraft:gold_ingot", "5 minecraft:diamond"),
                List.of(p.method_5438(0).toString(), p.method_5438(11).toString(), p.method_5438(12).toString(), p.method_5438(13).toString()));
    }

    /** Smart Empty: every movable stack goes; spruce stairs to the spruce chest (material) over the chest
     *  of other stairs (sub-category only), gold into the room of its stack in the full cobblestone chest,
     *  diamonds (no home) to the chest of their sub-category with room, not the full ones. */
    @Test
    void smartEmptyRanksMaterialOverSubCategoryAndSkipsFullChests() {
        class_1263[] c = scene();
        SortedClient.startNearbyQuickStack(1);
        // Iron splits 64 and 36 as in Quick Stack. The diamonds, which have no home, go to the
        // overflow chest, because it has room and the full chests are skipped.
        assertEquals(List.of("64 minecraft:iron_ingot", "64 minecraft:iron_ingot", "36 minecraft:iron_ingot", "5 minecraft:diamond"), contents(c[1]));
        assertEquals(List.of("64 minecraft:spruce_planks", "64 minecraft:spruce_log", "12 minecraft:spruce_stairs"), contents(c[2]));
        assertEquals(List.of("64 minecraft:oak_stairs", "64 minecraft:birch_stairs"), contents(c[3]));
        // The cobblestone chest is full, so the 10 gold can only join its 5-gold stack: 5 + 10 =
        // 15, still within one stack.
        assertEquals(List.of("15 minecraft:gold_ingot"), contents(c[4]));
        // Slots 9 to 35 must all be empty; hotbar slot 0 is not checked.
        for (int i = 9; i < 36; i++) assertEquals(class_1799.field_8037, mc.field_1724.method_31548().method_5438(i));
    }

    /** Death restore matching: a stack with the snapshot's name claims its slot before a plain one of the
     *  item; a stack already where the snapshot wants its item stays; a stack the snapshot doesn't know
     *  gives way to the one it wants; a held cursor stops the restore, a null snapshot is no wish. */
    @Test
    void deathRestoreMatchesStacksToTheirSlots() {
        class_1799 named = stack("iron_ingot", 5);
        named.method_57379(class_9334.field_49631, class_2561.method_43470("Best"));
        // The snapshot is indexed by inventory slot and holds field_8037 except where the test
        // wants an item.
        class_1799[] snap = new class_1799[41];
        java.util.Arrays.fill(snap, class_1799.field_8037);
        snap[20] = named.method_7972();
        snap[21] = stack("iron_ingot", 5);
        snap[5] = stack("dirt", 3);
        snap[25] = stack("dirt", 3);
        // Start: plain iron in 0 and named iron in 1 are both wanted elsewhere. The dirt in 5 is
        // already where it is wanted. The dirt in 2 is wanted in 25, where an apple the snapshot
        // does not know sits.
        inv(0, stack("iron_ingot", 5));
        inv(1, named);
        inv(5, stack("dirt", 3));
        inv(2, stack("dirt", 3));
        inv(25, stack("apple", 1));
        class_1703 menu = mc.field_1724.field_7498;
        // A null snapshot is no wish and changes nothing.
        com.elmezo.sort.InventorySorter.restoreFromDeathSnapshot(menu, null);
        // With a stick held on the cursor the restore queues nothing, which the SortQueue check
        // confirms.
        menu.method_34254(stack("stick", 1));
        com.elmezo.sort.InventorySorter.restoreFromDeathSnapshot(menu, snap);
        assertEquals(true, com.elmezo.sort.SortQueue.isEmpty());
        menu.method_34254(class_1799.field_8037);
        // Only now, with an empty cursor, are the moves queued; tickHeadless then runs them
        // without a screen.
        com.elmezo.sort.InventorySorter.restoreFromDeathSnapshot(menu, snap);
        com.elmezo.sort.SortQueue.tickHeadless(mc);
        class_1661 p = mc.field_1724.method_31548();
        // Named iron wins slot 20 over the plain iron, which lands in 21. The dirt in 5 stays,
        // dirt moves from 2 to 25, and the apple it displaces ends in 2.
        assertEquals("Best", p.method_5438(20).method_7964().getString());
        assertEquals(List.of("5 minecraft:iron_ingot", "3 minecraft:dirt", "3 minecraft:dirt", "1 minecraft:apple"),
                List.of(p.method_5438(21).toString(), p.method_5438(5).toString(), p.method_5438(25).toString(), p.method_5438(2).toString()));
    }
}
