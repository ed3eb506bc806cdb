/*
 * Checks that PlayClock counts time only while it runs, that stop freezes it, and that restore
 * never moves it backward. Short sleeps with loose bounds keep the timing checks stable.
 */
package com.elmezo.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlayClockTest {
    @Test
    void runsOnlyWhileResumedAndNeverMovesBack() throws Exception {
        PlayClock c = new PlayClock();
        Thread.sleep(30);
        long ran = c.now();
        // A 25 ms floor after a 30 ms sleep leaves room for coarse timers.
        assertTrue(ran >= 25, "" + ran);
        c.stop();
        long frozen = c.now();
        Thread.sleep(30);
        assertEquals(frozen, c.now());
        // Stopping a clock that is already stopped changes nothing.
        c.stop();
        assertEquals(frozen, c.now());

        // Restoring to an earlier time is ignored; a later one is taken, also while stopped.
        c.restore(frozen - 10);
        assertEquals(frozen, c.now());
        c.restore(100_000);
        assertEquals(100_000, c.now());

        c.resume();
        Thread.sleep(30);
        long resumed = c.now();
        // Counting starts at 100 000 after the restore and adds about 30 ms; the upper bound
        // catches a clock that counted the stopped time too.
        assertTrue(resumed >= 100_025 && resumed < 110_000, "" + resumed);
        // While running, a restore replaces the session's time instead of adding to it.
        c.restore(500_000);
        // The clock must read just past 500 000 and not 500 000 plus the time the session had
        // already run.
        assertTrue(c.now() - 500_000 < 20, "" + c.now());
    }
}
