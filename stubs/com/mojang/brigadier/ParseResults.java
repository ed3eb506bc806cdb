// Stand-in for Brigadier's ParseResults: a parsed command line, ready to run or holding why it cannot be.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class ParseResults<S> {
    private final CommandContext<S> context;
    private final Command<S> command;
    private final CommandSyntaxException error;

    ParseResults(CommandContext<S> context, Command<S> command, CommandSyntaxException error) {
        this.context = context;
        this.command = command;
        this.error = error;
    }

    public CommandContext<S> getContext() {
        return context;
    }

    /** The command the input reached, or null when parsing failed. */
    public Command<S> getCommand() {
        return command;
    }

    /** Why the input does not name a runnable command, or null when it does. */
    public CommandSyntaxException getError() {
        // Brigadier has no such getter; its ParseResults reports failures by node through
        // getExceptions.
        return error;
    }
}
