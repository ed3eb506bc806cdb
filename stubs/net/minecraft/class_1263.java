// Stand-in for Minecraft's Inventory (class_1263): a fixed number of numbered stack slots.
package net.minecraft;

public interface class_1263 {
    /** size(). */
    int method_5439();

    /** isEmpty(). */
    boolean method_5442();

    /** getStack(slot). */
    class_1799 method_5438(int slot);

    /** removeStack(slot, amount): takes up to amount from the slot. */
    class_1799 method_5434(int slot, int amount);

    /** removeStack(slot): takes the whole stack. */
    class_1799 method_5441(int slot);

    /** setStack(slot, stack). */
    void method_5447(int slot, class_1799 stack);

    /** markDirty(). */
    void method_5431();

    /** canPlayerUse(player). */
    boolean method_5443(class_1657 player);

    /** clear(). */
    void method_5448();

    /** getMaxCountPerStack(). */
    default int method_5444() { return 99; }

    /** isValid(slot, stack): may the stack go into the slot. */
    default boolean method_5437(int slot, class_1799 stack) { return true; }

    /** onOpen(player): a menu over this inventory was opened. */
    default void method_5435(class_1657 player) {}

    /** onClose(player): a menu over this inventory was closed. */
    default void method_5432(class_1657 player) {}

    /** Splits up to {@code amount} items off {@code stack} (which shrinks) and returns them. */
    static class_1799 take(class_1799 stack, int amount) {
        if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
        int n = Math.min(amount, stack.method_7947());
        class_1799 part = stack.method_7972();
        part.method_7939(n);
        stack.method_7934(n);
        return part;
    }
}
