/*
 * Keeps one ModConfig in a static field. load replaces it from sorted.json, sanitizes it and
 * writes it straight back. save writes whatever get has handed out, so callers change the object
 * from get and then call save. Read and write failures are only logged.
 */
package com.elmezo.config;

import com.elmezo.SortedMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Holds the one live {@link ModConfig}, read from and written to {@code sorted.json} in the config directory. */
public final class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Holds defaults until load runs, so get never returns null.
     */
    private static ModConfig config = new ModConfig();

    private ConfigManager() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("sorted.json");
    }

    public static ModConfig get() {
        return config;
    }

    /** Reads the file; a missing or unreadable one leaves the defaults, which are then written. */
    public static void load() {
        ModConfig loaded = null;
        Path file = file();
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file)) {
                loaded = GSON.fromJson(r, ModConfig.class);
            } catch (Exception e) {
                SortedMod.LOGGER.warn("Could not read {}, using defaults: {}", file, e.toString());
            }
        }
        // loaded stays null for a missing file or a failed read, and Gson also yields null for an
        // empty file; all three fall back to defaults.
        config = loaded == null ? new ModConfig() : loaded;
        config.sanitize();
        // Saving after every load creates the file on first start and writes the sanitized values
        // back.
        save();
    }

    public static void save() {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file)) {
                GSON.toJson(config, w);
            }
        } catch (Exception e) {
            SortedMod.LOGGER.warn("Could not save {}: {}", file, e.toString());
        }
    }
}
