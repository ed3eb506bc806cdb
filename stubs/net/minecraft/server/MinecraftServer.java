// Stand-in for Minecraft's MinecraftServer: the in-process server (integrated, or standing in for a remote
// one) with its worlds, players and commands. It runs on the caller's thread, so work handed to it runs at once.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import net.minecraft.*;

public class MinecraftServer implements Executor {
    /** The overworld's key. */
    public static final class_5321<class_1937> OVERWORLD = class_5321.method_29179(
            class_5321.method_29180(class_2960.method_60656("dimension")), class_2960.method_60656("overworld"));
    private final String levelName;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 players = new class_3324();
    /** The commands players may run. */
    public final CommandDispatcher<class_3222> commands = new CommandDispatcher<>();

    public MinecraftServer(String levelName) {
        this.levelName = levelName;
        // Only the overworld exists, so method_3847 gives null for any other key; the real server
        // also creates the nether and the end.
        worlds.put(OVERWORLD, new class_3218(this, OVERWORLD));
    }

    /** getWorld(key), or null. */
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }

    /** getOverworld(). */
    public class_3218 method_30002() { return worlds.get(OVERWORLD); }

    /** getPlayerManager(). */
    public class_3324 method_3760() { return players; }

    /** getSaveProperties(). */
    public class_5219 method_27728() { return () -> levelName; }

    @Override public void execute(Runnable task) { task.run(); }

    /** A player joins in the overworld at (x, y, z): the server side of the connection, and the client's end. */
    public class_634 connect(UUID uuid, String name, double x, double y, double z) {
        class_3222 player = new class_3222(method_30002(), uuid, name);
        player.setPos(x, y, z);
        players.add(player);
        return new class_634(new class_3244(this, player));
    }
}
