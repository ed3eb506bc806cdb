/*
 * Checks that the mod's settings survive a restart and that the settings screens edit and save
 * them. Each test plays a scripted game through GameRun.run in a temporary game directory. It then
 * asserts on the echoed "> action" lines and printed widgets in the returned text. The persistence
 * test runs two games over the same directory, so the second run reads whatever the first one
 * saved. The screen test seeds config/sorted.json before starting and reads it back at the end.
 */
package com.elmezo.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings: kept across starts, and edited on the settings screen. */
class ConfigJobsTest {
    /**
     * JUnit creates this directory anew for each test method, so config/sorted.json never carries
     * over between tests; inside configPersists both runs share it on purpose.
     */
    @TempDir Path gameDir;

    /** M2: a setting changed on the screen and a block added by command are there on the next start. */
    @Test
    void configPersists() throws Exception {
        // The first run flips Merge Stacks from ON, saves, opens a placed cabinet and adds it as a
        // storage block by command. Nothing is asserted here; only what the next run finds counts.
        GameRun.run(gameDir, "join sp", "chat /sorted config", "tick", "click Merge Stacks: ON", "click Save", "click Done",
                "place 1 64 0 cabinets:cabinet north", "use 1 64 0", "tick", "chat /sorted storage add");
        // The second run places the same cabinet again and only uses it, so the storage answer can
        // come only from the saved list. "key escape" leaves the settings screen after printing
        // it.
        String out = GameRun.run(gameDir, "join sp", "chat /sorted config", "tick", "screen", "key escape",
                "place 1 64 0 cabinets:cabinet north", "use 1 64 0", "tick", "chat /sorted storage");
        assertTrue(out.contains("[widget]   class_4185 \"Merge Stacks: OFF\""), out);
        assertTrue(out.contains("Last opened block: cabinets:cabinet — a storage block, from your list"), out);
    }

    /** E2: the settings from Mod Menu (over the search screen) and from /sorted config: options edited and saved,
     *  the keep-rule, index and learned-rate buttons. */
    @Test
    void settingsScreen() throws Exception {
        // The seeded file turns auto-open on, blacklists dirt and holds two learned server rates,
        // so each button below has something to change.
        Path config = gameDir.resolve("config/sorted.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"autoOpenNearbyContainers\": true, \"stackBlacklist\": [\"minecraft:dirt\"], \"learnedThrottles\": "
                + "{\"a.example\": {\"opsPerSec\": 20, \"kicks\": 1}, \"b.example\": {\"opsPerSec\": 10, \"kicks\": 3}}}");
        String out = GameRun.run(gameDir, "join sp", "place 1 64 0 chest north", "put 1 64 0 0 iron_ingot 10", "tick 20",
                "key grave", "tick", "type iron", "tick", "screen",
                "modmenu sorted", "click Merge Stacks: ON", "click Container Sort Mode: Auto",
                "click 370 168", "key backspace", "key backspace", "type 7", "click Save", "screen",
                "click Transfers", "click Clear Keep Rules", "click Keep Rules: Open", "screen", "key escape", "click Reset Keep Rules",
                "click Container Index", "click Read Nearby Containers: ON", "click Save", "scroll 200 100 -1", "click Clear the Index",
                "click Servers", "scroll 200 100 -3", "click a.example", "click Done", "screen", "key escape",
                "chat /sorted config", "tick", "click Servers", "scroll 200 100 -3", "screen", "click Forget All Rates");
        assertTrue(out.contains("\"1 item\""), out);
        // Seven clicks per tick shows as 140/s, that is 7 times 20 ticks a second.
        assertTrue(out.contains("\"Container Sort Mode: Compact\"") && out.contains("\"Merge Stacks: OFF\"")
                && out.contains("\"Clicks per Tick: 7 per tick (140/s)\""), out);
        assertTrue(out.contains("[screen] KeepListScreen \"Keep Rules\"") && out.contains("\"No keep rules yet\""), out);
        // Done returns to the search screen the settings were opened over, not to the world.
        assertTrue(out.contains("> click Done\n> screen\n[screen] ContainerSearchScreen"), out);
        // The later lines about the index and the rates come from the same script as this one.
        assertTrue(out.contains("\"No item matches \"iron\"\""), out); // the index cleared, the query kept over the settings
        assertTrue(out.contains("\"b.example: 10 clicks/s, 3 kicks: Reset\""), out);
        // Clicking the a.example row resets it, so from the second opening onward only b.example
        // is listed; Forget All Rates then empties the saved map.
        assertFalse(out.substring(out.indexOf("> chat /sorted config")).contains("a.example"), out);
        // Whitespace is stripped so the checks hold whatever indentation the file is written with;
        // Reset Keep Rules has swapped the seeded dirt for ender chest and elytra.
        String saved = Files.readString(config).replaceAll("\\s+", "");
        for (String field : new String[] {"\"mergeStacks\":false", "\"containerClickSort\":\"COMPACT\"", "\"sortActionsPerTick\":7",
                "\"stackBlacklist\":[\"minecraft:ender_chest\",\"minecraft:elytra\"]", "\"autoOpenNearbyContainers\":false",
                "\"learnedThrottles\":{}"})
            assertTrue(saved.contains(field), field + "\n" + saved);
    }
}
