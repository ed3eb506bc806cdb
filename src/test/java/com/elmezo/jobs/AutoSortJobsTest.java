/*
 * Exercises sorting that starts without a button, and the pace of the clicks it sends, reusing
 * play and slots from ButtonJobsTest. Each test writes a config fragment, runs one script in a
 * fresh game directory and compares the slot listings captured at chosen menu or inventory steps.
 * The number of ticks between steps therefore decides which state each snapshot shows.
 */
package com.elmezo.jobs;

import static com.elmezo.jobs.ButtonJobsTest.play;
import static com.elmezo.jobs.ButtonJobsTest.slots;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sorts the mod starts by itself, and the pacing of its clicks. */
class AutoSortJobsTest {
    /**
     * JUnit injects a new empty directory for each test, so one test's config and cache never
     * reach another.
     */
    @TempDir Path gameDir;

    /** F1: with auto-sort on open, a chest is sorted on the first tick after its screen is placed. */
    @Test
    void autoSortOnOpen() throws Exception {
        String out = play(gameDir, "\"autoSortOnContainerOpen\": true", "put 1 64 0 5 minecraft:stone 10", "put 1 64 0 9 minecraft:apple 3",
                "put 1 64 0 20 minecraft:stone 10", "use 1 64 0", "tick", "menu", "tick 2", "menu");
        // The first snapshot, one tick after use, is still unsorted; after two more ticks the two
        // stone stacks of 10 have merged into 20 at slot 1.
        assertEquals("5: 10 minecraft:stone\n9: 3 minecraft:apple\n20: 10 minecraft:stone", slots(out, "menu", 0));
        assertEquals("0: 3 minecraft:apple\n1: 20 minecraft:stone", slots(out, "menu", 1));
    }

    /** F2: after a manual sort, a stack that lands in the inventory is sorted in once changes settle: planned on the 5th tick, clicked on the 6th. */
    @Test
    void autoSortInventory() throws Exception {
        String out = play(gameDir, "\"autoSortInventory\": true", "inv 20 minecraft:dirt 6", "inv 10 minecraft:apple 7", "use 1 64 0",
                "tick 2", "click sorted:widget/sort_inventory", "tick", "key escape", "inv 30 minecraft:stone 5",
                "tick 5", "inventory", "tick", "inventory");
        // Five ticks after the stone arrives it still sits at 30; the sixth tick moves it to 11,
        // right after the apple and dirt that the manual sort placed.
        assertEquals("9: 7 minecraft:apple\n10: 6 minecraft:dirt\n30: 5 minecraft:stone", slots(out, "inventory", 0));
        assertEquals("9: 7 minecraft:apple\n10: 6 minecraft:dirt\n11: 5 minecraft:stone", slots(out, "inventory", 1));
    }

    /** F3: Quick Empty re-sorts the chest in the mode recorded for it (rows); Quick Dump re-sorts the inventory in the last mode (columns). */
    @Test
    void followUpSorts() throws Exception {
        String out = play(gameDir, null, "put 1 64 0 0 minecraft:stone 64", "put 1 64 0 1 minecraft:stone 64", "put 1 64 0 2 minecraft:apple 3",
                "put 1 64 0 3 minecraft:dirt 64", "inv 9 minecraft:oak_log 64", "inv 10 minecraft:oak_log 64", "use 1 64 0", "tick 2",
                "click sorted:widget/sort_container right", "tick", "click sorted:widget/quick_empty", "tick 3", "menu",
                "hold shift", "click sorted:widget/sort_inventory", "release shift", "click sorted:widget/quick_dump", "tick 3", "menu");
        // Rows after Quick Empty: the two oak log stacks from the inventory sit side by side at 9
        // and 10 instead of going down a column.
        assertEquals("0: 3 minecraft:apple\n9: 64 minecraft:oak_log\n10: 64 minecraft:oak_log\n18: 64 minecraft:dirt\n"
                + "19: 64 minecraft:stone\n20: 64 minecraft:stone", slots(out, "menu", 0));
        // Slots 27 and up are the player's main inventory; columns put a kind's second stack nine
        // slots under its first, as oak log at 28 and 37 and stone at 30 and 39.
        assertEquals("27: 3 minecraft:apple\n28: 64 minecraft:oak_log\n29: 64 minecraft:dirt\n30: 64 minecraft:stone\n"
                + "37: 64 minecraft:oak_log\n39: 64 minecraft:stone", slots(out, "menu", 1));
    }

    /** F4: on a server the click queue sends at most sortActionsPerTick (2) clicks a tick, or the learned cap (20/s = 1 a tick). */
    @Test
    void pacedClickQueue() throws Exception {
        // play.test has no learned entry, so the configured 2 clicks a tick apply; capped.test has
        // 20 per second, which at 20 ticks a second allows 1.
        String out = play(gameDir, "\"sortActionsPerTick\": 2, \"learnedThrottles\": {\"capped.test\": {\"opsPerSec\": 20, \"kicks\": 1}}",
                "leave", "join mp play.test", "place 1 64 0 chest north", "inv 9 minecraft:stone 5", "inv 30 minecraft:apple 7",
                "use 1 64 0", "tick 2", "click sorted:widget/sort_inventory", "tick", "inventory", "tick", "inventory", "leave",
                "join mp capped.test", "place 1 64 0 chest north", "inv 9 minecraft:stone 5", "inv 30 minecraft:apple 7",
                "use 1 64 0", "tick 2", "click sorted:widget/sort_inventory", "tick", "inventory", "tick", "inventory");
        // stone goes to 10 and apple to 9: click 9 (stone up), 30 (apple up), 9 (apple down), 30 (stone up), 10
        assertEquals("30: 5 minecraft:stone", slots(out, "inventory", 0));
        // After four clicks the apple is down at 9 and the stone is held on the cursor, so only
        // the apple is listed.
        assertEquals("9: 7 minecraft:apple", slots(out, "inventory", 1));
        // On capped.test the first tick's single click only lifts the stone from 9; the second
        // tick's click puts it at 30 and lifts the apple.
        assertEquals("30: 7 minecraft:apple", slots(out, "inventory", 2));
        assertEquals("30: 5 minecraft:stone", slots(out, "inventory", 3));
    }
}
