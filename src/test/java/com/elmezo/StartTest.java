/*
 * Starts the client once with a script that joins, places and uses a chest and presses the search
 * key. It then checks the log for the start-up line, every expected mixin and no warnings, and
 * checks that the pre-written config value survived.
 */
package com.elmezo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir Path gameDir;

    /** M1: both entrypoints run, every mixin is applied to its target, and the config is loaded and kept. */
    @Test
    void startAppliesTheMixinsRunsTheEntrypointsAndLoadsTheConfig() throws Exception {
        Path config = gameDir.resolve("config/sorted.json");
        Files.createDirectories(config.getParent());
        // load rewrites the file, so the final check shows that sortActionsPerTick 7 was read and
        // kept through that rewrite.
        Files.writeString(config, "{\"configVersion\": 2, \"sortActionsPerTick\": 7}");
        String out = GameRun.run(gameDir, "join sp", "place 1 64 0 chest north", "other-open 1 64 0", "use 1 64 0", "tick", "press key.sorted.search", "tick", "screen");
        assertTrue(out.contains("Sorted initialized"), out);
        // Each pair is a mixin name and the class_ name it targets, matched against the line
        // "Mixing X from sorted.mixins.json into net.minecraft.Y".
        String[][] applied = {{"BlockEventS2CPacketAccessor", "class_2623"}, {"BuiltinModelItemRendererMixin", "class_756"},
            {"ClientCommonNetworkHandlerMixin", "class_8673"}, {"ClientPlayNetworkHandlerMixin", "class_634"},
            {"ClientPlayerInteractionManagerMixin", "class_636"}, {"ClientScreenOpenMixin", "class_634"},
            {"ClientWorldAccessor", "class_638"}, {"HandledScreenMixin", "class_465"},
            {"MinecraftClientMixin", "class_310"}, {"ParentElementMixin", "class_4069"}};
        for (String[] m : applied)
            assertTrue(out.contains("Mixing " + m[0] + " from sorted.mixins.json into net.minecraft." + m[1]), m[0] + "\n" + out);
        // Any "Exception" text in the output fails the run, including exceptions that were caught
        // and logged.
        assertFalse(out.contains("mixin/WARN") || out.contains("mixin/ERROR") || out.contains("Exception"), out);
        // the client entrypoint registered the search key, and the tick handler opened its screen
        assertTrue(out.contains("[screen] ContainerSearchScreen"), out);
        assertTrue(Files.readString(config).contains("\"sortActionsPerTick\": 7"));
    }
}
