// Stand-in for Minecraft's SlotActionType (class_1713): the kinds of slot click, in the game's order.
package net.minecraft;

public enum class_1713 {
    /** PICKUP. */ field_7790,
    /** QUICK_MOVE (shift-click). */ field_7794,
    /** SWAP (with a hotbar slot or the offhand). */ field_7791,
    /** CLONE (creative middle click). */ field_7796,
    /** THROW. */ field_7795,
    /** QUICK_CRAFT (drag). */ field_7789,
    /** PICKUP_ALL (double click). */ field_7793
}
