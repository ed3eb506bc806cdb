package com.elmezo.client;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2338;

/**
 * Records which containers other owners claim with live glances, so the local
 * glance can skip them. Claims expire after {@link #TTL_MS}.
 */
public final class GlanceClaims {

    static final long TTL_MS = 5_000;
    /**
     * Positions are packed longs, matching method_10063 in the lookup below.
     */
    private record Claim(String dimension, Set<Long> positions, long madeAt) {}

    private static final Map<String, Claim> CLAIMS = new ConcurrentHashMap<>();

    private GlanceClaims() {}

    /** Replace one owner's claim set; a missing or empty set withdraws it. */
    public static void set(String owner, String dimension, Collection<Long> positions) {
        if (owner == null) return;
        if (dimension == null || positions == null || positions.isEmpty()) {
            CLAIMS.remove(owner);
            return;
        }
        // The positions are copied so later changes to the caller's collection do not reach the
        // claim. Each call resets the TTL clock.
        CLAIMS.put(owner, new Claim(dimension, new HashSet<>(positions), System.currentTimeMillis()));
    }

    /** True when any fresh claim in this dimension covers ANY of the blocks. */
    public static boolean claimsAny(String dimension, class_2338[] blocks) {
        // With no claims at all, this skips both the clock read and the pruning.
        if (CLAIMS.isEmpty()) return false;
        return claimsAny(dimension, blocks, System.currentTimeMillis());
    }

    /** Same check against the given clock; drops expired claims first. */
    static boolean claimsAny(String dimension, class_2338[] blocks, long now) {
        // Pruning happens on read. A claim exactly TTL_MS old still counts because the test is
        // strict.
        CLAIMS.values().removeIf(c -> now - c.madeAt() > TTL_MS);
        for (Claim claim : CLAIMS.values()) {
            if (!claim.dimension().equals(dimension)) continue;
            for (class_2338 block : blocks) {
                if (claim.positions().contains(block.method_10063())) return true;
            }
        }
        return false;
    }

    public static void clear() { CLAIMS.clear(); }
}
