// Stand-in for YACL's Controller: how an option's pending value is shown and edited (a click, typed text).
package dev.isxander.yacl3.api;

import net.minecraft.class_2561;

/**
 * YACL's Controller edits through the widget it provides; click, text and type exist only in this
 * stub.
 */
public interface Controller<T> {
    /** The pending value as shown on the option's widget. */
    class_2561 formatValue();
    /** Whether a click edits the value (toggle, cycle, step). */
    default boolean clickable() { return true; }
    default void click() {}
    /** Whether the value can be typed as text. */
    default boolean typeable() { return false; }
    default String text() { return formatValue().getString(); }
    /** Sets the value from typed text; false when the text is not a valid value. */
    default boolean type(String text) { return false; }
}
