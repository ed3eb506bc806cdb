/*
 * Checks how container contents reach the index and its cache: the auto-open scan on a server and
 * in single player, shulker boxes placed from items, broken containers, and boxes marked stale
 * when another player opens them. run seeds config/sorted.json and plays the script. after cuts
 * the output at an echoed action so later assertions see only what followed it. The evidence is
 * glance items in the world output or totals on the search screen.
 */
package com.elmezo.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The container scans and cache upkeep, driven through the console (I6-I10). */
class ScanJobsTest {
    @TempDir Path gameDir;

    private String run(String config, String... script) throws Exception {
        Path file = gameDir.resolve("config/sorted.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, config);
        return GameRun.run(gameDir, script);
    }

    /** The part of the output after the line that echoes {@code action}. */
    private static String after(String out, String action) {
        // Matching the newline too keeps an action from matching the start of a longer one; the
        // first match is taken, so callers slice again to reach later ones.
        int i = out.indexOf("> " + action + "\n");
        // Fails with the whole output when the action never ran.
        assertTrue(i >= 0, out);
        return out.substring(i);
    }

    /** I6: on a server the auto-open scan opens the stale chest in reach unseen, reads it into the
     *  index (its glance, drawn from the cache, shows its items) and leaves the chest out of reach. */
    @Test
    void multiplayerAutoOpenScan() throws Exception {
        // The chest at x 2 is in reach and the one at x 7 is not; 25 ticks let the scan open and
        // read the near one.
        String out = run("{\"autoOpenNearbyContainers\": true, \"glanceChests\": true}", "join mp localhost",
                "place 2 64 0 chest north", "put 2 64 0 0 stone 5", "put 2 64 0 1 iron_ingot 7",
                "place 7 64 0 chest north", "put 7 64 0 0 dirt 9", "tick 25", "screen", "tick 10", "world");
        // The scan's open left no screen showing.
        assertTrue(out.contains("> screen\n[screen] none"), out);
        String seen = after(out, "world");
        // Both of the read chest's items have glances at x 2, drawn from what the scan cached.
        assertTrue(seen.contains("[world] item minecraft:iron_ingot x1 at (2.") && seen.contains("[world] item minecraft:stone x1 at (2."), out);
        assertFalse(seen.contains("minecraft:dirt"), out);
    }

    /** I7: in single player the auto-scan reads the containers within its radius straight from the
     *  integrated server: the search finds 5 + 2 stone, not the 9 in the chest beyond the radius. */
    @Test
    void singlePlayerAutoScan() throws Exception {
        // The stone at x 2 and at 0 64 -2 lies inside the radius; the chest at x 6 lies past it.
        String out = run("{\"autoOpenNearbyContainers\": true}", "join sp",
                "place 2 64 0 chest north", "put 2 64 0 0 stone 5", "place 0 64 -2 barrel north", "put 0 64 -2 0 stone 2",
                "place 6 64 0 chest north", "put 6 64 0 0 stone 9", "tick 21",
                "press key.sorted.search", "tick", "type stone", "screen");
        String found = after(out, "screen");
        assertTrue(found.contains("item \"minecraft:stone\""), out);
        // The total printed under stone is 7, that is 5 + 2; counting the far chest would make 16.
        assertTrue(found.contains("text \"7\" ("), out);
    }

    /** I8: a shulker box placed from a held item on a server is recorded with the item's contents,
     *  which its glance (drawn from the cache on a server) shows on the lid, most plentiful first. */
    @Test
    void placedShulkerBoxRecordedWithItsContents() throws Exception {
        // The stone at y 63 is a floor, and using its top face puts the box at y 64.
        String out = run("{}", "join mp localhost", "place 2 63 0 stone",
                "inv 0 shulker_box 1 redstone:10 dirt:30 redstone:25", "use 2 63 0 up", "tick 10", "block 2 64 0", "world");
        assertTrue(out.contains("[block] minecraft:shulker_box[facing=up]"), out);
        String w = after(out, "world");
        int redstone = w.indexOf("[world] item minecraft:redstone x1 at (2.50, 65.02,");
        int dirt = w.indexOf("[world] item minecraft:dirt x1 at (2.50, 65.02,");
        // Redstone totals 10 + 25 = 35 against dirt's 30, so its glance comes first.
        assertTrue(redstone >= 0 && dirt > redstone, out);
    }

    /** I9: a container that is broken drops out of the index: the search total falls from 7 to the
     *  barrel's 2. */
    @Test
    void brokenContainerDropped() throws Exception {
        String out = run("{\"autoOpenNearbyContainers\": true}", "join sp",
                "place 2 64 0 chest north", "put 2 64 0 0 stone 5", "place 0 64 -2 barrel north", "put 0 64 -2 0 stone 2",
                "tick 21", "press key.sorted.search", "tick", "type stone", "screen", "key escape",
                "break 2 64 0", "tick", "press key.sorted.search", "tick", "type stone", "screen");
        String first = after(out, "screen");
        // substring(1) skips the first match's own "> ", so the search reaches the next screen
        // echo.
        String second = after(first.substring(1), "screen");
        // The first search, cut before escape, showed 7; after the chest breaks, only the barrel's
        // 2 remain.
        assertTrue(first.substring(0, first.indexOf("> key escape")).contains("text \"7\" ("), out);
        assertTrue(second.contains("item \"minecraft:stone\"") && second.contains("text \"2\" ("), out);
    }

    /** I10: on a server, another player opening a cached shulker box (3 s after it was read) marks it
     *  stale, so the auto-open scan reads it again and the glance shows what was added meanwhile. */
    @Test
    void otherPlayerOpeningMarksStale() throws Exception {
        String out = run("{\"autoOpenNearbyContainers\": true}", "join mp localhost",
                "place 2 64 0 shulker_box up", "put 2 64 0 0 stone 5", "tick 25",
                "put 2 64 0 1 iron_ingot 9", "tick 25", "world", "wait 3100", "other-open 2 64 0", "tick 25", "world");
        String fresh = after(out, "world");
        // Only the world output before the wait belongs to the first read.
        fresh = fresh.substring(0, fresh.indexOf("> wait"));
        assertTrue(fresh.contains("item minecraft:stone"), out);
        // No iron yet, so the second tick 25 did not read the box again.
        assertFalse(fresh.contains("iron_ingot"), out);
        String reread = after(out, "other-open 2 64 0");
        assertTrue(reread.contains("[world] item minecraft:iron_ingot x1") && reread.contains("[world] item minecraft:stone x1"), out);
    }
}
