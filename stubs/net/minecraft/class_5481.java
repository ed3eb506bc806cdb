// Stand-in for Minecraft's OrderedText (class_5481): a text prepared for drawing.
package net.minecraft;

/**
 * The game's OrderedText keeps no source text and only feeds styled characters to a visitor.
 */
@FunctionalInterface
public interface class_5481 {
    /** The text this was made from. */
    class_2561 source();
}
