// Stand-in for Minecraft's Slot (class_1735): one place of a menu, pointing at a slot of an inventory.
package net.minecraft;

/**
 * takeRange never runs a take callback on what it took, unlike Minecraft's takeStackRange, which
 * calls the slot's onTakeItem; so clicks, throws and gathers that empty a slot fire no such
 * callback.
 */
public class class_1735 {
    /** inventory. */
    public final class_1263 field_7871;
    private final int index;
    /** id: the slot's number in its menu. */
    public int field_7874;
    /** x, y: where the slot is drawn in the panel. */
    public final int field_7873, field_7872;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.index = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    /** getIndex(): the slot's number in its inventory. */
    public int method_34266() { return index; }

    /** getStack(). */
    public class_1799 method_7677() { return field_7871.method_5438(index); }

    /** hasStack(). */
    public boolean method_7681() { return !method_7677().method_7960(); }

    /** setStackNoCallbacks(stack). */
    public void method_53512(class_1799 stack) {
        field_7871.method_5447(index, stack);
        method_7668();
    }

    /** markDirty(). */
    public void method_7668() { field_7871.method_5431(); }

    /** canInsert(stack). */
    public boolean method_7680(class_1799 stack) { return field_7871.method_5437(index, stack); }

    /** canTakeItems(player). */
    public boolean method_7674(class_1657 player) { return true; }

    /** getMaxItemCount(stack). */
    public int method_7676(class_1799 stack) { return Math.min(field_7871.method_5444(), stack.method_7914()); }

    /** takeStack(amount). */
    public class_1799 method_7671(int amount) { return field_7871.method_5434(index, amount); }

    /** Takes up to {@code amount} (at most {@code room}) for the player; empty when it may not. */
    public class_1799 takeRange(int amount, int room, class_1657 player) {
        if (!method_7674(player)) return class_1799.field_8037;
        return method_7671(Math.min(amount, room));
    }

    /** insertStack(stack, count): moves up to count of the stack in; returns what is left of it. */
    public class_1799 method_32756(class_1799 stack, int count) {
        if (stack.method_7960() || !method_7680(stack)) return stack;
        class_1799 in = method_7677();
        int n = Math.min(Math.min(count, stack.method_7947()), method_7676(stack) - in.method_7947());
        if (n <= 0) return stack;
        if (in.method_7960()) {
            method_53512(class_1263.take(stack, n));
        } else if (class_1799.method_31577(in, stack)) {
            stack.method_7934(n);
            in.method_7933(n);
            method_53512(in);
        }
        return stack.method_7960() ? class_1799.field_8037 : stack;
    }
}
