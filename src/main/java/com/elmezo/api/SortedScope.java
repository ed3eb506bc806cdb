package com.elmezo.api;

import com.elmezo.cache.ContainerSnapshot;

import java.util.Locale;

import net.minecraft.class_2338;
import net.minecraft.class_310;

/**
 * How much of the open cache a lookup looks at, measured around the player. Without a known
 * player position every scope matches everything.
 */
public enum SortedScope {
    /** Containers within 8 blocks (horizontally, and ±8 vertically) of the player. */
    NEARBY,
    /** Containers within 64 blocks of the player, all heights. */
    AREA,
    /** Containers within the view distance of the player, horizontally. */
    LOADED,
    /** Every cached container — the whole open world, any distance. */
    WORLD;

    /** Lenient parse — null or unknown names become {@link #WORLD}. */
    public static SortedScope of(String name) {
        if (name == null) return WORLD;
        // valueOf matches constant names exactly, so uppercasing lets "nearby" parse as NEARBY.
        // Any other name falls back to WORLD instead of throwing.
        try { return valueOf(name.toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException e) { return WORLD; }
    }

    /** Does the snapshot fall within this scope around {@code playerPos}? Unknown player ⇒ everything matches. */
    public boolean matches(ContainerSnapshot snap, class_2338 playerPos) {
        if (this == WORLD || playerPos == null) return true;
        double dx = snap.x - playerPos.method_10263();
        double dz = snap.z - playerPos.method_10260();
        // Straight-line horizontal distance makes the scopes circles, not squares. A container 6
        // east and 6 south is about 8.49 away, so it is outside NEARBY.
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        return switch (this) {
            case NEARBY -> horizontal <= 8 && Math.abs(snap.y - playerPos.method_10264()) <= 8;
            case AREA -> horizontal <= 64;
            // The option value is multiplied by 16, e.g. 12 gives a 192-block radius.
            case LOADED -> horizontal <= class_310.method_1551().field_1690.method_42503().method_41753() * 16;
            case WORLD -> true;
        };
    }
}
