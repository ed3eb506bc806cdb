// Stand-in for Brigadier's CommandNode: a named word of a command tree, its children and what it runs.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One concrete class serves root, literal and argument nodes, told apart by type; Brigadier's
 * CommandNode is abstract, with a subclass for each.
 */
public class CommandNode<S> {
    private final String name;
    private Command<S> command;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, Command<S> command) {
        this(name, command, null);
    }

    /** An argument node when {@code type} is given, else a literal word. */
    public CommandNode(String name, Command<S> command, ArgumentType<?> type) {
        this.name = name;
        this.command = command;
        this.type = type;
    }

    /** The argument's type, or null for a literal word. */
    public ArgumentType<?> getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    /** Adds a child; a child of the same name is merged (its command replaced if given, children added). */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) old.command = node.command;
        for (CommandNode<S> child : node.children.values()) old.addChild(child);
    }
}
