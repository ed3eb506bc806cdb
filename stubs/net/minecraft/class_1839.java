// Stand-in for Minecraft's UseAction (class_1839): what using an item does.
package net.minecraft;

/**
 * Only three constants here, fewer than Minecraft's UseAction has.
 */
public enum class_1839 {
    /** NONE. */ field_8952,
    /** EAT. */ field_8950,
    /** DRINK. */ field_8946
}
