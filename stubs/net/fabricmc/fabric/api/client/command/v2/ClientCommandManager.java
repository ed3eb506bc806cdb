// Stand-in for Fabric API's ClientCommandManager: builds client command nodes, holds the live dispatcher.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

/**
 * Only literal, argument and the active dispatcher are provided here.
 */
public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> active;

    private ClientCommandManager() {}

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** The dispatcher of the current session (made on join, filled by the registration callback), or null. */
    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return active;
    }

    /**
     * Fabric API has no public setter here; it sets the active dispatcher internally.
     */
    public static void setActiveDispatcher(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        active = dispatcher;
    }
}
