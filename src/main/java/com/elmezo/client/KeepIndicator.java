package com.elmezo.client;

import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * The shared visual for "this stack stays put" — the icon and its colours —
 * plus the reveal gate (Alt held or transfer button recently hovered) and a
 * scroll-step accumulator.
 */
public final class KeepIndicator {

    private KeepIndicator() {}

    /** Keep icon sprite id. */
    public static final class_2960 ICON =
            class_2960.method_60655("sorted", "widget/keep");

    /** Translucent white wash for held slots (ARGB). */
    public static final int WASH_HELD = 0x4DFFFFFF;
    /** Icon tints (ARGB) for the {@link #ICON} unit. */
    public static final int TINT_HELD = 0xFFFFFFFF;    // held, within budget
    public static final int TINT_OVERFLOW = 0x99FFFFFF; // beyond budget
    /** Drop shadow behind the tints (ARGB). */
    public static final int SHADOW_HELD = 0xC0000000;
    public static final int SHADOW_OVERFLOW = 0x70000000;

    /** Badge colour (ARGB). */
    public static final int COLOR_BADGE = 0xFFFFFFFF;
    /** How long the transfer button still counts as hovered after the last report. */
    private static final long HOVER_GRACE_MS = 150;

    /** Millis until which the transfer button counts as hovered. */
    private static volatile long hoverUntilMs = 0L;

    /** Marks the transfer button as hovered for {@link #HOVER_GRACE_MS}. */
    public static void noteTransferButtonHovered() {
        // Each report extends the window. Once reports stop, reveal ends 150 ms later.
        hoverUntilMs = System.currentTimeMillis() + HOVER_GRACE_MS;
    }

    /** Should held-slot indicators be drawn right now? Alt held or transfer button hovered. */
    public static boolean revealing() {
        return altHeld() || System.currentTimeMillis() < hoverUntilMs;
    }

    /** Idle gap after which scroll accumulation restarts. */
    private static final long SCROLL_GESTURE_GAP_MS = 300;
    /**
     * These fields are not volatile; only the synchronized scrollSteps touches them.
     */
    private static double scrollAccum = 0.0;
    private static long lastScrollMs = 0L;

    /**
     * Accumulate a scroll event and return {@code +1} or {@code -1} once a whole
     * step has built up in that direction, {@code 0} otherwise. A direction
     * reversal or idle gap restarts accumulation.
     */
    public static synchronized int scrollSteps(double amount) {
        long now = System.currentTimeMillis();
        if (now - lastScrollMs > SCROLL_GESTURE_GAP_MS
                || (scrollAccum != 0 && Math.signum(amount) != Math.signum(scrollAccum))) {
            scrollAccum = 0;
        }
        lastScrollMs = now;
        scrollAccum += amount;
        // Amounts 0.4 three times build to 1.2, which returns +1 and leaves 0.2. A single 2.5
        // consumes 2 but returns only +1, so at most one step is reported per call.
        int whole = (int) scrollAccum; // truncates toward zero
        if (whole == 0) return 0;
        scrollAccum -= whole;
        return whole > 0 ? 1 : -1;
    }

    /** True while either Alt key is held (the reveal chord). */
    public static boolean altHeld() {
        class_310 mc = class_310.method_1551();
        // Without a window, Alt never counts as held.
        if (mc.method_22683() == null) return false;
        long w = mc.method_22683().method_4490();
        return GLFW.glfwGetKey(w, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(w, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
    }
}
