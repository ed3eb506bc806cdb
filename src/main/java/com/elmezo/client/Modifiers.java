package com.elmezo.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.InputWithModifiers;

/**
 * The last-seen Alt modifier state, recorded from input events via {@link #note}.
 */
public final class Modifiers {

    /**
     * volatile, so a write from the input path is visible to readers without locking.
     */
    private static volatile boolean alt;

    private Modifiers() {
    }

    /** Record the Alt state from an input event. */
    public static void note(InputWithModifiers input) {
        alt = input.hasAltDown();
    }

    /** Whether Alt is held, as last noted.
     *
     *  <p>{@link #note} is only refreshed by input events, so the state could stay stuck after the
     *  window loses focus. While the window is not active the state is cleared and {@code false}
     *  is reported. */
    public static boolean altHeld() {
        Minecraft mc = Minecraft.getInstance();
        // Unknown (null) or unfocused => treat as no modifiers.
        if (mc == null || !mc.isWindowActive()) {
            // Clearing the state, not just reporting false, means Alt reads false after refocus
            // until the next input event notes it again.
            alt = false;
            return false;
        }
        return alt;
    }
}
