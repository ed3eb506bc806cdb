// Stand-in for Minecraft's LockableContainerBlockEntity (class_2624): a block entity holding stacks, with
// an optional custom name, that opens a menu and counts its viewers.
package net.minecraft;

public abstract class class_2624 extends class_2586 implements class_1263, class_3908 {
    private final class_1277 items;
    private final String titleKey;
    private class_2561 customName;
    private int viewers;

    protected class_2624(class_2338 pos, class_2680 state, int size, String titleKey) {
        super(pos, state);
        this.items = new class_1277(size);
        this.titleKey = titleKey;
    }

    /** getCustomName(). */
    public class_2561 method_5797() { return customName; }

    public void setCustomName(class_2561 name) { customName = name; }

    /** getDisplayName(). */
    @Override public class_2561 method_5476() { return customName != null ? customName : class_2561.method_43471(titleKey); }

    @Override public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        // No lock check here; Minecraft's container first tests the player against its lock and
        // gives null when that fails.
        return method_5465(syncId, playerInventory);
    }

    /** createScreenHandler(syncId, playerInventory). */
    protected abstract class_1703 method_5465(int syncId, class_1661 playerInventory);

    @Override protected void readComponents(class_1799 stack) {
        class_2561 name = stack.method_57824(class_9334.field_49631);
        // A stack without a name keeps the earlier custom name; Minecraft sets the name from the
        // stack, clearing it then.
        if (name != null) customName = name;
    }

    public int viewers() { return viewers; }

    @Override public void method_5435(class_1657 player) { viewersChanged(++viewers); }

    @Override public void method_5432(class_1657 player) { viewersChanged(viewers = Math.max(0, viewers - 1)); }

    /** By default the lid moves: a block event of type 1 carrying the viewer count. */
    protected void viewersChanged(int count) {
        if (world != null) world.method_8427(method_11016(), method_11010().method_26204(), 1, count);
    }

    /** canPlayerUse: still in its world, and the player's eyes within 8.5 blocks of its centre. */
    @Override public boolean method_5443(class_1657 player) {
        return world != null && world.method_8321(method_11016()) == this
                && player.method_33571().method_1025(class_243.method_24953(method_11016())) <= 8.5 * 8.5;
    }

    @Override public int method_5439() { return items.method_5439(); }

    @Override public boolean method_5442() { return items.method_5442(); }

    @Override public class_1799 method_5438(int slot) { return items.method_5438(slot); }

    @Override public class_1799 method_5434(int slot, int amount) { return items.method_5434(slot, amount); }

    @Override public class_1799 method_5441(int slot) { return items.method_5441(slot); }

    @Override public void method_5447(int slot, class_1799 stack) { items.method_5447(slot, stack); }

    @Override public void method_5448() { items.method_5448(); }
}
