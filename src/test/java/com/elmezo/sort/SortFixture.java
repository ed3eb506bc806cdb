/*
 * Sets up and resets the static state that the sort tests share. join connects a new class_1132 to
 * the address, copies that connection's player, interaction manager and world into MC's fields,
 * and reports the join to ModState. leave cancels queued clicks, clears those fields and restores
 * the config, so each test must call it when done or the next test inherits its state.
 */
package com.elmezo.sort;

import com.elmezo.ModState;
import com.elmezo.config.ModConfig;
import com.elmezo.config.ConfigManager;

import java.util.StringJoiner;
import java.util.UUID;

import net.minecraft.*;

/** A player whose clicks the in-process server applies at once, while the client, with no integrated server set,
 *  paces them as on a remote one; and stack helpers. */
final class SortFixture {
    static final class_310 MC = class_310.method_1551();

    private SortFixture() {}

    static class_746 join(String address) {
        class_634 h = new class_1132(address).connect(UUID.randomUUID(), "P", 0.5, 64, 0.5);
        MC.field_1724 = h.player();
        MC.field_1761 = h.interactionManager();
        MC.field_1687 = h.world();
        // The address keys learned throttles: SortQueueTest joins as queue.test and sets a
        // throttle under that key.
        ModState.onJoin(address, false);
        return MC.field_1724;
    }

    /** Leaves and puts the shared config back to its defaults. */
    static void leave() {
        SortQueue.cancel();
        MC.field_1724 = null;
        MC.field_1761 = null;
        MC.field_1687 = null;
        MC.field_1755 = null;
        ModState.onDisconnect();
        // A new ModConfig supplies the defaults that are copied back into the shared one.
        ModConfig d = new ModConfig(), c = ConfigManager.get();
        c.sortActionsPerTick = d.sortActionsPerTick;
        c.mergeStacks = d.mergeStacks;
        c.stackBlacklist = d.stackBlacklist;
        c.protectAllTools = c.protectNamed = false;
        c.containerClickSort = d.containerClickSort;
        c.learnedThrottles = d.learnedThrottles;
    }

    static class_1799 stack(String id, int count) {
        return new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829("minecraft:" + id)), count);
    }

    /** Puts "slot id count" triples into the inventory. */
    static void put(class_1263 inv, Object... slotIdCount) {
        // Reads three values at a time, so put(inv, 9, "stone", 5) puts five stone in slot 9; a
        // length that is not a multiple of three throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < slotIdCount.length; i += 3)
            inv.method_5447((Integer) slotIdCount[i], stack((String) slotIdCount[i + 1], (Integer) slotIdCount[i + 2]));
    }

    /** The non-empty slots in [from, to) as "slot:count id" joined by spaces. */
    static String show(class_1263 inv, int from, int to) {
        StringJoiner j = new StringJoiner(" ");
        for (int i = from; i < to; i++) {
            class_1799 s = inv.method_5438(i);
            // Empty slots are skipped and only the id's path is printed, e.g. 9:5 stone.
            if (!s.method_7960()) j.add(i + ":" + s.method_7947() + " " + class_7923.field_41178.method_10221(s.method_7909()).method_12832());
        }
        return j.toString();
    }

    /** Ticks the queue (no screen needed) until it is idle. */
    static void drain() {
        // Stops after 200 ticks even if clicks remain, so a stuck queue cannot hang a test.
        for (int i = 0; i < 200 && !SortQueue.isEmpty(); i++) SortQueue.tickHeadless(MC);
    }
}
