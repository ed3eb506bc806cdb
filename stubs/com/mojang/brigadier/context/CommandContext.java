// Stand-in for Brigadier's CommandContext: the source and input a command runs with.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

public final class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments = new HashMap<>();

    public CommandContext(S source, String input) {
        this.source = source;
        this.input = input;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    /** The parsed value of the named argument. */
    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Unlike Brigadier's, no class check is made, so a wrong type fails later as
        // ClassCastException.
        return (V) arguments.get(name);
    }

    /** Stand-in helper: the dispatcher records an argument's value while parsing. */
    public void putArgument(String name, Object value) {
        arguments.put(name, value);
    }
}
