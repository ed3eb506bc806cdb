// Stand-in for Minecraft's GenericContainerScreenHandler (class_1707): rows of 9 container slots over the
// player's inventory (chests, barrels, ender chests).
package net.minecraft;

/**
 * Unlike Minecraft's, only the 3-row and 6-row factories exist here, and a container that is too
 * small fails with a different message.
 */
public class class_1707 extends class_1703 {
    private final class_1263 inventory;
    private final int rows;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        if (inventory.method_5439() < rows * 9) throw new IllegalArgumentException("Container size < " + rows * 9);
        this.inventory = inventory;
        this.rows = rows;
        inventory.method_5435(playerInventory.field_7546);
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < 9; c++) method_7621(new class_1735(inventory, r * 9 + c, 8 + c * 18, 18 + r * 18));
        addPlayerSlots(playerInventory, 8, 103 + (rows - 4) * 18);
    }

    /** A 3-row chest menu. */
    public static class_1707 rows3(int syncId, class_1661 playerInventory, class_1263 inventory) {
        return new class_1707(class_3917.GENERIC_9X3, syncId, playerInventory, inventory, 3);
    }

    /** A 6-row (double chest) menu. */
    public static class_1707 rows6(int syncId, class_1661 playerInventory, class_1263 inventory) {
        return new class_1707(class_3917.GENERIC_9X6, syncId, playerInventory, inventory, 6);
    }

    /** getRows(). */
    public int method_17388() { return rows; }

    /** getInventory(). */
    public class_1263 method_7629() { return inventory; }

    @Override public boolean method_7597(class_1657 player) { return inventory.method_5443(player); }

    @Override public class_1799 method_7601(class_1657 player, int slot) {
        int own = rows * 9;
        return slot < own ? moveOut(slot, own, field_7761.size(), true) : moveOut(slot, 0, own, false);
    }

    @Override public void method_7595(class_1657 player) {
        super.method_7595(player);
        inventory.method_5432(player);
    }
}
