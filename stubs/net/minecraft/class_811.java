// Stand-in for Minecraft's ModelTransformationMode (class_811): how an item model is placed.
package net.minecraft;

public enum class_811 {
    /** GUI. */
    field_4317,
    /** FIXED (as in an item frame). */
    field_4319
}
