package com.elmezo.client;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_2338;

/**
 * Holds active container highlight state. Thread-safe via volatile swap.
 * Persistent set expires after 20s; brief flashes are 3s.
 */
public final class ContainerHighlightManager {

    private static final long LIFETIME_MS = 20_000;
    private static final long FADE_START_MS = 15_000;
    private static final long BRIEF_LIFETIME_MS = 3_000;
    private static final long BRIEF_FADE_MS = 2_000;

    private static volatile Set<class_2338> positions = Set.of();
    private static volatile long createdAt = 0;
    private static volatile long lifetimeMs = LIFETIME_MS;
    private static volatile long fadeStartMs = FADE_START_MS;

    private ContainerHighlightManager() {}

    public static void set(Set<class_2338> pos) {
        // Set.copyOf stores an unmodifiable snapshot. It throws NullPointerException on a null set
        // or a null element.
        positions = Set.copyOf(pos);
        createdAt = System.currentTimeMillis();
        lifetimeMs = LIFETIME_MS;
        fadeStartMs = FADE_START_MS;
    }

    /** Flash one or more positions briefly. Empty input is a no-op — never wipes an active trace. */
    public static void setBrief(Set<class_2338> pos) {
        if (pos.isEmpty()) return;
        positions = Set.copyOf(pos);
        createdAt = System.currentTimeMillis();
        lifetimeMs = BRIEF_LIFETIME_MS;
        fadeStartMs = BRIEF_FADE_MS;
    }

    public static Set<class_2338> get() { return positions; }

    public static boolean isEmpty() { return positions.isEmpty(); }

    public static void clear() {
        positions = Set.of();
        createdAt = 0;
        lifetimeMs = LIFETIME_MS;
        fadeStartMs = FADE_START_MS;
    }

    /** Removes a single position from the active highlight. */
    public static void remove(class_2338 pos) {
        // The set is read once, so the check and the copy use the same snapshot.
        Set<class_2338> current = positions;
        if (current.isEmpty() || !current.contains(pos)) return;
        HashSet<class_2338> next = new HashSet<>(current);
        next.remove(pos);
        positions = Set.copyOf(next);
    }

    /**
     * Returns alpha 0.0–1.0. 1.0 = fully opaque, fading to 0.0 between the fade
     * start and the end of the lifetime.
     */
    public static float getAlpha() {
        // createdAt 0 means cleared or never set. That state stays fully opaque and never expires.
        if (createdAt == 0) return 1.0f;
        long elapsed = System.currentTimeMillis() - createdAt;
        if (elapsed >= lifetimeMs) return 0.0f;
        if (elapsed <= fadeStartMs) return 1.0f;
        // Persistent at 17.5 s gives 1 - 2500/5000 = 0.5. Brief at 2.5 s gives 1 - 500/1000 = 0.5.
        return 1.0f - (float)(elapsed - fadeStartMs) / (lifetimeMs - fadeStartMs);
    }

    public static boolean isExpired() {
        return createdAt != 0 && (System.currentTimeMillis() - createdAt) >= lifetimeMs;
    }
}
