/*
 * Drives SortQueue through a menu that counts the clicks reaching it, with the player joined as
 * queue.test and a screen over that menu set before each test. paced submits six clicks and
 * records the running total after each tick, so pacing is asserted as a digit string. The second
 * test runs its steps in order: the follow-up after shift-clicks and after cursor clicks, an abort
 * mid-swap, then a flush.
 */
package com.elmezo.sort;

import static com.elmezo.sort.SortFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.config.ConfigManager;
import com.elmezo.config.ModConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The click queue on a server: pacing, the chained follow-up, aborts and flushes. */
class SortQueueTest {
    /** The player's slots (main 0-26, hotbar 27-35), counting the clicks that reach it. */
    static final class CountingMenu extends class_1703 {
        int clicks;
        CountingMenu(class_1661 inv) { super(null, 9); addPlayerSlots(inv, 8, 84); }
        @Override public void method_7593(int slot, int button, class_1713 action, class_1657 player) {
            clicks++;
            super.method_7593(slot, button, action, player);
        }
        @Override public boolean method_7597(class_1657 player) { return true; }
        @Override public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }
    }

    CountingMenu menu;
    class_1661 inv;

    @BeforeEach
    void open() {
        class_746 player = SortFixture.join("queue.test");
        inv = player.method_31548();
        menu = new CountingMenu(inv);
        player.field_7512 = menu;
        // Clearing this field is how the abort step closes the screen.
        MC.field_1755 = new class_465<>(menu, inv, class_2561.method_43470("Chest"));
    }

    @AfterEach
    void leave() { SortFixture.leave(); }

    static List<int[]> clicks(int n, class_1713 type) {
        List<int[]> out = new ArrayList<>();
        // Each entry is {9, 10 + i, 0, ordinal of type}, so clicks(2, t) targets slots 10 and 11.
        for (int i = 0; i < n; i++) out.add(new int[]{9, 10 + i, 0, type.ordinal()});
        return out;
    }

    /** Clicks sent after each of {@code ticks} ticks, counted from a fresh batch of six. */
    String paced(int ticks) {
        // Reset so the digits count only this batch; e.g. "246" means two, four and six clicks
        // sent after ticks one to three.
        menu.clicks = 0;
        SortQueue.submit(9, clicks(6, class_1713.field_7790));
        StringBuilder sb = new StringBuilder();
        for (int t = 0; t < ticks; t++) {
            SortQueue.tick(MC);
            sb.append(menu.clicks);
        }
        return sb.toString();
    }

    @Test
    void pacedByTheConfiguredAndTheLearnedCap() {
        ModConfig cfg = ConfigManager.get();
        cfg.sortActionsPerTick = 2;
        assertEquals("246", paced(3));
        // A learned throttle for this address lowers the rate below the configured two, to one
        // click a tick.
        cfg.learnedThrottles = Map.of("queue.test", new ModConfig.LearnedThrottle(20, 1));
        assertEquals("123", paced(3));
        // The totals stay at one for ticks one to four and reach two on tick five, so the first
        // click goes out at once.
        cfg.learnedThrottles = Map.of("queue.test", new ModConfig.LearnedThrottle(5, 2));
        assertEquals("111122", paced(6));   // a quarter click a tick: one every fourth tick
        cfg.learnedThrottles = Map.of();
        // Zero with no learned throttle sets no cap, so all six clicks go on the first tick.
        cfg.sortActionsPerTick = 0;
        assertEquals("6", paced(1));
    }

    @Test
    void followUpAbortAndFlush() {
        ConfigManager.get().sortActionsPerTick = 1;
        AtomicBoolean ran = new AtomicBoolean();
        // shift-clicks only: the follow-up runs on the draining tick
        SortQueue.submit(9, clicks(1, class_1713.field_7794), () -> ran.set(true));
        SortQueue.tick(MC);
        assertTrue(ran.get());
        // cursor clicks: it waits ten more ticks for the server to settle
        ran.set(false);
        SortQueue.submit(9, clicks(1, class_1713.field_7790), () -> ran.set(true));
        // The click is sent on the first of these ticks; the follow-up first runs on the eleventh.
        for (int t = 0; t < 10; t++) SortQueue.tick(MC);
        assertFalse(ran.get());
        SortQueue.tick(MC);
        assertTrue(ran.get());

        // the screen closes mid-swap: the queue is dropped and the held stack goes back where it came from
        put(inv, 9, "stone", 5);
        menu.clicks = 0;
        // Menu slot 0 is inventory index 9, the player's first main slot, where the stone lies; at
        // one click a tick, only the first of these two clicks is sent before the abort.
        SortQueue.submit(9, List.of(new int[]{9, 0, 0, 0}, new int[]{9, 5, 0, 0}));
        SortQueue.tick(MC);
        assertEquals("stone", class_7923.field_41178.method_10221(menu.method_34255().method_7909()).method_12832());
        MC.field_1755 = null;
        SortQueue.tick(MC);
        assertTrue(SortQueue.isEmpty() && menu.method_34255().method_7960());
        assertEquals("9:5 stone", show(inv, 0, 36));
        // The count is the first queued click plus the one that put the stack back; the second
        // queued click was never sent.
        assertEquals(2, menu.clicks);

        // a flush sends everything at once and drops the follow-up
        MC.field_1755 = new class_465<>(menu, inv, class_2561.method_43470("Chest"));
        ran.set(false);
        menu.clicks = 0;
        SortQueue.submit(9, clicks(4, class_1713.field_7794), () -> ran.set(true));
        // All four clicks go out at once, although the cap is one a tick.
        SortQueue.flush(MC);
        assertEquals(4, menu.clicks);
        SortQueue.tick(MC);
        assertFalse(ran.get());
    }
}
