// Stand-in for Minecraft's NamedScreenHandlerFactory (class_3908): makes a menu and names its screen.
package net.minecraft;

public interface class_3908 {
    /** getDisplayName(): the screen's title. */
    class_2561 method_5476();

    /** Makes the menu for the player, or null when there is none. */
    class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player);
}
