/*
 * Covers KeepRules, which reads the config's stackBlacklist lines, each an id with an optional
 * count, into a map from normalized item id to a keep count. KEEP_ALL and KEEP_NONE are special
 * values, and the cycle asserts show them as -1 and 0. Every change is written back to that list
 * and to the config file. Each test reloads the config from a fresh temp game dir, so the list
 * starts at ModConfig's defaults. The parsed rules are cached, so after the list is edited
 * directly or reloaded, invalidate must run before keep sees the change. The last test ties
 * keep-all rules and the protect flags to InventorySorter.isTransferProtected.
 */
package com.elmezo.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.sort.InventorySorter;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1811;
import net.minecraft.class_1887;
import net.minecraft.class_6880;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeepRulesTest {
    @TempDir Path gameDir;

    @BeforeEach
    void freshConfig() {
        FabricLoader.getInstance().setGameDir(gameDir);
        ConfigManager.load();
    }

    /**
     * The live list inside the current config. It shows what KeepRules wrote, and edits to it
     * reach KeepRules after invalidate.
     */
    private static List<String> stored() { return ConfigManager.get().stackBlacklist; }

    @Test
    void parseReadsCountsKeepAllAndNormalizedIdsLastRuleWinning() {
        // Trace: Stone 3 sets minecraft:stone to 3, then minecraft:stone 12 replaces it, clamped
        // to 9. The blank entry is skipped, and runs of spaces before a count are allowed, which
        // leaves seven ids.
        Map<String, Integer> r = KeepRules.parse(List.of("Stone 3", "minecraft:stone 12", "mod:Gem", "dirt *",
                "sand 0", "gravel -3", "clay x", "  ", "iron_ingot   5"));
        assertEquals(9, r.get("minecraft:stone"));           // clamped, and the later entry wins
        assertEquals(KeepRules.KEEP_ALL, r.get("mod:gem"));   // bare id, namespace kept, lowered
        for (String id : List.of("minecraft:dirt", "minecraft:sand", "minecraft:gravel", "minecraft:clay"))
            assertEquals(KeepRules.KEEP_ALL, r.get(id), id);  // '*', zero, negative and junk all keep all
        assertEquals(5, r.get("minecraft:iron_ingot"));
        assertEquals(7, r.size());
    }

    @Test
    void cycleStepsAndClampedStepsWalkTheirStops() {
        int v = KeepRules.KEEP_NONE;
        List<Integer> forward = new ArrayList<>();
        // Eleven steps from KEEP_NONE walk every stop, 1 to 9, then keep-all, then none, and end
        // where they began.
        for (int i = 0; i < 11; i++) forward.add(v = KeepRules.nextCycle(v));
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0), forward);
        // prevCycle undoes nextCycle at every stop, including the wrap from none back to keep-all.
        for (int i = 10; i > 0; i--) assertEquals(forward.get(i - 1), KeepRules.prevCycle(forward.get(i)));
        assertEquals(-1, KeepRules.prevCycle(0));

        // The clamped steps never wrap. Forward, both 0 and 1 go to 2, and keep-all is the last
        // stop. Backward, keep-all goes to 9, steps stop at 1, and 0 also goes to 1.
        assertEquals(2, KeepRules.nextClamped(0, true));
        assertEquals(2, KeepRules.nextClamped(1, true));
        assertEquals(-1, KeepRules.nextClamped(9, true));
        assertEquals(-1, KeepRules.nextClamped(-1, true));
        assertEquals(9, KeepRules.nextClamped(-1, false));
        assertEquals(1, KeepRules.nextClamped(1, false));
        assertEquals(1, KeepRules.nextClamped(0, false));
        assertEquals(4, KeepRules.nextClamped(5, false));
    }

    @Test
    void setToggleAndStepsReplaceTheItemsEntriesAndAreSaved() {
        stored().addAll(List.of("Diamond 3", "minecraft:diamond", "gold_ingot 2"));
        // The list was edited directly, so the cache must be dropped. Of the two diamond entries,
        // the later bare one wins, which keeps all.
        KeepRules.invalidate();
        assertEquals(KeepRules.KEEP_ALL, KeepRules.keep("diamond"));

        // Toggling an item that is kept in any way removes every entry for it, whatever its
        // spelling.
        assertEquals(KeepRules.KEEP_NONE, KeepRules.toggle("minecraft:diamond")); // keep-all toggles off too
        assertFalse(stored().stream().anyMatch(s -> s.toLowerCase().contains("diamond")), stored().toString());
        // From no rule, toggle gives 1, stepClamped moves 1 to 2 and step moves 2 to 3, each
        // replacing the single diamond entry.
        assertEquals(1, KeepRules.toggle("diamond"));
        assertEquals(2, KeepRules.stepClamped("diamond", true));
        assertEquals(3, KeepRules.step("diamond", true));
        // Apple has no rule, so it counts as 0, and prevCycle(0) is keep-all.
        assertEquals(-1, KeepRules.step("Apple", false));                          // unruled steps back to keep-all
        // Entries are written normalized, with a count only when it is not keep-all. gold_ingot 2
        // was never touched and keeps its original spelling.
        assertTrue(stored().containsAll(List.of("gold_ingot 2", "minecraft:diamond 3", "minecraft:apple")), stored().toString());
        assertEquals(5, stored().size(), stored().toString());                     // two defaults + three rules

        ConfigManager.load();                                                      // read back from the file
        KeepRules.invalidate();
        // Reading is case-insensitive and accepts full ids; a null id has no rule.
        assertEquals(3, KeepRules.keep("minecraft:diamond"));
        assertEquals(2, KeepRules.keep("GOLD_INGOT"));
        assertEquals(KeepRules.KEEP_NONE, KeepRules.keep(null));
    }

    @Test
    void badgeShowsCountsAboveOneAndInfinityForKeepAll() {
        assertEquals("", KeepRules.badge(KeepRules.KEEP_NONE));
        // A count of 1 gets no badge.
        assertEquals("", KeepRules.badge(1));
        assertEquals("7", KeepRules.badge(7));
        assertEquals("∞", KeepRules.badge(KeepRules.KEEP_ALL));
        // format normalizes the id and drops the count for keep-all.
        assertEquals("minecraft:elytra", KeepRules.format("Elytra", KeepRules.KEEP_ALL));
        assertEquals("minecraft:stone 3", KeepRules.format("stone", 3));
    }

    @Test
    void defaultsClearMergeAndReplaceRewriteTheWholeList() {
        // clear empties the whole list, defaults included.
        KeepRules.clear();
        assertTrue(KeepRules.isEmpty());
        KeepRules.set("stone", 2);
        KeepRules.resetToDefaults();
        assertEquals(ModConfig.STRUCTURAL_BLACKLIST_DEFAULTS, stored());
        // Resetting replaced the list, so the earlier stone rule is gone.
        assertEquals(KeepRules.KEEP_NONE, KeepRules.keep("stone"));
        stored().add("minecraft:stone 1");                                         // the list stays mutable

        KeepRules.set("diamond", 5);
        // Set to 0, ender_chest has no rule before the merge, which is why the merged 1 counts as
        // a new rule.
        KeepRules.set("ender_chest", 0);
        // merge keeps the stricter value for each id: the higher count, and keep-all over any
        // count, as stricter shows at the end.
        KeepRules.merge(Map.of("minecraft:diamond", 3, "minecraft:stone", 4, "minecraft:elytra", 2,
                "minecraft:ender_chest", 1));
        assertEquals(5, KeepRules.keep("diamond"));                                // higher count kept
        assertEquals(4, KeepRules.keep("stone"));                                  // higher count taken
        assertEquals(KeepRules.KEEP_ALL, KeepRules.keep("elytra"));                // keep-all never loosened
        assertEquals(1, KeepRules.keep("ender_chest"));                            // new rule added
        // After merging, the whole list is rewritten in id order with one entry per id, so the
        // hand-added stone 1 is replaced as well.
        assertEquals(List.of("minecraft:diamond 5", "minecraft:elytra", "minecraft:ender_chest 1", "minecraft:stone 4"), stored());

        // replaceAll discards everything, defaults included, and writes only the given rules.
        KeepRules.replaceAll(Map.of("minecraft:apple", 2));
        assertEquals(List.of("minecraft:apple 2"), stored());
        assertEquals(1, KeepRules.size());
        assertEquals(KeepRules.KEEP_ALL, KeepRules.stricter(3, KeepRules.KEEP_ALL));
        assertEquals(7, KeepRules.stricter(7, 3));
    }

    @Test
    void transferProtectionFollowsKeepAllRulesAndTheProtectFlags() {
        ModConfig cfg = ConfigManager.get();
        // elytra and bow come from the item registry by id. named gets the name Shiny, and
        // enchanted gets a class_9304 holding sharpness at level 1.
        class_1799 elytra = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60656("elytra")));
        class_1799 diamond = new class_1799(class_1802.field_8477, 5);
        class_1799 named = new class_1799(class_1802.field_8477, 5);
        named.method_57379(class_9334.field_49631, class_2561.method_43470("Shiny"));
        class_1799 enchanted = new class_1799(class_1802.field_8620);
        enchanted.method_57379(class_9334.field_49633, new class_9304(Map.of(new class_6880.class_6883<class_1887>(class_2960.method_60656("sharpness"), null), 1)));
        class_1799 bow = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60656("bow")));
        // The test relies on bow's item being a class_1811, so that is checked first.
        assertTrue(bow.method_7909() instanceof class_1811);

        assertTrue(InventorySorter.isTransferProtected(elytra));                    // a default keep-all rule
        KeepRules.set("diamond", 3);                                                // a counted rule is no hard keep
        // With the protect flags at their defaults none of these is protected, and a count of 3
        // adds no protection.
        for (class_1799 s : List.of(diamond, named, enchanted, bow)) assertFalse(InventorySorter.isTransferProtected(s), s.toString());
        cfg.protectNamed = true;
        cfg.protectEnchanted = true;
        cfg.protectAllTools = true;
        // The flags protect named, enchanted and the bow, but the plain diamond is protected only
        // once its rule becomes keep-all.
        assertFalse(InventorySorter.isTransferProtected(diamond));
        for (class_1799 s : List.of(named, enchanted, bow)) assertTrue(InventorySorter.isTransferProtected(s), s.toString());
        KeepRules.set("diamond", KeepRules.KEEP_ALL);
        assertTrue(InventorySorter.isTransferProtected(diamond));
    }
}
