// Stand-in for Brigadier's ArgumentType: reads one typed argument, here from its word (a greedy type
// gets the rest of the line); a RuntimeException means the text is not a value of the type.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /**
     * Takes the word as a String; Brigadier's parse reads from a StringReader and throws
     * CommandSyntaxException.
     */
    T parse(String text);

    /** Whether the argument takes the rest of the input instead of one word. */
    default boolean greedy() {
        return false;
    }
}
