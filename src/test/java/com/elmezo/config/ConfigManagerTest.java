/*
 * Checks that ConfigManager round-trips config/sorted.json under a temporary game dir. Saved
 * values come back on a fresh load, a file that is not JSON yields defaults and is rewritten, and
 * a version-1 file is migrated as it loads. setGameDir runs first in each test so the file path
 * resolves inside the temp dir.
 */
package com.elmezo.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigManagerTest {
    @TempDir Path gameDir;

    @Test
    void savedValueIsReadBackByAFreshLoad() {
        FabricLoader.getInstance().setGameDir(gameDir);
        ConfigManager.load();
        ConfigManager.get().scanFreshnessSeconds = 120;
        ConfigManager.get().customBlockedServers.add("example.org");
        // save writes the live object. The following load replaces it with one read from disk, so
        // the asserts see the file's values.
        ConfigManager.save();
        ConfigManager.load();
        assertEquals(120, ConfigManager.get().scanFreshnessSeconds);
        assertEquals("example.org", ConfigManager.get().customBlockedServers.get(0));
    }

    @Test
    void unreadableFileFallsBackToSanitizedDefaults() throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        Path file = gameDir.resolve("config/sorted.json");
        Files.createDirectories(file.getParent());
        // Truncated text that no JSON parser accepts.
        Files.writeString(file, "{ not json");
        ConfigManager.load();
        // Defaults: scanFreshnessSeconds 30 and configVersion 2.
        assertEquals(30, ConfigManager.get().scanFreshnessSeconds);
        assertEquals(2, ConfigManager.get().configVersion);
        // The fallback is also written back, so the file now holds valid settings.
        assertTrue(Files.readString(file).contains("scanFreshnessSeconds"));
    }

    @Test
    void loadAppliesTheMigrationsToAnOldFile() throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        Path file = gameDir.resolve("config/sorted.json");
        Files.createDirectories(file.getParent());
        // A version-1 file that turns death restore off and has a null blacklist. After load, the
        // migrations have turned restore on and filled the blacklist with the structural defaults.
        Files.writeString(file, "{\"configVersion\": 1, \"deathInventoryRestore\": false, \"stackBlacklist\": null}");
        ConfigManager.load();
        assertTrue(ConfigManager.get().deathInventoryRestore);
        assertEquals(ModConfig.STRUCTURAL_BLACKLIST_DEFAULTS, ConfigManager.get().stackBlacklist);
    }
}
