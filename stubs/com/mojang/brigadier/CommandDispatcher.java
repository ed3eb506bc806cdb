// Stand-in for Brigadier's CommandDispatcher: a tree of literal commands that parses and runs input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return root.getChild(command.getLiteral());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Walks the tree one space-separated word at a time (input without the leading slash); a word that is no
     *  literal child goes to an argument child, a greedy one taking the rest of the input. */
    public ParseResults<S> parse(String input, S source) {
        CommandContext<S> context = new CommandContext<>(source, input);
        CommandNode<S> node = root;
        int cursor = 0;
        for (String word : input.split(" ", -1)) {
            if (cursor > input.length()) break;
            CommandNode<S> next = node.getChild(word);
            // Only the first argument child is tried when no literal matches, and words are cut at
            // single spaces; Brigadier tries every child, keeps the parse that reads furthest and
            // reads quoted strings.
            if (next == null || next.getType() != null)
                next = node.getChildren().stream().filter(c -> c.getType() != null).findFirst().orElse(null);
            if (next == null) {
                String why = node == root ? "Unknown command" : "Incorrect argument for command";
                return new ParseResults<>(context, null, new CommandSyntaxException(why, input, cursor));
            }
            if (next.getType() != null) {
                if (next.getType().greedy()) word = input.substring(cursor);
                try {
                    context.putArgument(next.getName(), next.getType().parse(word));
                } catch (RuntimeException e) {
                    return new ParseResults<>(context, null, new CommandSyntaxException("Invalid " + next.getName(), input, cursor));
                }
            }
            node = next;
            cursor += word.length() + 1;
        }
        if (node.getCommand() == null) {
            return new ParseResults<>(context, null,
                    new CommandSyntaxException("Unknown or incomplete command", input, input.length()));
        }
        return new ParseResults<>(context, node.getCommand(), null);
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) throw parse.getError();
        return parse.getCommand().run(parse.getContext());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }
}
