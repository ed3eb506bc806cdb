// Stand-in for Minecraft's TextContent (class_7417): what a text holds before its appended parts.
package net.minecraft;

public interface class_7417 {
    /** The content as plain English. */
    String asString();

    /** A literal string (the game's PlainTextContent). */
    record Literal(String text) implements class_7417 {
        public String asString() { return text; }
    }
}
