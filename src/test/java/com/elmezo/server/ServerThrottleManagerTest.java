/*
 * Exercises ServerThrottleManager against the real config and sort queue. Before each test,
 * FabricLoader is pointed at a temporary directory, the config is loaded, and a mixed-case host
 * with a port is joined, so learned entries land under mc.example.net. A kick counts as blamed on
 * sorting only after SortQueue.submit, which is why the kick tests submit a click first. leave()
 * cancels the queue and disconnects so no state carries into the next test.
 */
package com.elmezo.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.ModState;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.ModConfig;
import com.elmezo.sort.SortQueue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerThrottleManagerTest {
    @TempDir Path gameDir;

    @BeforeEach
    void join() {
        FabricLoader.getInstance().setGameDir(gameDir);
        ConfigManager.load();
        ModState.onJoin("Mc.Example.net:25565", false);
    }

    @AfterEach
    void leave() {
        SortQueue.cancel();
        ModState.onDisconnect();
    }

    /**
     * The entry is read under the normalised key; null means nothing was learned.
     */
    private static ModConfig.LearnedThrottle learned() { return ConfigManager.get().learnedThrottles.get("mc.example.net"); }

    /** A kick while clicks are queued steps the host's cap down the ladder from the configured rate
     *  (15/tick = 300/s, so 80 → 40), then rung by rung to the floor, counting every kick, and saves it;
     *  the cap paces the queue in clicks per tick. */
    @Test
    void kickDuringSortLowersTheRateToTheFloorAndSaves() throws Exception {
        // Before any kick, the host has no limit.
        assertEquals(Double.POSITIVE_INFINITY, ServerThrottleManager.currentServerLimitActionsPerTick());
        SortQueue.submit(1, List.of(new int[] {1, 0, 0, 0}));
        // With a floor of 10, the ladder from 80 goes 40, 20, 10 and then stays at 10.
        ConfigManager.get().minAutoThrottleOpsPerSec = 10;
        // The fourth kick leaves the rate at 10 because of the floor, but the kick count still
        // rises to 4.
        int[] steps = {40, 20, 10, 10};
        for (int i = 0; i < steps.length; i++) {
            ServerThrottleManager.onServerKick("Kicked for spamming");
            assertEquals(steps[i], learned().opsPerSec);
            assertEquals(i + 1, learned().kicks);
        }
        // 10 clicks a second at 20 ticks a second is 0.5 clicks per tick.
        assertEquals(0.5, ServerThrottleManager.currentServerLimitActionsPerTick());
        // Reloading from disk shows the lowered rate was saved, not just held in memory.
        ConfigManager.load();
        assertEquals(10, learned().opsPerSec);
        assertTrue(Files.readString(gameDir.resolve("config/sorted.json")).contains("\"mc.example.net\""));
    }

    /** The first step starts from the configured rate (capped at the top rung), and a floor above the
     *  next rung wins. */
    @Test
    void firstStepStartsFromTheConfiguredRate() {
        SortQueue.submit(1, List.of(new int[] {1, 0, 0, 0}));
        // 1 click per tick is 20 a second; the next rung down, 10, is below the floor of 15, so 15
        // is stored.
        ConfigManager.get().sortActionsPerTick = 1;
        ConfigManager.get().minAutoThrottleOpsPerSec = 15;
        ServerThrottleManager.onServerKick("x");
        assertEquals(15, learned().opsPerSec);
        // 0 per tick gives the top rung, 80, and so does 10 per tick, which is 200 a second capped
        // at 80.
        assertEquals(80, ServerThrottleManager.baselineOpsPerSec(cfg(0)));
        assertEquals(80, ServerThrottleManager.baselineOpsPerSec(cfg(10)));
        // 3 per tick is 60 a second, which is itself a rung.
        assertEquals(60, ServerThrottleManager.baselineOpsPerSec(cfg(3)));
        // 5 is the lowest rung, so stepping down from it stays at 5.
        assertEquals(5, ServerThrottleManager.nextLowerRung(5));
        assertEquals(40, ServerThrottleManager.nextLowerRung(60));
    }

    private static ModConfig cfg(int perTick) {
        ModConfig c = new ModConfig();
        c.sortActionsPerTick = perTick;
        return c;
    }

    /** No blame without recent sorting, with auto-lowering off, or with no server. */
    @Test
    void kickIsNotBlamedWithoutRecentSortingOrSetting() {
        // Nothing has been submitted yet, so this kick is not blamed.
        ServerThrottleManager.onServerKick("idle");
        assertNull(learned());
        SortQueue.submit(1, List.of(new int[] {1, 0, 0, 0}));
        ConfigManager.get().autoLowerOnKick = false;
        ServerThrottleManager.onServerKick("off");
        assertNull(learned());
        ConfigManager.get().autoLowerOnKick = true;
        // After disconnecting there is no host to store an entry under.
        ModState.onDisconnect();
        ServerThrottleManager.onServerKick("gone");
        assertTrue(ConfigManager.get().learnedThrottles.isEmpty());
    }
}
