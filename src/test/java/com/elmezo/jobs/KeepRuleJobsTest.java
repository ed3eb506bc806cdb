/*
 * Checks keep rules on a chest screen: editing them with Alt plus a click or scroll, the markers
 * drawn over kept stacks, and transfers that leave kept stacks in place. Scenes are played through
 * ButtonJobsTest.play, given the game directory, null or a stackBlacklist JSON entry, and the
 * script lines. ButtonJobsTest.slots pulls out one slot listing by its header and occurrence.
 */
package com.elmezo.jobs;

import static com.elmezo.jobs.ButtonJobsTest.play;
import static com.elmezo.jobs.ButtonJobsTest.slots;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Keep rules edited and shown on a chest screen (player slot inv 9 is drawn at 133,121). */
class KeepRuleJobsTest {
    @TempDir Path gameDir;

    /** D1: Alt+click toggles the hovered item's rule, Alt+right-click cycles it; the stack is not picked up. */
    @Test
    void altClickTogglesAndCycles() throws Exception {
        // Point 141,129 lies 8 pixels in from the corner of the slot drawn at 133,121, so every
        // click lands on inv 9.
        String out = play(gameDir, null, "inv 9 minecraft:stone 5", "use 1 64 0", "tick 2", "hold alt",
                "click 141 129", "click 141 129 right", "click 141 129 right", "release alt", "inventory");
        assertTrue(out.contains("[ACTION BAR] Stone: keeping 1 stack(s)\n> click 141 129 right\n[ACTION BAR] Stone: keeping 2 stack(s)\n"
                + "> click 141 129 right\n[ACTION BAR] Stone: keeping 3 stack(s)"), out);
        // The rule is saved as item id and count: the left click made 1, and each of the two right
        // clicks added one, giving 3.
        assertTrue(Files.readString(gameDir.resolve("config/sorted.json")).contains("\"minecraft:stone 3\""));
        // All 5 stone are still in slot 9, so the Alt clicks picked nothing up.
        assertEquals("9: 5 minecraft:stone", slots(out, "inventory", 0));
    }

    /** D2: Alt+scroll steps the rule up and down; without Alt the wheel edits nothing. */
    @Test
    void altScrollSteps() throws Exception {
        String out = play(gameDir, null, "inv 9 minecraft:stone 5", "use 1 64 0", "tick 2", "scroll 141 129 1", "hold alt",
                "scroll 141 129 1", "scroll 141 129 1", "scroll 141 129 -1", "release alt");
        // The scroll before Alt has no action-bar line after it; with Alt held, up, up, down gives
        // 1, 2, 1.
        assertTrue(out.contains("> scroll 141 129 1\n> hold alt\n> scroll 141 129 1\n[ACTION BAR] Stone: keeping 1 stack(s)\n"
                + "> scroll 141 129 1\n[ACTION BAR] Stone: keeping 2 stack(s)\n> scroll 141 129 -1\n[ACTION BAR] Stone: keeping 1 stack(s)"), out);
        assertTrue(Files.readString(gameDir.resolve("config/sorted.json")).contains("\"minecraft:stone 1\""));
    }

    /** D3: markers show while Alt is held or Quick Stack is hovered: bright on the kept stack, faint past the budget. */
    @Test
    void markersWhileAltOrTransferHover() throws Exception {
        // With a budget of one stone stack, slots 9 (5) and 10 (6) both hold stone, and the larger
        // is the kept one; 274,214 is the hover spot for Quick Stack.
        String out = play(gameDir, "\"stackBlacklist\": [\"minecraft:stone 1\"]", "inv 9 minecraft:stone 5", "inv 10 minecraft:stone 6",
                "use 1 64 0", "tick 2", "mouse 0 0", "screen", "hold alt", "screen", "release alt", "mouse 274 214", "screen");
        // Piece 0 precedes the first screen; 1 is with the mouse at 0,0 and no Alt, 2 is with Alt
        // held, and 3 is with the mouse on Quick Stack.
        String[] screens = out.split("\n> screen\n");
        assertFalse(screens[1].contains("sorted:widget/keep"), screens[1]);
        for (int i = 2; i <= 3; i++) {
            // Slot 9's 5 stone, past the budget, is drawn at alpha 99; slot 10's kept 6 stone is
            // drawn at full alpha.
            assertTrue(screens[i].contains("sprite \"sorted:widget/keep\" (133,121 16x16) #99FFFFFF"), screens[i]);
            assertTrue(screens[i].contains("sprite \"sorted:widget/keep\" (151,121 16x16) #FFFFFFFF"), screens[i]);
        }
    }

    /** Quick Stack and Quick Empty leave kept stacks (the budget's larger stone, keep-all dirt) in place. */
    @Test
    void transfersLeaveKeptStacks() throws Exception {
        // Stone keeps one stack, the larger, and dirt has no count, so all of it is kept; only the
        // apple and the 5 stone are free to move.
        String out = play(gameDir, "\"stackBlacklist\": [\"minecraft:stone 1\", \"minecraft:dirt\"]", "put 1 64 0 0 minecraft:stone 10",
                "put 1 64 0 1 minecraft:dirt 10", "inv 9 minecraft:stone 5", "inv 10 minecraft:stone 6", "inv 11 minecraft:dirt 7",
                "inv 12 minecraft:apple", "use 1 64 0", "tick 2", "click sorted:widget/quick_stack", "tick", "menu",
                "click sorted:widget/quick_empty", "tick 3", "menu");
        // Menu slots from 27 on are the player's inventory from inv 9 on, so 28 is inv 10. Quick
        // Stack put the 5 stone into the chest's 10, making 15, and left the apple, which has no
        // home there.
        assertEquals("0: 15 minecraft:stone\n1: 10 minecraft:dirt\n28: 6 minecraft:stone\n29: 7 minecraft:dirt\n30: 1 minecraft:apple",
                slots(out, "menu", 0));
        // Quick Empty then moves the apple as well, while the kept 6 stone and 7 dirt stay in 28
        // and 29.
        assertEquals("0: 1 minecraft:apple\n1: 10 minecraft:dirt\n2: 15 minecraft:stone\n28: 6 minecraft:stone\n29: 7 minecraft:dirt",
                slots(out, "menu", 1));
    }
}
