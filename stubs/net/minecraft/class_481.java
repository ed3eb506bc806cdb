// Stand-in for Minecraft's CreativeInventoryScreen (class_481): the creative catalogue over the player's own menu.
package net.minecraft;

public class class_481 extends class_465<class_1703> {
    public class_481(class_746 player) {
        // Uses the player's own menu; Minecraft's creative screen builds its own creative menu
        // with tabs and an item grid.
        super(player.field_7498, player.method_31548(), class_2561.method_43473());
        field_2792 = 195;
        field_2779 = 136;
    }
}
