// Stand-in for Minecraft's PlayerInventory (class_1661): 0-8 hotbar, 9-35 main, 36-39 armor (feet to
// head), 40 offhand, and the selected hotbar slot.
package net.minecraft;

/**
 * insertStack tops up matching stacks before empty ones and, unlike Minecraft's, returns true only
 * when the whole stack fit, not when any part of it did.
 */
public class class_1661 extends class_1277 {
    /** player. */
    public final class_1657 field_7546;
    /** selectedSlot. */
    public int field_7545;

    public class_1661(class_1657 player) {
        super(41);
        this.field_7546 = player;
    }

    /** getMainHandStack(). */
    public class_1799 method_7391() { return method_5438(field_7545); }

    /** insertStack(stack): merges into matching stacks (held slot, offhand, then 0-35), then fills empty
     *  slots 0-35; the stack shrinks by what went in. True when all of it went in. */
    public boolean method_7394(class_1799 stack) {
        int[] order = new int[38];
        order[0] = field_7545;
        order[1] = 40;
        for (int i = 0; i < 36; i++) order[i + 2] = i;
        for (int i : order) {
            class_1799 in = method_5438(i);
            if (stack.method_7960()) return true;
            if (in.method_7960() || !class_1799.method_31577(in, stack)) continue;
            int n = Math.min(stack.method_7947(), Math.min(method_5444(), in.method_7914()) - in.method_7947());
            if (n <= 0) continue;
            in.method_7933(n);
            stack.method_7934(n);
        }
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            if (!method_5438(i).method_7960()) continue;
            method_5447(i, class_1263.take(stack, Math.min(method_5444(), stack.method_7914())));
        }
        method_5431();
        return stack.method_7960();
    }

    /** offerOrDrop(stack): into the inventory, and what does not fit is dropped by the player. */
    public void offerOrDrop(class_1799 stack) {
        if (!stack.method_7960() && !method_7394(stack)) field_7546.drop(stack);
    }
}
