package com.elmezo.client;

import com.elmezo.config.KeepRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * One answer per inventory slot to "is this exact stack one I asked to hold?".
 *
 * The budget is per item: its stacks are ordered hotbar first, then main
 * inventory, larger stacks first within each. The first {@code keep} stacks
 * of that item are held; every stack past the budget is not.
 *
 * Client-only: reads the local player's inventory.
 */
public final class KeepBudget {

    private KeepBudget() {}

    /** Main-inventory + hotbar slot count on the client's player (PlayerInventory 0..35). */
    private static final int SLOT_COUNT = 36;

    /** Item id for a stack (same string keys used by {@link KeepRules}). */
    public static String itemId(class_1799 stack) {
        return class_7923.field_41178.method_10221(stack.method_7909()).toString();
    }

    /** Slots protected by {@link #heldSlots} for the current local player. */
    public static Set<Integer> heldSlots() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return Set.of();
        return heldSlots(mc.field_1724.method_31548());
    }

    /**
     * Slots held by the keep rules in this inventory, in the order described
     * above. Empty when there are no rules.
     */
    public static Set<Integer> heldSlots(class_1661 inv) {
        if (inv == null || KeepRules.isEmpty()) return Set.of();
        Map<String, List<Integer>> byItem = new HashMap<>();
        // Only slots 0 to 35 are scanned; any other slot is never held.
        for (int i = 0; i < SLOT_COUNT; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960()) continue;
            String id = itemId(s);
            // Items whose keep count is zero or below are never held.
            if (KeepRules.keep(id) <= 0) continue;
            byItem.computeIfAbsent(id, k -> new ArrayList<>()).add(i);
        }
        if (byItem.isEmpty()) return Set.of();
        Set<Integer> held = new HashSet<>();
        for (Map.Entry<String, List<Integer>> e : byItem.entrySet()) {
            List<Integer> slots = e.getValue();
            // Tier order, stack size inside a tier: at equal budget the small
            // stacks are the ones handed over, so a 64+32 bank keeps the 64.
            slots.sort(Comparator.<Integer, Boolean>comparing(i -> i >= 9)
                    .thenComparing(i -> -inv.method_5438(i).method_7947()));
            // The budget is capped at the number of stacks present.
            int keep = Math.min(KeepRules.keep(e.getKey()), slots.size());
            for (int n = 0; n < keep; n++) held.add(slots.get(n));
        }
        return held;
    }

    /** Whether the given inventory slot is held by the keep rules. */
    public static boolean isHeld(int invSlot) {
        if (KeepRules.isEmpty()) return false;
        // Each call rebuilds the whole held set from the inventory.
        return heldSlots().contains(invSlot);
    }
}
