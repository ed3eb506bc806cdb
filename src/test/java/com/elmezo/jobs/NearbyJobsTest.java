/*
 * Checks the nearby transfer buttons of the inventory screen, each scene played once in single
 * player and once on a server within one game run. run builds that doubled script, and parts
 * splits the output at the server join. Each assertion can then hold for both halves or for the
 * server half alone. The chest at 2 64 0 is opened at the end of each half so its menu shows where
 * items went.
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

/** Nearby transfers from the inventory screen: single player moves on the integrated server at once,
 *  multiplayer opens each container in reach (screen hidden), acts through its menu and closes it. */
class NearbyJobsTest {
    @TempDir Path gameDir;

    /** The same scene in a single-player world and on a server: a chest of iron and a barrel of gold in
     *  reach, a chest out of reach, the inventory screen open; then the lines, then ticks enough for
     *  the multiplayer round of opens. */
    private String run(String... lines) throws Exception {
        List<String> script = new ArrayList<>();
        // Each half places fresh blocks and sets slots 12 to 14 anew, so the server half does not
        // start from what the single-player half left.
        for (String join : new String[] {"join sp", "join mp mc.example.net"}) {
            script.addAll(List.of(join, "place 2 64 0 chest north", "place -2 64 0 barrel", "place 12 64 0 chest north",
                    "put 2 64 0 0 iron_ingot 10", "put -2 64 0 0 gold_ingot 10", "put 12 64 0 0 dirt 1",
                    "inv 12 iron_ingot 20", "inv 13 dirt 5", "inv 14 gold_ingot 3", "key e", "tick 2"));
            script.addAll(List.of(lines));
            // Forty ticks give the server's opens and closes time to finish before the screen, the
            // inventory and the chest's menu are printed.
            script.addAll(List.of("tick 40", "screen", "inventory", "key escape", "use 2 64 0", "menu", "key escape"));
        }
        return GameRun.run(gameDir, script.toArray(String[]::new));
    }

    /** The output of the single-player part and of the multiplayer part. */
    private static String[] parts(String out) {
        // run always adds the server join, so it is found; the first part ends just before its
        // echo.
        int mp = out.indexOf("> join mp");
        return new String[] {out.substring(0, mp), out.substring(mp)};
    }

    /** G1: Quick Stack elsewhere moves only the items with a home in reach (iron, gold); dirt stays. */
    @Test
    void g1NearbyQuickStackMovesHomedItems() throws Exception {
        String[] p = parts(run("click sorted:widget/quick_stack"));
        for (String s : p) {
            // Dirt has no home in either container in reach, so slot 13 is all that remains before
            // the next echo.
            assertTrue(s.contains("[inventory]\n  13: 5 minecraft:dirt\n> key escape"), s);
            // The chest's 30 iron is its 10 plus the player's 20; menu slot 31 is inv 13, since
            // the player's slots start at 27 with inv 9.
            assertTrue(s.contains("[menu class_1707]\n  0: 30 minecraft:iron_ingot\n  31: 5 minecraft:dirt\n"), s);
        }
        assertTrue(p[1].contains("[ACTION BAR] [Sorted] Stacked into 2 containers."), p[1]);
    }

    /** G2: shift = Smart Empty: everything movable goes, dirt too (to the container it suits best). */
    @Test
    void g2SmartEmptyMovesEverything() throws Exception {
        // Shift is held across the click to turn Quick Stack into Smart Empty.
        String[] p = parts(run("hold shift", "click sorted:widget/quick_stack", "release shift"));
        for (String s : p) {
            // The inventory header is followed directly by the next echo, so every slot was
            // emptied.
            assertTrue(s.contains("[inventory]\n> key escape"), s);
            assertTrue(s.contains("0: 30 minecraft:iron_ingot"), s);
        }
        assertTrue(p[1].contains("[ACTION BAR] [Sorted] Emptied into 2 containers."), p[1]);
    }

    /** G3: Quick Fill elsewhere tops the player's stacks up from the containers in reach. */
    @Test
    void g3NearbyQuickFillPullsThePlayersItems() throws Exception {
        String[] p = parts(run("click sorted:widget/quick_fill"));
        for (String s : p) {
            // Iron goes from 20 to 30 and gold from 3 to 13, taking the containers' whole 10 each;
            // dirt stays at 5 because no container in reach holds any.
            assertTrue(s.contains("  12: 30 minecraft:iron_ingot\n  13: 5 minecraft:dirt\n  14: 13 minecraft:gold_ingot\n"), s);
            assertTrue(s.contains("[menu class_1707]\n  30: 30 minecraft:iron_ingot\n"), s);
        }
        assertTrue(p[1].contains("[ACTION BAR] [Sorted] Filled from 2 containers."), p[1]);
    }

    /** G4: with a carried stack, Quick Stack moves only that stack (the gold from hotbar slot 5). */
    @Test
    void g4HeldItemPickMovesTheCarriedStack() throws Exception {
        // Per the test's description, the click at 231,187 carries the 4 gold from hotbar slot 5,
        // so Quick Stack moves just those.
        String[] p = parts(run("inv 5 gold_ingot 4", "click 231 187", "click sorted:widget/quick_stack"));
        for (String s : p) {
            assertTrue(s.contains("Moved Gold Ingot into 1 container."), s);
            // The main slots keep their counts, the 3 gold at slot 14 included, so only the
            // carried stack moved.
            assertTrue(s.contains("[inventory]\n  12: 20 minecraft:iron_ingot\n  13: 5 minecraft:dirt\n  14: 3 minecraft:gold_ingot\n>"), s);
        }
    }

    /** G5: on a server the containers are opened with their screens hidden (the inventory screen stays),
     *  and Smart Empty first reads only the containers not seen within scanFreshnessSeconds. */
    @Test
    void g5MultiplayerOpensActsAndClosesWithHiddenScreens() throws Exception {
        Path config = gameDir.resolve("config/sorted.json");
        Files.createDirectories(config.getParent());
        // A one-second freshness window is outlasted by the 1100 ms wait, so the third press must
        // read the chest again.
        Files.writeString(config, "{\"configVersion\": 2, \"scanFreshnessSeconds\": 1}");
        String out = GameRun.run(gameDir, "join mp mc.example.net", "place 2 64 0 chest north", "put 2 64 0 0 iron_ingot 10",
                "key e", "tick 2", "hold shift",
                "inv 12 iron_ingot 20", "click sorted:widget/quick_stack", "tick", "screen", "tick 30",
                "inv 12 iron_ingot 20", "click sorted:widget/quick_stack", "tick 30",
                "wait 1100",
                "inv 12 iron_ingot 20", "click sorted:widget/quick_stack", "tick 30", "release shift", "use 2 64 0", "menu");
        // One tick after the first press, the printed screen is still the one that was open
        // before, not the chest's.
        assertTrue(out.contains("> screen\n[screen] class_490"), out);
        assertEquals(3, out.split("Emptied into 1 container.").length - 1, out);
        // read on the first press and after the window, not on the second press within it
        assertEquals(2, out.split("Reading containers… 0/1").length - 1, out);
        // Three presses of 20 iron on top of the chest's 10 make 70, printed as a full 64 and 6.
        assertTrue(out.contains("[menu class_1707]\n  0: 64 minecraft:iron_ingot\n  1: 6 minecraft:iron_ingot\n"), out);
    }

    /** G6: with no container in reach, nearby transfers say so and flash the reach box (4.5 blocks
     *  around the eyes). */
    @Test
    void g6NoContainersInReach() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "inv 12 iron_ingot 5", "key e", "tick 2", "click sorted:widget/quick_stack", "world",
                "join mp mc.example.net", "inv 12 iron_ingot 5", "key e", "tick 2", "click sorted:widget/quick_fill", "world");
        // The box reaches 4.5 blocks out from the eyes. With the player at x and z 0.5 the edges
        // are -4 and 5; the height span 61.12 to 70.12 centres on 65.62. The box must appear
        // twice, once per half.
        assertEquals(2, out.split("\\[ACTION BAR] \\[Sorted] No containers in reach.\n> world\n"
                + "\\[world] box sorted_esp_lines \\(-4.00, 61.12, -4.00\\)-\\(5.00, 70.12, 5.00\\)").length - 1, out);
        assertFalse(out.contains("Exception"), out);
    }
}
