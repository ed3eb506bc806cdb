// Stand-in for Minecraft's InventoryScreen (class_490): the player's own inventory.
package net.minecraft;

public class class_490 extends class_465<class_1703> {
    private final class_746 player;

    public class_490(class_746 player) {
        super(player.field_7498, player.method_31548(), class_2561.method_43471("container.crafting"));
        this.player = player;
        field_2779 = 166;
        field_25270 = field_2779 - 94;
    }

    /** init: a player in creative mode gets the creative screen instead. */
    @Override
    protected void method_25426() {
        // Asks the player whether they are in creative mode; Minecraft asks the interaction
        // manager, and otherwise also sets up the recipe book.
        if (player.method_7337()) field_22787.method_1507(new class_481(player));
        else super.method_25426();
    }
}
