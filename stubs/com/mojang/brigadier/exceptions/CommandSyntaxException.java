// Stand-in for Brigadier's CommandSyntaxException: input the dispatcher cannot parse or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        // Quotes all input before the cursor; Brigadier's message keeps only its last ten
        // characters.
        super(message + " at position " + cursor + ": " + input.substring(0, cursor) + "<--[HERE]");
        this.input = input;
        this.cursor = cursor;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
