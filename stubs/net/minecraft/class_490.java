// Stand-in for Minecraft's InventoryScreen (class_490): the player's own inventory.
package net.minecraft;

public class class_490 extends class_465<class_1703> {
    public class_490(class_746 player) {
        super(player.field_7498, player.method_31548(), class_2561.method_43471("container.crafting"));
        field_2779 = 166;
        field_25270 = field_2779 - 94;
    }
}
