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

class SortedScopeTest {
    private static final class_2338 PLAYER = new class_2338(100, 64, -50);

    /** A container at this offset from the player. */
    private static ContainerSnapshot at(int dx, int dy, int dz) {
        return new ContainerSnapshot("minecraft:overworld", PLAYER.method_10069(dx, dy, dz), ContainerType.CHEST, 1, List.of());
    }

    @Test
    void ofParsesAnyCaseAndFallsBackToWorld() {
        assertEquals(SortedScope.NEARBY, SortedScope.of("nearby"));
        assertEquals(SortedScope.AREA, SortedScope.of("Area"));
        assertEquals(SortedScope.LOADED, SortedScope.of("LOADED"));
        assertEquals(SortedScope.WORLD, SortedScope.of("far"));
        assertEquals(SortedScope.WORLD, SortedScope.of(""));
        assertEquals(SortedScope.WORLD, SortedScope.of(null));
    }

    @Test
    void nearbyIsAHorizontalCircleOf8WithinEightUpOrDown() {
        assertTrue(SortedScope.NEARBY.matches(at(8, 0, 0), PLAYER));
        assertTrue(SortedScope.NEARBY.matches(at(0, -8, -8), PLAYER));
        assertFalse(SortedScope.NEARBY.matches(at(-9, 0, 0), PLAYER));
        assertFalse(SortedScope.NEARBY.matches(at(6, 0, 6), PLAYER)); // 8.49 away: a circle, not a square
        assertFalse(SortedScope.NEARBY.matches(at(0, 9, 0), PLAYER));
    }

    @Test
    void areaAndLoadedAreHorizontalCirclesAtAnyHeight() {
        assertTrue(SortedScope.AREA.matches(at(0, 200, -64), PLAYER));
        assertTrue(SortedScope.AREA.matches(at(45, 0, 45), PLAYER));
        assertFalse(SortedScope.AREA.matches(at(46, 0, 46), PLAYER));
        assertFalse(SortedScope.AREA.matches(at(65, 0, 0), PLAYER));
        // the view distance in chunks of 16 blocks
        class_310.method_1551().field_1690.method_42503().method_41748(4);
        assertTrue(SortedScope.LOADED.matches(at(0, -100, 64), PLAYER));
        assertFalse(SortedScope.LOADED.matches(at(46, 0, 46), PLAYER));
        class_310.method_1551().field_1690.method_42503().method_41748(12);
        assertTrue(SortedScope.LOADED.matches(at(46, 0, 46), PLAYER));
        assertFalse(SortedScope.LOADED.matches(at(193, 0, 0), PLAYER));
    }

    @Test
    void worldAndAnUnknownPlayerMatchEverything() {
        assertTrue(SortedScope.WORLD.matches(at(100_000, 300, 0), PLAYER));
        for (SortedScope scope : SortedScope.values()) assertTrue(scope.matches(at(100_000, 300, 0), null), scope.name());
    }
}
