// Stand-in for Minecraft's ActionResult (class_1269): the outcome of using an item or block.
package net.minecraft;

public enum class_1269 {
    /** SUCCESS. */ field_5812,
    /** PASS. */ field_5811,
    /** FAIL. */ field_5814
}
