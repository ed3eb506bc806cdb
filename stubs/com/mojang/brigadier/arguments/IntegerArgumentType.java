// Stand-in for Brigadier's IntegerArgumentType: a whole number.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    public static IntegerArgumentType integer() {
        return new IntegerArgumentType();
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, int.class);
    }

    @Override public Integer parse(String text) {
        // No bounds are checked, and bad text throws NumberFormatException instead of Brigadier's
        // CommandSyntaxException.
        return Integer.parseInt(text);
    }
}
