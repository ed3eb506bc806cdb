/*
 * Drives each container-screen button through a scripted single-player game and checks the
 * resulting slots, chat or screen. play builds the script and writes an optional config,
 * GameRun.run returns the whole console output, and slots cuts the indented slot lines that follow
 * one chosen step out of that output; AutoSortJobsTest imports both helpers. In a menu listing the
 * chest holds 0-26, the main inventory 27-53 and the hotbar 54-62, while the inventory listing
 * shows hotbar slot 0 as 36.
 */
package com.elmezo.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The container-screen buttons, clicked as a player does in a single-player world. */
class ButtonJobsTest {
    @TempDir Path gameDir;

    /** Runs the script after joining single player with a chest at 1 64 0. */
    static String play(Path gameDir, String config, String... script) throws Exception {
        // With null nothing is written, so the mod starts from its defaults; otherwise config is
        // one or more JSON members spliced in after configVersion, e.g. "sortActionsPerTick": 2
        // gives {"configVersion": 2, "sortActionsPerTick": 2}.
        if (config != null) {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/sorted.json"), "{\"configVersion\": 2, " + config + "}");
        }
        // Every script starts in single player with a north-facing chest at 1 64 0, so tests only
        // fill it and open it.
        List<String> lines = new ArrayList<>(List.of("join sp", "place 1 64 0 chest north"));
        lines.addAll(List.of(script));
        return GameRun.run(gameDir, lines.toArray(String[]::new));
    }

    /** The slot lines printed by the n-th (0-based) action {@code action} of the script. */
    static String slots(String out, String action, int n) {
        String[] lines = out.split("\n");
        // seen starts at -1 and, because || short-circuits, rises only on an exact match of the
        // echoed step, so n = 0 takes the first match and n = 1 skips one. Equality also keeps ">
        // click sorted:widget/sort_container right" from matching the plain click.
        for (int i = 0, seen = -1; i < lines.length; i++) {
            if (!lines[i].equals("> " + action) || ++seen < n) continue;
            StringBuilder sb = new StringBuilder();
            // Starts two lines down to skip the header printed after the echo, then takes lines
            // indented by two spaces until the first line that is not; a step with no slot lines
            // gives an empty string, as C4 expects.
            for (int k = i + 2; k < lines.length && lines[k].startsWith("  "); k++) sb.append(lines[k].strip()).append('\n');
            return sb.toString().strip();
        }
        // Fewer than n + 1 matches fail the test, with the whole output attached.
        throw new AssertionError(action + " #" + n + "\n" + out);
    }

    /** C1: the search button opens the container search. */
    @Test
    void searchButton() throws Exception {
        String out = play(gameDir, null, "use 1 64 0", "tick 2", "click sorted:widget/search", "tick", "screen");
        assertTrue(out.contains("[screen] ContainerSearchScreen \"Search Containers\""), out);
    }

    /** C2: Sort Inventory sorts slots 9-35: shift lays out columns, ctrl rows, a plain click compacts. */
    @Test
    void sortInventory() throws Exception {
        String out = play(gameDir, null, "inv 9 minecraft:stone 64", "inv 20 minecraft:dirt 64", "inv 12 minecraft:oak_log 64",
                "inv 30 minecraft:stone 64", "inv 10 minecraft:dirt 10", "inv 25 minecraft:oak_log 64", "inv 26 minecraft:oak_planks 64",
                "inv 27 minecraft:oak_planks 64", "inv 15 minecraft:apple 5", "inv 16 minecraft:bow", "inv 17 minecraft:iron_ingot 20",
                "inv 0 minecraft:dirt 3", "use 1 64 0", "tick 2",
                "hold shift", "click sorted:widget/sort_inventory", "release shift", "tick", "inventory",
                "hold ctrl", "click sorted:widget/sort_inventory", "release ctrl", "tick", "inventory",
                "click sorted:widget/sort_inventory", "tick", "inventory");
        // Hotbar slot 0 is listed as 36 and is the same after all three sorts, since only 9-35 are
        // sorted.
        String hotbar = "\n36: 3 minecraft:dirt";
        // Columns: one kind per column, its second stack nine slots down, as oak log at 10 and 19
        // and dirt at 12 and 21; dirt stays split as 64 and 10 because a full stack takes no more.
        assertEquals("9: 1 minecraft:bow\n10: 64 minecraft:oak_log\n11: 64 minecraft:oak_planks\n12: 64 minecraft:dirt\n13: 64 minecraft:stone\n"
                + "14: 20 minecraft:iron_ingot\n18: 5 minecraft:apple\n19: 64 minecraft:oak_log\n20: 64 minecraft:oak_planks\n21: 10 minecraft:dirt\n"
                + "22: 64 minecraft:stone" + hotbar, slots(out, "inventory", 0));
        // Rows: stacks run along rows rather than down columns, as oak log and planks at 18-21 and
        // dirt, stone and iron at 27-31.
        assertEquals("9: 1 minecraft:bow\n10: 5 minecraft:apple\n18: 64 minecraft:oak_log\n19: 64 minecraft:oak_log\n20: 64 minecraft:oak_planks\n"
                + "21: 64 minecraft:oak_planks\n27: 64 minecraft:dirt\n28: 10 minecraft:dirt\n29: 64 minecraft:stone\n30: 64 minecraft:stone\n"
                + "31: 20 minecraft:iron_ingot" + hotbar, slots(out, "inventory", 1));
        // Compact: the 11 stacks fill 9-19 with no gaps, in the same kind order as the other two
        // modes.
        assertEquals("9: 1 minecraft:bow\n10: 5 minecraft:apple\n11: 64 minecraft:oak_log\n12: 64 minecraft:oak_log\n13: 64 minecraft:oak_planks\n"
                + "14: 64 minecraft:oak_planks\n15: 64 minecraft:dirt\n16: 10 minecraft:dirt\n17: 64 minecraft:stone\n18: 64 minecraft:stone\n"
                + "19: 20 minecraft:iron_ingot" + hotbar, slots(out, "inventory", 2));
    }

    /** C3: Quick Stack moves main-inventory stacks of items the chest holds; the hotbar stays. */
    @Test
    void quickStackInAContainer() throws Exception {
        String out = play(gameDir, null, "put 1 64 0 0 minecraft:stone 10", "put 1 64 0 3 minecraft:dirt 3", "inv 9 minecraft:stone 5",
                "inv 20 minecraft:dirt 60", "inv 12 minecraft:oak_log 7", "inv 2 minecraft:stone 7", "use 1 64 0", "tick 2",
                "click sorted:widget/quick_stack", "tick", "menu");
        // Stone 10 + 5 = 15 and dirt 3 + 60 = 63 go into the chest; oak log stays at 30 (inventory
        // 12) as the chest holds none, and hotbar stone stays at 56.
        assertEquals("0: 15 minecraft:stone\n3: 63 minecraft:dirt\n30: 7 minecraft:oak_log\n56: 7 minecraft:stone", slots(out, "menu", 0));
    }

    /** C4: on the inventory screen Quick Stack starts the nearby quick stack, the carried-item pick, and with Shift the smart empty. */
    @Test
    void quickStackElsewhere() throws Exception {
        String out = play(gameDir, null, "put 1 64 0 0 minecraft:stone 10", "inv 9 minecraft:stone 5", "inv 10 minecraft:dirt 6",
                "inv 11 minecraft:apple 7", "key e", "tick 2", "click sorted:widget/quick_stack", "tick 5", "inventory",
                "click 177 129", "click sorted:widget/quick_stack", "tick 5", "inventory",
                "hold shift", "click sorted:widget/quick_stack", "release shift", "tick 5", "inventory");
        // The stone has left for the nearby chest that already held stone, while dirt and apple
        // stay.
        assertEquals("10: 6 minecraft:dirt\n11: 7 minecraft:apple", slots(out, "inventory", 0));
        assertTrue(out.contains("[ACTION BAR] [Sorted] Moved Apple into 1 container."), out);
        assertEquals("10: 6 minecraft:dirt", slots(out, "inventory", 1));
        // After Shift's smart empty no main-inventory stack remains, so slots returns an empty
        // string.
        assertEquals("", slots(out, "inventory", 2));
    }

    /** C5: Quick Fill takes the chest's stacks of items the player carries (hotbar included). */
    @Test
    void quickFillInAContainer() throws Exception {
        String out = play(gameDir, null, "put 1 64 0 0 minecraft:stone 15", "put 1 64 0 3 minecraft:dirt 3", "put 1 64 0 7 minecraft:apple 3",
                "inv 2 minecraft:stone 7", "inv 3 minecraft:apple 1", "use 1 64 0", "tick 2", "click sorted:widget/quick_fill", "tick", "menu");
        // Stone 15 + 7 = 22 and apple 3 + 1 = 4 land on the hotbar stacks at 56 and 57; dirt stays
        // in the chest because the player carries none.
        assertEquals("3: 3 minecraft:dirt\n56: 22 minecraft:stone\n57: 4 minecraft:apple", slots(out, "menu", 0));
    }

    /** C6: on the inventory screen Quick Fill starts the nearby quick fill. */
    @Test
    void quickFillElsewhere() throws Exception {
        String out = play(gameDir, null, "put 1 64 0 0 minecraft:stone 10", "put 1 64 0 1 minecraft:dirt 10", "inv 9 minecraft:stone 5",
                "key e", "tick 2", "click sorted:widget/quick_fill", "tick 5", "inventory");
        // Stone from the nearby chest joins slot 9 (10 + 5 = 15); the dirt is left because the
        // player carries none.
        assertEquals("9: 15 minecraft:stone", slots(out, "inventory", 0));
    }

    /** C7: Quick Empty moves the main inventory in, then the chest is re-sorted (configured AUTO: compact for few stacks). */
    @Test
    void quickEmpty() throws Exception {
        String out = play(gameDir, null, "put 1 64 0 5 minecraft:stone 10", "put 1 64 0 12 minecraft:dirt 3", "put 1 64 0 20 minecraft:apple 3",
                "inv 9 minecraft:stone 5", "inv 20 minecraft:dirt 60", "inv 12 minecraft:oak_log 7", "inv 2 minecraft:stone 7",
                "use 1 64 0", "tick 2", "click sorted:widget/quick_empty", "tick 3", "menu");
        // The main inventory merges in (stone 10 + 5, dirt 3 + 60) and the four kinds are
        // compacted into 0-3; the hotbar stone at 56 is left out.
        assertEquals("0: 3 minecraft:apple\n1: 7 minecraft:oak_log\n2: 63 minecraft:dirt\n3: 15 minecraft:stone\n56: 7 minecraft:stone",
                slots(out, "menu", 0));
    }

    /** C8: Sort Container: a plain click sorts in the configured mode (COLUMNS), Alt compacts, right click lays out rows. */
    @Test
    void sortContainer() throws Exception {
        String out = play(gameDir, "\"containerClickSort\": \"COLUMNS\"", "put 1 64 0 5 minecraft:stone 64", "put 1 64 0 12 minecraft:dirt 64",
                "put 1 64 0 20 minecraft:apple 3", "put 1 64 0 21 minecraft:stone 64", "put 1 64 0 22 minecraft:dirt 64",
                "put 1 64 0 26 minecraft:oak_log 64", "put 1 64 0 0 minecraft:oak_log 64", "use 1 64 0", "tick 2",
                "click sorted:widget/sort_container", "tick", "menu",
                "hold alt", "click sorted:widget/sort_container", "release alt", "tick", "menu",
                "click sorted:widget/sort_container right", "tick", "menu");
        // Columns: oak log, dirt and stone each take a column, the second stack nine slots down (1
        // and 10, 2 and 11, 3 and 12).
        assertEquals("0: 3 minecraft:apple\n1: 64 minecraft:oak_log\n2: 64 minecraft:dirt\n3: 64 minecraft:stone\n"
                + "10: 64 minecraft:oak_log\n11: 64 minecraft:dirt\n12: 64 minecraft:stone", slots(out, "menu", 0));
        assertEquals("0: 3 minecraft:apple\n1: 64 minecraft:oak_log\n2: 64 minecraft:oak_log\n3: 64 minecraft:dirt\n"
                + "4: 64 minecraft:dirt\n5: 64 minecraft:stone\n6: 64 minecraft:stone", slots(out, "menu", 1));
        // Right click gives rows, each pair side by side (9-10, 18-19, 20-21).
        assertEquals("0: 3 minecraft:apple\n9: 64 minecraft:oak_log\n10: 64 minecraft:oak_log\n18: 64 minecraft:dirt\n"
                + "19: 64 minecraft:dirt\n20: 64 minecraft:stone\n21: 64 minecraft:stone", slots(out, "menu", 2));
    }

    /** C9: Quick Dump takes everything into the main inventory, which is then sorted. */
    @Test
    void quickDump() throws Exception {
        String out = play(gameDir, null, "put 1 64 0 5 minecraft:stone 10", "put 1 64 0 12 minecraft:dirt 3", "put 1 64 0 20 minecraft:apple 3",
                "inv 9 minecraft:stone 60", "use 1 64 0", "tick 2", "click sorted:widget/quick_dump", "tick 3", "menu");
        // Stone 60 + 10 = 70 splits into 64 and 6; the inventory is compacted from 27, which is
        // inventory slot 9.
        assertEquals("27: 3 minecraft:apple\n28: 3 minecraft:dirt\n29: 64 minecraft:stone\n30: 6 minecraft:stone", slots(out, "menu", 0));
    }

    /** The buttons are hidden on a server menu (a "Shop" with no verified block), absent in creative and where the mod is disabled. */
    @Test
    void buttonsOnlyWhereTheyBelong() throws Exception {
        String out = play(gameDir, "\"containerCacheEnabled\": false, \"customBlockedServers\": [\"blocked.test\"]",
                "place 0 64 2 chest north Shop", "put 0 64 2 0 minecraft:stone 10", "inv 9 minecraft:stone 5",
                "use 0 64 2", "tick 2", "screen", "click 292 26", "click 292 214", "tick", "menu", "key escape",
                "use 1 64 0", "tick 2", "screen", "key escape",
                "creative on", "key e", "tick 2", "screen", "leave",
                "join mp blocked.test", "place 1 64 0 chest north", "use 1 64 0", "tick 2", "screen");
        // screens[i] holds everything printed after the i-th screen step, up to the next one;
        // screens[0] is what came before the first.
        String[] screens = out.split("\n> screen\n");
        assertFalse(screens[1].contains("sorted:widget"), screens[1]);
        // Both stacks are where they were put, so the two clicks on the Shop screen moved nothing.
        assertEquals("0: 10 minecraft:stone\n27: 5 minecraft:stone", slots(out, "menu", 0));
        assertTrue(screens[2].contains("sorted:widget/sort_container"), screens[2]);
        // screens[3] follows the inventory key in creative mode and screens[4] the chest on
        // blocked.test; the screen class names are checked as they are printed.
        assertTrue(screens[3].startsWith("[screen] class_481") && !screens[3].contains("sorted:widget"), screens[3]);
        assertTrue(screens[4].startsWith("[screen] class_465") && !screens[4].contains("sorted:widget"), screens[4]);
    }
}
