package com.elmezo.cache;

/**
 * A play-time clock: it advances only while running and is frozen while stopped, so elapsed
 * play time survives stop/resume toggles and can be restored from a persisted value.
 */
public final class PlayClock {

    /** Play milliseconds accumulated by previously stopped sessions. */
    private long accumulatedMs;
    /** System.nanoTime() when the current session started, or 0 while stopped. */
    private long resumedAtNanos;

    public PlayClock() {
        // A new clock is already running; call stop() to freeze it.
        resume();
    }

    /** Current play time in milliseconds. */
    public long now() {
        return accumulatedMs + sessionMs();
    }

    /**
     * Resets the clock to persisted play time, continuing the current session when there is
     * one. Ignored when it is not ahead of {@link #now()}, so the clock never moves backwards.
     */
    public void restore(long persistedMs) {
        if (persistedMs > now()) {
            accumulatedMs = persistedMs;
            // The persisted value replaces the current session's elapsed time, so a running
            // session restarts its count here. Otherwise that time would be added on top of the
            // restored value.
            if (resumedAtNanos != 0) {
                resumedAtNanos = System.nanoTime();
            }
        }
    }

    /** Freezes the clock, banking play time accumulated in the current session. */
    public void stop() {
        // A second stop() is harmless, because while stopped now() equals accumulatedMs.
        accumulatedMs = now();
        resumedAtNanos = 0;
    }

    /** Starts (or continues) counting local elapsed time. */
    public void resume() {
        if (resumedAtNanos == 0) {
            resumedAtNanos = System.nanoTime();
        }
    }

    private long sessionMs() {
        return resumedAtNanos == 0 ? 0 : (System.nanoTime() - resumedAtNanos) / 1_000_000L;
    }
}
