// Stand-in for Minecraft's ShulkerBoxScreenHandler (class_1733): 27 shulker box slots (no boxes inside
// boxes) over the player's inventory.
package net.minecraft;

/**
 * Unlike Minecraft's, the constructor does not check that the inventory has 27 slots before laying
 * them out.
 */
public class class_1733 extends class_1703 {
    private final class_1263 inventory;

    public class_1733(int syncId, class_1661 playerInventory, class_1263 inventory) {
        super(class_3917.SHULKER_BOX, syncId);
        this.inventory = inventory;
        inventory.method_5435(playerInventory.field_7546);
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                method_7621(new class_1735(inventory, r * 9 + c, 8 + c * 18, 18 + r * 18) {
                    @Override public boolean method_7680(class_1799 stack) {
                        return !(stack.method_7909() instanceof class_1747 b && b.method_7711() instanceof class_2480);
                    }
                });
        addPlayerSlots(playerInventory, 8, 84);
    }

    @Override public boolean method_7597(class_1657 player) { return inventory.method_5443(player); }

    @Override public class_1799 method_7601(class_1657 player, int slot) {
        return slot < 27 ? moveOut(slot, 27, field_7761.size(), true) : moveOut(slot, 0, 27, false);
    }

    @Override public void method_7595(class_1657 player) {
        super.method_7595(player);
        inventory.method_5432(player);
    }
}
