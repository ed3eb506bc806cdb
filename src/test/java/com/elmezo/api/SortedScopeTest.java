/*
 * Checks the player-relative limits of each SortedScope and how SortedScope.of turns a name into a
 * scope. Every limit is tested on both sides of its edge. LOADED is also tested after the view
 * distance is shrunk, and the distance is then put back so later tests see the usual 12-chunk,
 * 192-block reach.
 */
package com.elmezo.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.cache.ContainerSnapshot;
import com.elmezo.cache.ContainerType;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** The scope edges left to SortedLookupSearchTest's reach cases: each limit is inclusive. */
class SortedScopeTest {
    /**
     * Kept off the origin, with a negative z, so the offsets are checked against the player's
     * position rather than against zero.
     */
    private static final class_2338 PLAYER = new class_2338(100, 64, -50);

    /** A container at this offset from the player. */
    private static ContainerSnapshot at(int dx, int dy, int dz) {
        return new ContainerSnapshot("minecraft:overworld", PLAYER.method_10069(dx, dy, dz), ContainerType.CHEST, 1, List.of());
    }

    @Test
    void limitsAreInclusiveAndLoadedFollowsTheViewDistance() {
        // NEARBY reaches 8 blocks on each axis, 8 included: (-8, 8, 0) still matches while 9 up or
        // 9 along z does not.
        assertTrue(SortedScope.NEARBY.matches(at(-8, 8, 0), PLAYER));
        assertTrue(SortedScope.NEARBY.matches(at(0, -8, 8), PLAYER));
        assertFalse(SortedScope.NEARBY.matches(at(0, 9, 0), PLAYER));
        assertFalse(SortedScope.NEARBY.matches(at(0, 0, -9), PLAYER));
        // At 12 chunks LOADED reaches 192 blocks horizontally whatever the height: 300 blocks up
        // still matches, 193 along x does not.
        assertTrue(SortedScope.LOADED.matches(at(0, 300, -192), PLAYER));
        assertFalse(SortedScope.LOADED.matches(at(193, 0, 0), PLAYER));
        class_310.method_1551().field_1690.method_42503().method_41748(2);   // 2 chunks: 32 blocks
        try {
            // With a 32-block reach the test uses a circle, not a square: (32, 0, 0) matches, but
            // (23, 0, 23) lies at a distance of about 32.5, since 23² + 23² = 1058 > 1024.
            assertTrue(SortedScope.LOADED.matches(at(32, 0, 0), PLAYER));
            assertFalse(SortedScope.LOADED.matches(at(23, 0, 23), PLAYER));
        } finally {
            // The setting is shared by every test in the run, so it is put back even when an
            // assertion above fails.
            class_310.method_1551().field_1690.method_42503().method_41748(12);
        }
        // A missing name falls back to WORLD, and the mixed-case name "Area" still maps to AREA.
        assertEquals(SortedScope.WORLD, SortedScope.of(null));
        assertEquals(SortedScope.AREA, SortedScope.of("Area"));
    }
}
