// Stand-in for Minecraft's PlayerScreenHandler (class_1723): the player's own menu. Slot 0 crafting
// result, 1-4 crafting grid, 5-8 armor (head first), 9-35 main, 36-44 hotbar, 45 offhand.
package net.minecraft;

/**
 * Unlike Minecraft's player menu, the grid never crafts into the result slot, armor slots take any
 * item, and shift-click never fills armor or offhand slots.
 */
public class class_1723 extends class_1703 {
    private final class_1277 craft = new class_1277(4);

    public class_1723(class_1661 inv) {
        super(null, 0);
        method_7621(new class_1735(new class_1277(1), 0, 154, 28) {
            @Override public boolean method_7680(class_1799 stack) { return false; }
        });
        for (int i = 0; i < 4; i++) method_7621(new class_1735(craft, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < 4; i++)
            method_7621(new class_1735(inv, 39 - i, 8, 8 + i * 18) {
                @Override public int method_7676(class_1799 stack) { return 1; }
            });
        addPlayerSlots(inv, 8, 84);
        method_7621(new class_1735(inv, 40, 77, 62));
    }

    @Override public boolean method_7597(class_1657 player) { return true; }

    @Override public class_1799 method_7601(class_1657 player, int slot) {
        if (slot >= 9 && slot < 36) return moveOut(slot, 36, 45, false);
        if (slot >= 36 && slot < 45) return moveOut(slot, 9, 36, false);
        return moveOut(slot, 9, 45, slot == 0);
    }

    /** The crafting grid empties back into the inventory, as does the cursor. */
    @Override public void method_7595(class_1657 player) {
        super.method_7595(player);
        for (int i = 0; i < 4; i++) player.method_31548().offerOrDrop(craft.method_5441(i));
    }
}
