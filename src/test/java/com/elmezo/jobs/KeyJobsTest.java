/*
 * Presses the mod's keys in a single-player world through GameRun.run and checks the screen or
 * inventory that results.
 */
package com.elmezo.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.GameRun;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's key bindings, pressed in a single-player world. */
class KeyJobsTest {
    @TempDir Path gameDir;

    /** A1: the search key (`) opens the container search. */
    @Test
    void searchKey() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "key grave", "tick", "screen");
        assertTrue(out.contains("[screen] ContainerSearchScreen"), out);
    }

    /** A2: R in a container screen sorts the player's main inventory (slots 9-35) and leaves the hotbar. */
    @Test
    void quickSortKey() throws Exception {
        // Inv 0 is on the hotbar and prints as slot 36 below; the other stacks sit in the main
        // inventory in mixed order for R to sort.
        String out = GameRun.run(gameDir, "join sp", "place 1 64 0 chest north", "inv 0 stone 1",
                "inv 20 stone 10", "inv 12 dirt 5", "inv 30 dirt 7", "inv 9 cobblestone 3",
                "use 1 64 0", "tick", "key r", "tick 5", "inventory");
        // Only the last listing, the one taken after the sort, is checked.
        String inv = out.substring(out.lastIndexOf("[inventory]"));
        // The sort packs the stacks from slot 9 and merges the 5 and 7 dirt into 12.
        assertTrue(inv.contains("9: 3 minecraft:cobblestone\n  10: 12 minecraft:dirt\n  11: 10 minecraft:stone\n"), inv);
        assertTrue(inv.contains("36: 1 minecraft:stone"), inv);
    }

    /** A3: the keep-list key is unbound at first; bound in the options it opens the keep list. */
    @Test
    void keepListKey() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "key k", "tick", "screen",
                "bind key.sorted.keep_list k", "key k", "tick", "screen");
        // Before it is bound, pressing K opens no screen, which prints as none.
        assertTrue(out.contains("[screen] none\n"), out);
        assertTrue(out.contains("[screen] KeepListScreen"), out);
    }
}
