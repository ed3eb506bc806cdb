/*
 * Drives the keep list, keep share and container search screens through GameRun.run, clicking
 * fixed coordinates and labels. It checks each printed screen and the saved config. screens splits
 * the output at every screen echo, so each test indexes its snapshots in the order its script asks
 * for them. The asserted counts guard that indexing. The keep tests start from the default rules,
 * elytra and ender chest, and the share test carries rules out through the clipboard and back.
 */
package com.elmezo.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The keep list, the keep share screen and the container search, driven through the console. */
class ScreenJobsTest {
    @TempDir Path gameDir;

    /** The output printed by each {@code screen} action, in order. */
    private static String[] screens(String out) {
        // Piece 0 precedes the first screen and is dropped; every later piece is cut at the next
        // echoed action, so each snapshot holds only that screen's lines.
        String[] parts = out.split("> screen\n");
        String[] s = new String[parts.length - 1];
        for (int i = 1; i < parts.length; i++) s[i - 1] = parts[i].split("\n> ")[0];
        return s;
    }

    /** D4: the keep list's filter and offers, the row's − + ∞ ✕, the protect toggles, Defaults, Clear All, Share. */
    @Test
    void d4KeepListScreen() throws Exception {
        // the first rule row's plates: − at 343, + at 361, ∞ at 379, ✕ at 397 (y 86); the filter's clear mark at 406,42
        String out = GameRun.run(gameDir, "join sp", "inv 0 minecraft:diamond 64", "inv 1 minecraft:diamond 64",
                "chat /sorted keep", "tick", "type dia", "screen", "key enter", "screen",
                "click 361 86", "click 361 86", "click 343 86", "screen", "click 379 86", "screen", "click 397 86", "screen",
                "click Tools: Off", "click Enchanted: Off", "click Named: Off", "click Named: On", "click 406 42", "screen",
                "click Clear All", "screen", "click Defaults", "screen", "click Share…", "screen");
        String[] s = screens(out);
        // The script has nine screen actions; a missing one would shift every index below.
        assertEquals(9, s.length, out);
        // Typing dia offers Diamond, and the 2 rules are the defaults, before any is added.
        assertTrue(s[0].contains("\"Diamond\"") && s[0].contains("\"+ Keep\"") && s[0].contains("\"2 rules\""), s[0]);
        // Enter adds the offer with a budget of 1.
        assertTrue(s[1].contains("\"Keeping Diamond.\"") && s[1].contains("\"1\" (311,79") && s[1].contains("\"1 stack\""), s[1]);
        // The +, +, − clicks take it from 1 to 3 and back to 2.
        assertTrue(s[2].contains("\"2\" (311,79") && s[2].contains("\"2 stacks\""), s[2]);
        // ∞ makes the rule keep every stack, and the row offers a way back to one stack.
        assertTrue(s[3].contains("\"All\" (299,79") && s[3].contains("\"Back to one stack\""), s[3]);
        assertTrue(s[4].contains("\"No longer keeping Diamond.\"") && s[4].contains("\"Click to keep\""), s[4]);
        // Tools and Enchanted are on, Named is on then off again; clearing the filter at 406,42
        // lists the defaults without the removed diamond.
        assertTrue(s[5].contains("\"Tools: On\"") && s[5].contains("\"Enchanted: On\"") && s[5].contains("\"Named: Off\"")
                && s[5].contains("\"Elytra\"") && s[5].contains("\"Ender Chest\"") && !s[5].contains("\"Diamond\""), s[5]);
        assertTrue(s[6].contains("\"All keep rules removed.\"") && s[6].contains("\"No keep rules yet\"") && s[6].contains("\"0 rules\""), s[6]);
        assertTrue(s[7].contains("\"Keep rules set back to the defaults.\"") && s[7].contains("\"Elytra\""), s[7]);
        assertTrue(s[8].contains("KeepShareScreen \"Share Keep Rules\""), s[8]);
        String config = Files.readString(gameDir.resolve("config/sorted.json"));
        // The three toggles are written to the file as they were left.
        assertTrue(config.contains("\"protectAllTools\": true") && config.contains("\"protectEnchanted\": true")
                && config.contains("\"protectNamed\": false") && config.contains("\"minecraft:elytra\""), config);
        // five rules, four rows drawn: a click in the strip below them (where the fifth rule's ✕ would be) changes nothing
        out = GameRun.run(gameDir.resolve("strip"), "join sp", "chat /sorted keep", "tick", "type dia", "key enter", "click 406 42",
                "type gold_ingot", "key enter", "click 406 42", "type iron_ingot", "key enter", "click 406 42", "click 400 164", "screen");
        assertTrue(screens(out)[0].contains("\"5 rules\""), out);
    }

    /** D5: copy the code, read codes back (new / changes / same), bad codes' errors, Merge and Replace. */
    @Test
    void d5KeepShareScreen() throws Exception {
        // At the copy the rules are the defaults plus diamond 1 and gold 1, four in all; Clear All
        // and a new diamond rule raised to 2 then leave one rule.
        String out = GameRun.run(gameDir, "join sp", "chat /sorted keep", "tick", "type dia", "key enter", "click 406 42", "type gold", "key enter",
                "click Share…", "click Copy Code", "clipboard", "click Back",
                "click Clear All", "click 20 43", "type dia", "key enter", "click 361 86", "click Share…", "click Read Clipboard", "screen",
                "click Merge", "screen", "click Replace", "screen",
                "clipboard hello", "click Read Clipboard", "screen", "clipboard SORTED-KEEP-2-0abc-000000", "click Read Clipboard", "screen");
        String[] s = screens(out);
        assertEquals(5, s.length, out);
        // Copied codes start with SORTED-KEEP-1-, while the last code read starts with 2 and is
        // reported as another version.
        assertTrue(out.contains("[clipboard] SORTED-KEEP-1-"), out);
        // the code holds diamond 1, elytra, ender chest, gold 1; the rules are now diamond 2
        assertTrue(s[0].contains("\"Read 4 rules; 4 would change yours.\"") && s[0].contains("\"2 → 1\"")
                && s[0].contains("\"changes\"") && s[0].contains("\"new\"") && s[0].contains("\"Gold Ingot\""), s[0]);
        // Merge brings the count from 1 to 4.
        assertTrue(s[1].contains("\"Merged: you now have 4 rules (had 1).\"") && s[1].contains("\"2 → 1\"") && s[1].contains("\"same\""), s[1]);
        // After Replace the rules equal the code, so no row is marked changes or new.
        assertTrue(s[2].contains("\"Replaced: you now have 4 rules (had 4).\"") && !s[2].contains("\"changes\"") && !s[2].contains("\"new\""), s[2]);
        assertTrue(s[3].contains("\"The clipboard holds no keep code.\"") && s[3].contains("\"Read a code to see what it would change\""), s[3]);
        assertTrue(s[4].contains("\"This code is from another version of Sorted.\"") && s[4].contains("\"Merge\" (") , s[4]);
        // None of the bad codes raised an exception into the output.
        assertFalse(out.contains("Exception"), out);
    }

    /** E1: the search lists cached items with totals and places; scopes, grid/list and names, a row opened, locate one and all, empty states. */
    @Test
    void e1ContainerSearchScreen() throws Exception {
        // scope buttons at x 50 / 144 / 240 / 335 (y 64), names toggle 391, view toggle 408; a list row's locate plate at 397
        String out = GameRun.run(gameDir, "join sp", "press key.sorted.search", "tick", "screen", "key escape",
                "place 2 64 0 chest north", "put 2 64 0 0 minecraft:diamond 10", "put 2 64 0 1 minecraft:diamond 5",
                "put 2 64 0 2 minecraft:iron_ingot 7", "use 2 64 0", "tick 3", "key escape",
                "pos 30.5 64 0.5", "place 32 64 0 barrel north Loot", "put 32 64 0 0 minecraft:diamond 3", "use 32 64 0", "tick 3", "key escape",
                "pos 1000.5 64 0.5", "place 1002 64 0 chest north", "put 1002 64 0 0 minecraft:gold_ingot 4", "use 1002 64 0", "tick 3", "key escape",
                "pos 0.5 64 0.5", "press key.sorted.search", "tick", "click 391 64", "screen",
                "click 408 64", "type gold", "click 50 64", "screen", "click 335 64", "screen", "type zzz", "screen",
                "click 406 41", "click 144 64", "type dia", "click 100 105", "screen", "click 100 135", "screen", "world",
                "press key.sorted.search", "tick", "type dia", "click 397 105", "world");
        String[] s = screens(out);
        // The script has seven screen actions.
        assertEquals(7, s.length, out);
        // Before any container is opened, the index holds nothing.
        assertTrue(s[0].contains("\"No indexed containers in range\""), s[0]);
        // grid view (the default) with names: the area's two items, the gold 1000 blocks off is out of reach
        assertTrue(s[1].contains("\"2 items\"") && s[1].contains("item \"minecraft:diamond\"") && s[1].contains("\"18\"")
                && s[1].contains("\"Iron\"") && s[1].contains("\"Ingot\"") && !s[1].contains("gold"), s[1]);
        // With gold typed, the scope at x 50 finds nothing and offers World.
        assertTrue(s[2].contains("\"Nothing nearby\"") && s[2].contains("\"Try World\"") && s[2].contains("\"Where\""), s[2]);
        // The scope at x 335 reaches the gold chest, listed with its distance.
        assertTrue(s[3].contains("\"Gold Ingot\"") && s[3].contains("\"Chest  1002m\""), s[3]);
        // Typed text is appended to the query, which becomes goldzzz.
        assertTrue(s[4].contains("\"Nothing found\"") && s[4].contains("No item matches \"goldzzz\""), s[4]);
        // With the filter cleared at 406,41 and the scope at x 144, dia shows 18 in one list row;
        // opening it lists each holder with its distance and position.
        assertTrue(s[5].contains("\"18\"") && s[5].contains("\"Chest  2m  +1 more\"") && s[5].contains("\"2m   2 64 0\"")
                && s[5].contains("\"Loot\"") && s[5].contains("\"32m   32 64 0\""), s[5]);
        // Clicking the holder row at 100,135 closes the screen to locate that holder.
        assertTrue(s[6].startsWith("[screen] none"), s[6]);
        String[] worlds = out.split("> world\n");
        // the boxes pulse, so only their whole-block corner is compared
        String one = worlds[1].split("\n> ")[0];
        // The single locate boxes only the Loot barrel, starting near x 31, and no box starts at x
        // 1 or 2.
        assertTrue(one.contains("sorted_esp_lines (31.") && !one.matches("(?s).*sorted_esp_lines \\([12]\\..*"), one);
        // The plate at 397 locates both holders, so both boxes appear.
        assertTrue(worlds[2].contains("sorted_esp_lines (31.") && worlds[2].matches("(?s).*sorted_esp_lines \\([12]\\..*"), worlds[2]);
        String config = Files.readString(gameDir.resolve("config/sorted.json"));
        // The scope, view and names choices from the session are saved as AREA, list view and
        // names on.
        assertTrue(config.contains("\"searchScope\": \"AREA\"") && config.contains("\"searchGridView\": false")
                && config.contains("\"searchGridNames\": true"), config);
    }
}
