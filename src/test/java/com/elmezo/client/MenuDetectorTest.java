/*
 * Tests how MenuDetector decides whether the server-menu guard is on: a per-host entry in
 * ConfigManager's menuGuardByServer wins, and otherwise the global guardServerMenus flag applies.
 * ModState.onJoin and onDisconnect switch the current server. The config lives in a temporary game
 * dir, so every change is saved to a throwaway file.
 */
package com.elmezo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.ModState;
import com.elmezo.config.ConfigManager;

import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuDetectorTest {
    @TempDir Path gameDir;

    @AfterEach
    void leave() { ModState.onDisconnect(); }

    /** /sorted menuguard: set and saved per host (port and case dropped); a host without its own setting,
     *  or no server at all, follows the global setting; with no server nothing is set. */
    @Test
    void guardIsKeptPerHostAndOtherwiseFollowsTheGlobalSetting() {
        FabricLoader.getInstance().setGameDir(gameDir);
        ConfigManager.load();
        // No server is current here, so setting the guard fails and stores nothing, and the global
        // default, on, applies.
        ModState.onDisconnect();
        assertFalse(MenuDetector.setGuardForCurrentServer(false));
        assertTrue(ConfigManager.get().menuGuardByServer.isEmpty());
        assertTrue(MenuDetector.isGuardEnabled());

        ModState.onJoin("Play.Example.org:25565", false);
        // Stored under play.example.org, with the port and upper case dropped, as the map read
        // back at the end shows.
        assertTrue(MenuDetector.setGuardForCurrentServer(false));
        assertFalse(MenuDetector.isGuardEnabled());
        ModState.onJoin("other.example.org", false);
        assertTrue(MenuDetector.isGuardEnabled());
        ConfigManager.get().guardServerMenus = false;
        assertFalse(MenuDetector.isGuardEnabled());
        // With the global flag off, a per-host true turns the guard back on for other.example.org.
        assertTrue(MenuDetector.setGuardForCurrentServer(true));
        assertTrue(MenuDetector.isGuardEnabled());

        // Reloading from disk proves that each set call was saved.
        ConfigManager.load();
        assertEquals(Map.of("play.example.org", false, "other.example.org", true), ConfigManager.get().menuGuardByServer);
    }
}
