// Stand-in for the Fabric loader: knows the game directory, its config directory and the mods on the class path.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of(".").toAbsolutePath().normalize();
    private final Set<String> mods = new HashSet<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Set by the stand-in client's main class from {@code --gameDir}. */
    public void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }

    /** Called by the stand-in client's main class for each {@code fabric.mod.json} it reads. */
    public void addMod(String id) {
        mods.add(id);
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        // Only resolves the path here; the Fabric loader also creates the config directory when it
        // is missing.
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }
}
