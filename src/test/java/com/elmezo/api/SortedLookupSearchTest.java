/*
 * One test fills a cache directly with two chest snapshots and checks search and find through
 * SortedLookup. The other checks SortedScope.matches on snapshots placed at set distances from a
 * player at 0,64,0, and checks SortedScope.of.
 */
package com.elmezo.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.cache.ContainerCacheManager;
import com.elmezo.cache.ContainerSnapshot;
import com.elmezo.cache.ContainerType;
import com.elmezo.cache.ItemEntry;
import com.elmezo.config.ConfigManager;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the search screen lists: matching, totals and places, and the scopes' reach. */
class SortedLookupSearchTest {
    @TempDir Path gameDir;

    @AfterEach
    void close() { ContainerCacheManager.onDisconnect(); }

    private static ContainerSnapshot snap(int x, int y, int z, String name, ItemEntry... items) {
        ContainerSnapshot s = new ContainerSnapshot("minecraft:overworld", new class_2338(x, y, z), ContainerType.CHEST, 1, List.of(items));
        s.name = name;
        return s;
    }

    @Test
    void searchMatchesNameOrIdAndSumsTotalsWithPlacesHighestFirst() {
        FabricLoader.getInstance().setGameDir(gameDir);
        ConfigManager.load();
        // Before onWorldJoin no cache is active, and search returns an empty list instead of
        // failing.
        assertTrue(SortedLookup.search("", SortedScope.WORLD).isEmpty());           // no cache open
        ContainerCacheManager.onWorldJoin("sp:search");
        var cache = ContainerCacheManager.getActive();
        cache.recordContainer(snap(0, 64, 0, "A", new ItemEntry("minecraft:diamond", 10, "Diamond"),
                new ItemEntry("minecraft:diamond", 5, "Diamond"), new ItemEntry("minecraft:iron_ingot", 7, "Iron Ingot")));
        // B holds diamond under the names "[Diamond]" and "Lucky", so both names feed the totals
        // below.
        cache.recordContainer(snap(30, 64, 0, "B", new ItemEntry("minecraft:diamond", 20, "[Diamond]"),
                new ItemEntry("minecraft:diamond", 1, "Lucky"), new ItemEntry("minecraft:gold_ingot", 7, "Gold Ingot")));

        List<SortedFind> all = SortedLookup.search(null, SortedScope.WORLD);
        // A null query lists everything. "[Diamond]" is grouped with "Diamond" for 10+5+20=35 and
        // listed first, and Gold Ingot and Iron Ingot, tied at 7, come before Lucky at 1.
        assertEquals(List.of("Diamond", "Gold Ingot", "Iron Ingot", "Lucky"), all.stream().map(SortedFind::displayName).toList());
        SortedFind diamond = all.get(0);
        assertEquals(35, diamond.totalCount());
        // Places run highest first: B with 20, then A with its two stacks summed to 15.
        assertEquals(List.of(20, 15), diamond.locations().stream().map(SortedFind.SortedLocation::count).toList());
        assertEquals(List.of("B", "A"), diamond.locations().stream().map(SortedFind.SortedLocation::containerName).toList());

        // The query is trimmed and matched regardless of case, and Lucky matches through its id
        // minecraft:diamond.
        assertEquals(List.of("Diamond", "Lucky"), SortedLookup.search("  DIA ", SortedScope.WORLD).stream().map(SortedFind::displayName).toList());
        assertEquals(List.of("Lucky"), SortedLookup.search("luck", SortedScope.WORLD).stream().map(SortedFind::displayName).toList());
        // "_ingot" matches only through the ids minecraft:gold_ingot and minecraft:iron_ingot, not
        // the names.
        assertEquals(List.of("Gold Ingot", "Iron Ingot"), SortedLookup.search("_ingot", SortedScope.WORLD).stream().map(SortedFind::displayName).toList());
        assertTrue(SortedLookup.search("emerald", SortedScope.WORLD).isEmpty());
        // a find by id counts every name the item is cached under
        SortedFind found = SortedLookup.find("minecraft:diamond", SortedScope.WORLD);
        // find adds the Lucky stack: 35+1=36 in total and 20+1=21 at B.
        assertEquals(36, found.totalCount());
        assertEquals(List.of(21, 15), found.locations().stream().map(SortedFind.SortedLocation::count).toList());
    }

    @Test
    void scopesReachEightSixtyFourAndTheViewDistanceAroundThePlayer() {
        class_2338 me = new class_2338(0, 64, 0);
        ContainerSnapshot near = snap(6, 70, 5, null);      // 7.8 across, 6 up
        ContainerSnapshot corner = snap(6, 64, 6, null);    // 8.49 across
        ContainerSnapshot deep = snap(3, 40, 0, null);      // 24 below
        ContainerSnapshot area = snap(0, 64, -64, null);
        ContainerSnapshot loaded = snap(150, 64, 100, null); // 180 across, view distance 12 = 192
        ContainerSnapshot far = snap(1000, 64, 0, null);
        List<ContainerSnapshot> all = List.of(near, corner, deep, area, loaded, far);
        // NEARBY takes near, at 7.8 across and 6 up, but not corner at 8.49 or deep at 24 below.
        // AREA takes everything up to 64 across, while 0,64,65 falls outside at 65. LOADED adds
        // the container 180 across.
        assertEquals(List.of(near), all.stream().filter(s -> SortedScope.NEARBY.matches(s, me)).toList());
        assertEquals(List.of(near, corner, deep, area), all.stream().filter(s -> SortedScope.AREA.matches(s, me)).toList());
        assertEquals(List.of(near, corner, deep, area, loaded), all.stream().filter(s -> SortedScope.LOADED.matches(s, me)).toList());
        assertEquals(all, all.stream().filter(s -> SortedScope.WORLD.matches(s, me)).toList());
        assertTrue(SortedScope.NEARBY.matches(far, null));                           // no player: everything
        assertFalse(SortedScope.AREA.matches(snap(0, 64, 65, null), me));
        // Lower-case names parse, and an unknown name such as everywhere gives WORLD.
        assertEquals(SortedScope.NEARBY, SortedScope.of("nearby"));
        assertEquals(SortedScope.WORLD, SortedScope.of("everywhere"));
    }
}
