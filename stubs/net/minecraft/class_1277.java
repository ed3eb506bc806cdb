// Stand-in for Minecraft's SimpleInventory (class_1277): an inventory backed by a plain array of stacks.
package net.minecraft;

import java.util.Arrays;

public class class_1277 implements class_1263 {
    private final class_1799[] stacks;

    public class_1277(int size) {
        stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override public int method_5439() { return stacks.length; }

    @Override public boolean method_5442() {
        for (class_1799 s : stacks) if (!s.method_7960()) return false;
        return true;
    }

    @Override public class_1799 method_5438(int slot) { return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037; }

    @Override public class_1799 method_5434(int slot, int amount) {
        class_1799 taken = class_1263.take(method_5438(slot), amount);
        if (!taken.method_7960()) {
            // An emptied stack becomes the shared empty stack here; Minecraft keeps it in the
            // slot.
            if (stacks[slot].method_7960()) stacks[slot] = class_1799.field_8037;
            method_5431();
        }
        return taken;
    }

    @Override public class_1799 method_5441(int slot) {
        class_1799 s = method_5438(slot);
        if (s.method_7960()) return class_1799.field_8037;
        stacks[slot] = class_1799.field_8037;
        method_5431();
        return s;
    }

    @Override public void method_5447(int slot, class_1799 stack) {
        // Unlike Minecraft, this stub does not cap the count to the slot's maximum.
        stacks[slot] = stack == null || stack.method_7960() ? class_1799.field_8037 : stack;
        method_5431();
    }

    /** Nothing is saved to disk here, so there is nothing to flag. */
    @Override public void method_5431() {}

    @Override public boolean method_5443(class_1657 player) { return true; }

    @Override public void method_5448() {
        Arrays.fill(stacks, class_1799.field_8037);
        method_5431();
    }
}
