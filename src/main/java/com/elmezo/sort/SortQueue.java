package com.elmezo.sort;

import com.elmezo.SortedMod;
import com.elmezo.config.ConfigManager;
import com.elmezo.server.ServerThrottleManager;

import java.util.ArrayDeque;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_465;

/**
 * Queues sort actions and feeds them out a few per client tick through the
 * interaction manager's {@code method_2906} slot click, at the effective rate:
 * the user's configured rate capped by the per-server learned throttle
 * (ServerThrottleManager). Singleplayer dispatches everything at once.
 */
public final class SortQueue {

    private SortQueue() {}

    /**
     * Each action is {syncId, slot, button, click-type ordinal}, in the order dispatch passes them
     * to method_2906.
     */
    private static final ArrayDeque<int[]> queue = new ArrayDeque<>();
    /** syncId of the screen this queue was planned against. */
    private static int expectedSyncId = -1;
    /** Chained once the drain completes. */
    private static Runnable afterDrain = null;
    /**
     * MP only: ticks to hold between the last queued click and dispatching
     * {@link #afterDrain}. -1 means no settle is pending.
     */
    private static final int MP_SETTLE_DELAY_TICKS = 10;
    private static int postDrainTicks = -1;
    /**
     * Whether the current batch contains PICKUP clicks; such batches get the
     * multiplayer settle delay before the chained follow-up runs.
     */
    private static boolean batchUsesCursor = false;
    /** Time credit toward the next dispatch (classic rate-per-tick accumulator). */
    private static double budget = 0;

    /**
     * Wall-clock time (System.currentTimeMillis) of the last real dispatch,
     * read by ServerThrottleManager to judge whether a kick can be blamed on
     * Sorted.
     */
    private static volatile long lastActivityMs = 0;

    /**
     * The container slot a PICKUP click took the cursor stack from, or -1 when
     * unknown. Lets {@link #abort} return a held stack to its source slot
     * instead of leaving it stuck on the cursor.
     */
    private static int returnSlot = -1;

    /**
     * Aborts any in-flight plan: clears the pending queue and chained callback,
     * and returns whatever the cursor is holding (see {@link #returnTarget}).
     *
     * <p>Must be called on the client thread. No-op for a null client.
     */
    private static void abort(class_310 mc) {
        queue.clear();
        afterDrain = null;
        postDrainTicks = -1;
        // Read and reset before the guards, so a stale source slot never survives an abort.
        int origin = returnSlot;
        returnSlot = -1;
        // The queue and callback are cleared even without a player; a held stack is returned only
        // if the planned menu is still open.
        if (mc == null || mc.field_1724 == null || mc.field_1761 == null) return;
        class_1703 handler = mc.field_1724.field_7512;
        // Clicking under another syncId would land in a different menu.
        if (handler == null || handler.field_7763 != expectedSyncId) return;
        returnHeldStack(mc, handler, origin, "sort aborted mid-swap");
    }

    /**
     * Called when the queue is fully dispatched. If the cursor still holds a
     * stack, a click resolved differently than predicted — return it and warn.
     * A correct sort ends with an empty cursor, so this is a no-op on the
     * normal path.
     */
    private static void settle(class_310 mc) {
        int origin = returnSlot;
        returnSlot = -1;
        if (mc == null || mc.field_1724 == null || mc.field_1761 == null) return;
        class_1703 handler = mc.field_1724.field_7512;
        if (handler == null || handler.field_7763 != expectedSyncId) return;
        // An empty cursor is the normal end of a sort.
        if (handler.method_34255().method_7960()) return;
        SortedMod.LOGGER.warn("Sort finished but the cursor is still holding {} — a click did not land as predicted; returning it.", handler.method_34255());
        returnHeldStack(mc, handler, origin, "held stack left after sort");
    }

    /**
     * Clicks the held cursor stack into a suitable slot. Best-effort: if no
     * slot fits or the click throws, the stack stays held and a warning is
     * logged.
     *
     * @param origin the slot the cursor was last picked from, or -1
     */
    private static void returnHeldStack(class_310 mc, class_1703 handler,
                                        int origin, String why) {
        class_1799 cursor = handler.method_34255();
        if (cursor.method_7960()) return;

        int target = returnTarget(handler, cursor, origin);
        if (target < 0) {
            SortedMod.LOGGER.warn("No slot to return the held stack to ({})", why);
            return;
        }
        try {
            // A button-0 PICKUP click on the target puts the cursor stack down there.
            mc.field_1761.method_2906(handler.field_7763, target, 0,
                    class_1713.field_7790, mc.field_1724);
        } catch (RuntimeException e) {
            SortedMod.LOGGER.warn("Could not return the held stack to slot {} ({})", target, why, e);
        }
    }

    /** Whether the Connector compatibility layer is loaded. */
    public static final boolean RUNNING_ON_CONNECTOR =
            FabricLoader.getInstance().isModLoaded("connector");

    /** True while the game runs on the integrated (local) server. */
    private static final BooleanSupplier SP_INSTANT =
            () -> class_310.method_1551().method_1542();

    /**
     * Finds where the cursor stack can be dropped: the origin slot if it is
     * empty and accepts the stack; otherwise the first slot holding the same
     * item with room; otherwise the first empty slot that accepts it.
     * Returns -1 when there is none.
     */
    private static int returnTarget(class_1703 handler, class_1799 cursor, int origin) {
        // origin may be stale or -1; it is used only if it is inside the current slot list.
        if (origin >= 0 && origin < handler.field_7761.size()) {
            class_1735 s = handler.field_7761.get(origin);
            if (s.method_7677().method_7960() && s.method_7680(cursor)) return origin;
        }

        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 s = handler.field_7761.get(i);
            class_1799 in = s.method_7677();
            // Matching partial stacks are tried before empty slots, so the stack merges instead of
            // taking a fresh slot.
            if (!in.method_7960() && class_1799.method_31577(in, cursor)
                    && in.method_7947() < in.method_7914() && s.method_7680(cursor)) return i;
        }

        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1735 s = handler.field_7761.get(i);
            if (s.method_7677().method_7960() && s.method_7680(cursor)) {
                return i;
            }
        }

        return -1;
    }

    public static void submit(int syncId, List<int[]> actions) {
        // A new plan replaces any old one — abort (empty queue + empty cursor)
        // rather than just clearing, so a stale held stack can't linger.
        abort(class_310.method_1551());
        expectedSyncId = syncId;
        // Appended to a queue that abort has just emptied.
        queue.addAll(actions);
        // Decided up front so the settle delay applies after the last click
        // even if a rate-limited drain straddles many ticks.
        batchUsesCursor = false;
        for (int[] a : actions) {
            // A single PICKUP action is enough to mark the batch as using the cursor.
            if (a[3] == class_1713.field_7790.ordinal()) { batchUsesCursor = true; break; }
        }
        // At 0.25 actions/tick the first tick sends one click, and after that one click goes out
        // every fourth tick.
        budget = 1; // seed with a full unit so the first tick always dispatches
    }

    /** Variant that chains a callback to run once the queue is fully drained. */
    public static void submit(int syncId, List<int[]> actions, Runnable afterDrain) {
        submit(syncId, actions);
        // Set after submit, because submit's abort clears afterDrain.
        SortQueue.afterDrain = afterDrain;
    }

    /** Sets a single-shot callback to run after the current drain completes. */
    public static void setAfterDrain(Runnable afterDrain) {
        // Replaces any callback already set; only the latest one runs.
        SortQueue.afterDrain = afterDrain;
    }

    public static void cancel() {
        abort(class_310.method_1551());
    }

    /**
     * Dispatches every queued click right now, ignoring the rate limit. The
     * chained callback is dropped, not run.
     *
     * <p>Aborts when the screen changed. Must be called on the client thread;
     * uses the same safety guards as {@link #tick}.
     */
    public static void flush(class_310 mc) {
        if (queue.isEmpty()) return;
        if (mc.field_1724 == null || mc.field_1761 == null) { abort(mc); return; }
        if (!(mc.field_1755 instanceof class_465<?> screen)
                || screen.method_17577().field_7763 != expectedSyncId) {
            abort(mc); // aborts and returns any held stack to its source
            return;
        }
        // Dropped before dispatching, so the callback never runs after a flush.
        afterDrain = null;
        class_1703 handler = screen.method_17577();
        while (!queue.isEmpty()) {
            int[] a = queue.peek();
            // The action is checked against the live menu before it is removed; any out-of-range
            // slot abandons the whole plan.
            if (a[1] < 0 || a[1] >= handler.field_7761.size()) { abort(mc); return; }
            queue.poll();
            if (!dispatch(mc, a)) return; // aborted + held stack returned
        }
        // Settles right away, with no multiplayer delay.
        settle(mc); // return any stack left on the cursor
        lastActivityMs = System.currentTimeMillis();
    }

    /**
     * Call once per client tick. Dispatches queued actions at the effective
     * rate: {@code ModConfig.sortActionsPerTick} (unlimited when 0 or less),
     * capped by the per-server learned throttle.
     */
    public static void tick(class_310 mc) {
        // An empty queue may still be counting down the post-drain settle.
        if (queue.isEmpty()) { tickPostDrain(mc); return; }
        if (mc.field_1724 == null || mc.field_1761 == null) { abort(mc); return; }
        if (!(mc.field_1755 instanceof class_465<?> screen)
                || screen.method_17577().field_7763 != expectedSyncId) {
            abort(mc); // aborts and returns any held stack to its source
            return;
        }

        class_1703 handler = screen.method_17577();
        int allowed = allowanceThisTick();
        int processed = 0;
        while (!queue.isEmpty() && processed < allowed) {
            int[] a = queue.peek();
            // A slot index outside the current menu means the layout changed
            // since planning — abort the queue and return any held stack.
            if (a[1] < 0 || a[1] >= handler.field_7761.size()) {
                abort(mc);
                return;
            }
            queue.poll();
            // dispatch has already aborted on failure, so no budget is charged and no drain is
            // marked.
            if (!dispatch(mc, a)) return; // aborted + held stack returned
            processed++;
        }
        recordProcessed(allowed, processed);
        // The drain is marked only on the tick that empties the queue, so the settle starts once.
        if (queue.isEmpty()) markDrained(mc);
    }

    /**
     * Like {@link #tick} but checks the player's current screen handler
     * instead of the open screen, so it works without a live screen. Shares
     * the same budget + safety guards. Must be called on the client thread.
     */
    public static void tickHeadless(class_310 mc) {
        if (queue.isEmpty()) { tickPostDrain(mc); return; }
        if (mc.field_1724 == null || mc.field_1761 == null) { abort(mc); return; }

        class_1703 handler = mc.field_1724.field_7512;
        if (handler == null || handler.field_7763 != expectedSyncId) {
            abort(mc); // aborts and returns any held stack to its source
            return;
        }
        int allowed = allowanceThisTick();
        int processed = 0;
        while (!queue.isEmpty() && processed < allowed) {
            int[] a = queue.peek();
            if (a[1] < 0 || a[1] >= handler.field_7761.size()) {
                abort(mc);
                return;
            }
            queue.poll();
            if (!dispatch(mc, a)) return; // aborted + held stack returned
            processed++;
        }
        recordProcessed(allowed, processed);
        if (queue.isEmpty()) markDrained(mc);
    }

    /**
     * Marks the queue drained. In singleplayer, or when the batch had no
     * PICKUP clicks, the drain finishes at once; otherwise it waits
     * {@link #MP_SETTLE_DELAY_TICKS} ticks first.
     */
    private static void markDrained(class_310 mc) {
        // Batches without PICKUP clicks leave nothing on the cursor to wait for.
        if (SP_INSTANT.getAsBoolean() || !batchUsesCursor) {
            finishDrain(mc);
        } else {
            postDrainTicks = MP_SETTLE_DELAY_TICKS;
        }
    }

    /** Counts down the post-drain settle, then finishes the drain; drops it if the screen changed. */
    private static void tickPostDrain(class_310 mc) {
        if (postDrainTicks < 0) return;
        // If the menu changed, the pending callback and source slot are dropped instead of run.
        if (mc.field_1724 == null
                || mc.field_1724.field_7512 == null
                || mc.field_1724.field_7512.field_7763 != expectedSyncId) {
            postDrainTicks = -1;
            afterDrain = null;
            returnSlot = -1;
            return;
        }

        // With a delay of 10, the callback runs on the tenth tick after the drain tick.
        if (--postDrainTicks > 0) return;
        postDrainTicks = -1;
        finishDrain(mc);
    }

    private static void finishDrain(class_310 mc) {
        // Return any stack left on the cursor before running the chained callback.
        settle(mc);
        if (afterDrain != null) {
            Runnable r = afterDrain; afterDrain = null; r.run();
        }
    }

    /**
     * Executes one click. If the click throws, the sort is aborted (returning
     * any held stack) and false is returned.
     */
    private static boolean dispatch(class_310 mc, int[] a) {
        // Before a PICKUP click, remember its slot when the cursor is empty so a
        // held stack can be returned there; otherwise forget the source.
        class_1703 open = mc.field_1724 == null ? null : mc.field_1724.field_7512;
        // A PICKUP from an empty cursor records its slot as the source. A PICKUP with a stack
        // already held makes the source unknown. Other click types leave it unchanged.
        if (open != null && a[3] == class_1713.field_7790.ordinal()) {
            returnSlot = open.method_34255().method_7960() ? a[1] : -1;
        }
        try {
            // a[3] must be a valid click-type ordinal.
            mc.field_1761.method_2906(a[0], a[1], a[2],
                    class_1713.values()[a[3]], mc.field_1724);
        } catch (RuntimeException e) {
            SortedMod.LOGGER.warn(
                    "Aborting sort: a foreign handler threw on click [syncId={}, slot={}, button={}, action={}]",
                    a[0], a[1], a[2], class_1713.values()[a[3]], e);
            abort(mc);
            return false;
        }
        return true;
    }

    public static boolean isEmpty() {
        // Idle also requires the post-drain wait to have finished.
        return queue.isEmpty() && postDrainTicks < 0;
    }

    /** True if a sort is queued, or dispatched within the last {@code windowMs}. */
    public static boolean wasRecentlyActive(long windowMs) {
        // Queued work counts as active even before its first click is sent.
        return !queue.isEmpty()
                || System.currentTimeMillis() - lastActivityMs < windowMs;
    }

    /** Whole clicks allowed this tick from the accumulated budget. */
    private static int allowanceThisTick() {
        double rate = effectiveActionsPerTick();
        // With no rate limit, the loop is bounded only by the queue size.
        if (Double.isInfinite(rate)) return Integer.MAX_VALUE;
        // Credit is capped at one tick's worth (at least one click), so idle
        // ticks do not build up a burst.
        budget = Math.min(budget + rate, Math.max(rate, 1));
        return (int) budget;
    }

    /** Deducts what was actually sent (drains stop early on an empty queue). */
    private static void recordProcessed(int allowed, int processed) {
        // The budget is untouched when unlimited, so it never goes negative.
        if (allowed != Integer.MAX_VALUE) budget -= processed;
        if (processed > 0) lastActivityMs = System.currentTimeMillis();
    }

    private static double effectiveActionsPerTick() {
        if (SP_INSTANT.getAsBoolean()) {
            return Double.POSITIVE_INFINITY; // local server, no rate limit
        }
        int manual = ConfigManager.get().sortActionsPerTick;
        // Both values are in actions per tick: manual 3 with a learned 40/sec (2.0) gives 2.0.
        double base = manual <= 0 ? Double.POSITIVE_INFINITY : manual;
        // Per-server learned cap (ServerThrottleManager) — infinite unless this
        // server has previously kicked us during a sort.
        return Math.min(base, ServerThrottleManager.currentServerLimitActionsPerTick());
    }
}
