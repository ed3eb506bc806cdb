/*
 * Checks, for every staleness-clock setting, whether it counts play time in each of the two world
 * kinds, all compared in one assertion.
 */
package com.elmezo.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class StalenessClockTest {
    /** AUTO measures staleness in play time in single player and in real time on a server; the
     *  other two settings hold everywhere. */
    @Test
    void clockPerWorldKind() {
        List<String> got = new java.util.ArrayList<>();
        // Walks values() in declaration order, so adding or reordering a constant changes the
        // expected list.
        for (ModConfig.StalenessClock c : ModConfig.StalenessClock.values())
            got.add(c + " " + c.usesPlayTime(false) + " " + c.usesPlayTime(true));
        assertEquals(List.of("AUTO true false", "PLAY_TIME true true", "REAL_TIME false false"), got);
    }
}
