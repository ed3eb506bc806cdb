// Stand-in for Minecraft's ChestType (class_2745): a lone chest or the left/right half of a double chest.
package net.minecraft;

public enum class_2745 {
    /** SINGLE. */ field_12569,
    /** LEFT: the other half is a quarter turn clockwise of the facing. */ field_12574,
    /** RIGHT: the other half is a quarter turn counter-clockwise. */ field_12571;

    @Override public String toString() { return this == field_12569 ? "single" : this == field_12574 ? "left" : "right"; }
}
