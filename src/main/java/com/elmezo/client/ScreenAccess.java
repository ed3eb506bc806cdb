package com.elmezo.client;

import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Read-only access to the player's currently-open screen, kept in a holder that screen hooks
 * update through {@link #setCurrent} and {@link #onRemoved}.
 */
public final class ScreenAccess {

    private ScreenAccess() {
    }

    private static volatile class_437 current;

    /** Record {@code screen} as the open screen. */
    public static void setCurrent(class_437 screen) {
        current = screen;
    }

    /** Forget {@code screen} if it is the one currently tracked, so the holder never retains a
     *  screen the player has closed. */
    public static void onRemoved(class_437 screen) {
        // Identity check: if a newer screen was recorded before the old one's removal, the newer
        // one stays tracked.
        if (current == screen) {
            current = null;
        }
    }

    /** The open screen, or {@code null} when none. Reads the hook-maintained holder; {@code mc}
     *  is not consulted. */
    public static class_437 current(class_310 mc) {
        return current;
    }
}
