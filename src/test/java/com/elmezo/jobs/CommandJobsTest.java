package com.elmezo.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /sorted and /sortedtest chat commands, in a single-player world. */
class CommandJobsTest {
    @TempDir Path gameDir;

    /** B1: the guard status, bare and with "status", says the world is single-player. */
    @Test
    void menuguardStatus() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "chat /sorted menuguard", "chat /sorted menuguard status");
        assertEquals(2, count(out, "[CHAT] [Sorted] Single-player: there are no server menus to guard.\n"), out);
    }

    /** B2: with no server the guard can't be set, the player is told so and nothing is saved. */
    @Test
    void menuguardOnOff() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "chat /sorted menuguard on", "chat /sorted menuguard off");
        assertEquals(2, count(out, "[CHAT] [Sorted] Not on a server: the menu guard is set per server.\n"), out);
        assertTrue(savedConfig().contains("\"menuGuardByServer\": {}"), savedConfig());
    }

    /** B3: /sorted keep opens the keep list on the next tick. */
    @Test
    void keep() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "chat /sorted keep", "screen", "tick", "screen");
        assertTrue(out.contains("> chat /sorted keep\n> screen\n[screen] none\n> tick\n> screen\n[screen] KeepListScreen"), out);
    }

    /** B4: /sorted config opens the settings screen. */
    @Test
    void config() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "chat /sorted config", "tick", "screen");
        assertTrue(out.contains("[screen] YACLScreen \"Sorted Settings\""), out);
    }

    /** B5: with nothing opened it asks to open something; then a vanilla chest's menu is reported as vanilla,
     *  another mod's chest block as unlisted. */
    @Test
    void storage() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "chat /sorted storage",
                "place 1 64 0 chest north", "use 1 64 0", "tick", "chat /sorted storage", "key escape", "tick",
                "modblock othermod:crate", "place 2 64 0 othermod:crate north", "use 2 64 0", "tick", "chat /sorted storage");
        assertTrue(out.contains("[CHAT] [Sorted] Open a container first.\n"), out);
        assertTrue(out.contains("[CHAT] [Sorted] Last menu: minecraft:generic_9x3 — a vanilla menu, handled already\n"), out);
        assertTrue(out.contains("[CHAT] [Sorted] Last opened block: othermod:crate — not treated as storage  /sorted storage add\n"), out);
    }

    /** B6: another mod's chest block is added to the block list and saved, once. */
    @Test
    void storageAdd() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "modblock othermod:crate", "place 1 64 0 othermod:crate north",
                "use 1 64 0", "tick", "chat /sorted storage add", "chat /sorted storage add", "chat /sorted storage");
        assertTrue(out.contains("[CHAT] [Sorted] Added othermod:crate to your storage blocks.\n"), out);
        assertTrue(out.contains("[CHAT] [Sorted] othermod:crate already counts as a storage block.\n"), out);
        assertTrue(out.contains("[CHAT] [Sorted] Last opened block: othermod:crate — a storage block, from your list\n"), out);
        assertTrue(savedConfig().contains("\"storageBlockList\": [\n    \"othermod:crate\"\n  ]"), savedConfig());
    }

    /** B7: the test scene: 16 named, filled chests two high around the player, inventory slots 9-16 loaded, the legend. */
    @Test
    void sortedtestBuild() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "chat /sortedtest build", "block -1 64 -2", "block -2 65 -1",
                "inventory", "use -1 64 -2", "tick", "screen");
        assertTrue(out.contains("[CHAT] [Sorted] Test scene built: 16 chests"), out);
        assertTrue(out.contains("[CHAT]   Affinity: "), out);
        assertTrue(out.contains("block -1 64 -2\n[block] minecraft:chest[facing=south,type=single]\n> block -2 65 -1\n[block] minecraft:chest[facing=east,type=single]"), out);
        assertTrue(out.contains("  9: 64 minecraft:iron_ingot\n  10: 40 minecraft:iron_ingot\n  11: 64 minecraft:redstone\n"
                + "  12: 40 minecraft:redstone\n  13: 64 minecraft:gold_ingot\n  14: 40 minecraft:gold_ingot\n"
                + "  15: 5 minecraft:diamond\n  16: 12 minecraft:spruce_stairs\n"), out);
        assertTrue(out.contains("[screen] class_465 \"-> IRON (dedicated, 1 free)\""), out);
        assertFalse(out.contains("Exception"), out);
    }

    private String savedConfig() throws Exception {
        return Files.readString(gameDir.resolve("config/sorted.json"));
    }

    private static int count(String s, String part) {
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
