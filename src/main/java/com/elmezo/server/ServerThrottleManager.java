package com.elmezo.server;

import com.elmezo.ModState;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.ModConfig;
import com.elmezo.sort.SortQueue;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Automatic per-server throttle learning.
 *
 *  - The effective click rate of a sort is {@code min(user's configured rate,
 *    per-server learned cap)}. With nothing learned the cap is infinite.
 *  - On a kick, while Sorted was busy with inventory work, the cap for the
 *    current server steps down to the next lower rung on a fixed ladder
 *    (never below the configured minimum) and is persisted.
 *  - Caps are stored per normalized host in {@code learnedThrottles}.
 *  - A note is printed on join if a cap is learned for that server.
 */
public final class ServerThrottleManager {

    private ServerThrottleManager() {}

    /** Descending actions/sec rungs used when lowering a learned cap. */
    private static final int[] LADDER = {80, 40, 20, 10, 5};
    /** A kick is blamed on sorting only if the queue was active within this window. */
    private static final long ACTIVITY_WINDOW_MS = 5_000;

    /**
     * The per-server learned cap, converted from actions/sec into actions per
     * tick. {@link Double#POSITIVE_INFINITY} when nothing has been learned for
     * this server (no cap).
     */
    public static double currentServerLimitActionsPerTick() {
        ModConfig.LearnedThrottle learned = currentLearned();
        if (learned == null) return Double.POSITIVE_INFINITY;
        // Twenty ticks per second: a learned 40 actions/sec gives 2.0 per tick, and 5 gives 0.25.
        return learned.opsPerSec / 20.0;
    }

    private static ModConfig.LearnedThrottle currentLearned() {
        // Keyed by the normalized host, the same key onServerKick writes under.
        String host = ServerBlacklist.normalizeHost(ModState.getCurrentServerAddress());
        if (host == null) return null;
        return ConfigManager.get().learnedThrottles.get(host);
    }

    /**
     * Called when the connection is kicked. If Sorted was busy with inventory
     * work just now, assume the sort got us kicked: lower the learned cap for
     * this server one rung and remember the kick.
     * No-op if auto-lowering is disabled, there is no current server, or no
     * sort was recently active.
     */
    public static void onServerKick(String reason) {
        ModConfig cfg = ConfigManager.get();
        if (!cfg.autoLowerOnKick) return;

        String host = ServerBlacklist.normalizeHost(
                ModState.getCurrentServerAddress());
        if (host == null) return;

        // Only blame ourselves if we were actually hammering just now.
        if (!SortQueue.wasRecentlyActive(ACTIVITY_WINDOW_MS)) return;

        // Step down from the existing cap, or from the user's configured rate
        // when no cap exists yet.
        ModConfig.LearnedThrottle existing = cfg.learnedThrottles.get(host);
        // A first kick steps down from the user's rate: sortActionsPerTick 1 gives 20/sec, so the
        // cap becomes 10.
        int current = existing != null ? existing.opsPerSec : baselineOpsPerSec(cfg);
        // The result is never below minAutoThrottleOpsPerSec, even when that is above the next
        // rung.
        int next = Math.max(nextLowerRung(current), cfg.minAutoThrottleOpsPerSec);
        // Every blamed kick is counted, including kicks at the bottom rung where the cap no longer
        // changes.
        int kicks = (existing != null ? existing.kicks : 0) + 1;

        cfg.learnedThrottles.put(host, new ModConfig.LearnedThrottle(next, kicks));
        // Saved at once so the cap still applies after a restart.
        ConfigManager.save();
    }

    /** The user's manual cap in actions/sec, or the top rung when unlimited. */
    static int baselineOpsPerSec(ModConfig cfg) {
        // Actions/tick times 20: 3 gives 60; 10 gives 200, clamped to 80; 0 or less also gives 80.
        int base = cfg.sortActionsPerTick <= 0 ? LADDER[0]
                : cfg.sortActionsPerTick * 20;
        return Math.min(base, LADDER[0]);
    }

    /** Next ladder rung strictly below {@code current} (bottom rung sticks). */
    static int nextLowerRung(int current) {
        // LADDER is descending, so the first smaller rung is the highest one below current: 60
        // gives 40, 80 gives 40, and 5 stays 5.
        for (int rung : LADDER) {
            if (rung < current) return rung;
        }
        return LADDER[LADDER.length - 1];
    }

    /**
     * Prints a one-line note on join when {@code address} has a learned cap,
     * showing the limited rate and how many kicks it was learned from.
     */
    public static void notifyIfLimited(class_310 client, String address) {
        String host = ServerBlacklist.normalizeHost(address);
        if (host == null) return;
        ModConfig.LearnedThrottle learned = ConfigManager.get().learnedThrottles.get(host);
        if (learned == null) return;
        // The learned entry read here is the one shown, even if the cap changes before the task
        // runs.
        client.execute(() -> {
            if (client.field_1724 == null) return;
            client.field_1724.method_7353(
                class_2561.method_43470("[Sorted] ").method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43469("sorted.message.rate_limited",
                        learned.opsPerSec).method_27692(class_124.field_1054))
                    .method_10852(class_2561.method_43470(" "))
                    .method_10852(class_2561.method_43469(
                        learned.kicks == 1
                            ? "sorted.message.kicks_learned.one"
                            : "sorted.message.kicks_learned.many",
                        learned.kicks).method_27692(class_124.field_1080)),
                false);
        });
    }
}
