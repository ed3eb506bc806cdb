/*
 * Tests WorldContainerCache in memory and through its file. It covers how recording merges with
 * cached fields, staleness by the wall clock and by the play clock, the per-chunk index, and a
 * save followed by a reload. The file tests need the order open, load, then changes, then save or
 * saveIfDirty, then close. A new cache opened on the same path is then checked for what it reads
 * back.
 */
package com.elmezo.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldContainerCacheTest {
    private static final String OW = "minecraft:overworld";
    /**
     * Staleness windows are given in milliseconds.
     */
    private static final long HOUR = 3_600_000L;

    @TempDir Path dir;

    /**
     * The stone count is x & 63, so snapshots at different x usually carry different items. The
     * name is set after construction, just as the cache's callers do.
     */
    private static ContainerSnapshot snap(String dim, int x, int z, long seen, String name) {
        ContainerSnapshot s = new ContainerSnapshot(dim, new class_2338(x, 64, z), ContainerType.CHEST, seen,
            new ArrayList<>(List.of(new ItemEntry("minecraft:stone", x & 63))));
        s.name = name;
        return s;
    }

    /**
     * Sorting the keys makes the checks independent of the order the cache returns them in.
     */
    private static List<String> keys(List<ContainerSnapshot> l) {
        return l.stream().map(ContainerSnapshot::key).sorted().toList();
    }

    @Test
    void recordingKeepsTheSortModeAndTheNameUnlessANameWasSeen() {
        WorldContainerCache c = new WorldContainerCache(dir.resolve("w.db"));
        long now = System.currentTimeMillis();
        c.recordContainer(snap(OW, 1, 2, now, "Loot"));
        c.setSortMode(OW, new class_2338(1, 64, 2), ContainerType.CHEST, 5);
        // A sort mode of 5 is stored as 3, and recording without the flag keeps both that mode and
        // the cached name "Loot".
        c.recordContainer(snap(OW, 1, 2, now, null));
        ContainerSnapshot s = c.getWorldContainer(OW, new class_2338(1, 64, 2));
        assertEquals(List.of(3, "Loot"), List.of(s.lastSortMode, s.name));
        assertTrue(s.lastSeenPlay >= 0);
        // With the flag true, the snapshot's null name replaces the stored one. With false, a
        // non-null name still replaces it.
        c.recordContainer(snap(OW, 1, 2, now, null), true);
        assertNull(c.getWorldContainer(OW, new class_2338(1, 64, 2)).name);
        c.recordContainer(snap(OW, 1, 2, now, "Ores"), false);
        assertEquals("Ores", c.getWorldContainer(OW, new class_2338(1, 64, 2)).name);

        // Sorting a container not cached yet adds it, empty and fresh, with the mode clamped.
        c.setSortMode(OW, new class_2338(9, 70, 9), ContainerType.BARREL, -2);
        ContainerSnapshot added = c.getWorldContainer(OW, new class_2338(9, 70, 9));
        assertEquals(List.of(0, ContainerType.BARREL, 0), List.of(added.lastSortMode, added.type, added.items.size()));
        assertTrue(c.isWithinStalenessWindow(OW, new class_2338(9, 70, 9), HOUR, true));
        // The size counts the player inventory as one more entry besides the two containers.
        assertEquals(2, c.size());
        c.setPlayerInventory(new PlayerInventorySnapshot(List.of(), Map.of(), now));
        assertEquals(3, c.size());
    }

    @Test
    void stalenessByWallClockPlayClockAndMarking() {
        WorldContainerCache c = new WorldContainerCache(dir.resolve("w.db"));
        class_2338 p = new class_2338(1, 64, 2);
        // Two hours old by the wall clock, but recorded just now by the play clock.
        c.recordContainer(snap(OW, 1, 2, System.currentTimeMillis() - 2 * HOUR, null));
        assertFalse(c.isRecentlyCached(OW, p, HOUR));
        assertTrue(c.isRecentlyCached(OW, p, 3 * HOUR));
        // Wall clock: two hours old; play clock: just seen.
        assertFalse(c.isWithinStalenessWindow(OW, p, HOUR, false));
        assertTrue(c.isWithinStalenessWindow(OW, p, HOUR, true));
        // An unknown play time falls back to the wall clock.
        c.getWorldContainer(OW, p).lastSeenPlay = -1;
        assertFalse(c.isWithinStalenessWindow(OW, p, HOUR, true));
        assertTrue(c.isWithinStalenessWindow(OW, p, 3 * HOUR, true));

        // After markStale, both checks fail even with a three-hour window.
        c.markStale(OW, p);
        assertFalse(c.isRecentlyCached(OW, p, 3 * HOUR));
        assertFalse(c.isWithinStalenessWindow(OW, p, 3 * HOUR, true));
        // An unknown position, or the same position in another dimension, is never within the
        // window.
        assertFalse(c.isWithinStalenessWindow(OW, new class_2338(5, 5, 5), 3 * HOUR, false));
        assertFalse(c.isWithinStalenessWindow("minecraft:the_nether", p, 3 * HOUR, false));
        // The next observation makes it fresh again.
        c.recordContainer(snap(OW, 1, 2, System.currentTimeMillis(), null));
        assertTrue(c.isWithinStalenessWindow(OW, p, HOUR, false));
    }

    @Test
    void chunkLookupFollowsRecordsAndRemovals() {
        WorldContainerCache c = new WorldContainerCache(dir.resolve("w.db"));
        long now = System.currentTimeMillis();
        // The chunk is the floor of each coordinate divided by 16. So -1 and -16 fall in chunk -1,
        // 0 and 15 in chunk 0, and 16 in chunk 1.
        for (int[] xz : new int[][] {{-1, -1}, {-16, -16}, {0, 0}, {15, 15}, {16, 0}}) c.recordContainer(snap(OW, xz[0], xz[1], now, null));
        c.recordContainer(snap("minecraft:the_nether", 0, 0, now, null));
        // Recording the same position again replaces the entry in the chunk index rather than
        // adding a second one.
        c.recordContainer(snap(OW, 0, 0, now, "again"));
        assertEquals(List.of(OW + ":-1,64,-1", OW + ":-16,64,-16"), keys(c.containersInChunk(OW, -1, -1)));
        assertEquals(List.of(OW + ":0,64,0", OW + ":15,64,15"), keys(c.containersInChunk(OW, 0, 0)));
        assertEquals(List.of(OW + ":16,64,0"), keys(c.containersInChunk(OW, 1, 0)));
        assertEquals("again", c.containersInChunk(OW, 0, 0).stream().filter(s -> s.x == 0).findFirst().orElseThrow().name);

        c.removeContainer(OW + ":16,64,0");
        // Removing a key that is not cached does nothing.
        c.removeContainer(OW + ":99,64,0");
        assertEquals(List.of(), c.containersInChunk(OW, 1, 0));
        // Six containers were recorded (five in the overworld, one in the nether); one was
        // removed, which leaves 5.
        assertEquals(5, c.allWorldContainers().size());
        assertNull(c.getWorldContainer(OW, new class_2338(16, 64, 0)));
    }

    @Test
    void saveAndLoadThroughTheFile() throws Exception {
        Path file = dir.resolve("w.db");
        WorldContainerCache c = new WorldContainerCache(file);
        c.open();
        c.load();
        long now = System.currentTimeMillis();
        c.recordContainer(snap(OW, 1, 2, now, "Loot"));
        c.recordContainer(snap(OW, 40, 2, now, null));
        c.setSortMode(OW, new class_2338(1, 64, 2), ContainerType.CHEST, 1);
        // Removed before the save, so the reloaded file holds a single container.
        c.removeContainer(OW + ":40,64,2");
        // This play time is later than any other, so on load the new cache's play clock starts
        // from it.
        c.getWorldContainer(OW, new class_2338(1, 64, 2)).lastSeenPlay = 9_000_000;
        c.setPlayerInventory(new PlayerInventorySnapshot(List.of(new ItemEntry("minecraft:apple", 3)), Map.of(), now));
        c.save();
        c.close();

        WorldContainerCache d = new WorldContainerCache(file);
        d.open();
        d.load();
        ContainerSnapshot s = d.getWorldContainer(OW, new class_2338(1, 64, 2));
        assertEquals(List.of("Loot", 1, 1), List.of(s.name, s.lastSortMode, d.allWorldContainers().size()));
        assertEquals(List.of(new ItemEntry("minecraft:apple", 3)), d.getPlayerInventory().items);
        // The chunk index is rebuilt from the loaded rows.
        assertEquals(1, d.containersInChunk(OW, 0, 0).size());
        // The play clock resumes from the latest play time seen, so this container counts as just seen.
        assertTrue(d.isWithinStalenessWindow(OW, new class_2338(1, 64, 2), 1_000, true));

        // A cleared cache saves as empty.
        d.clear();
        // clear has to count as a change here, or saveIfDirty would leave the old rows for the
        // next cache to load.
        d.saveIfDirty();
        d.close();
        WorldContainerCache e = new WorldContainerCache(file);
        e.open();
        e.load();
        assertTrue(e.allWorldContainers().isEmpty());
        e.close();
    }
}
