package com.elmezo.client.gui;

/**
 * The one palette the Sorted! interfaces draw in.
 *
 * <p>The GUIs in this mod share these colours instead of restating them.
 */
public final class Theme {

    /**
     * Holds only constants and is never instantiated.
     */
    private Theme() {
    }

    /* Backgrounds stay translucent. */
    public static final int PANEL = 0x66000000;
    public static final int BORDER = 0x33FFFFFF;
    public static final int HAIRLINE = 0x22FFFFFF;
    public static final int ROW_HOVER = 0x33FFFFFF;

    /** The full-screen dim behind the panel. */
    public static final int SCRIM = 0xB0000000;

    /**
     * Text colours are fully opaque.
     */
    public static final int TEXT = 0xFFE6E8EA;
    public static final int TEXT_HEAD = 0xFFCBD0D6;
    public static final int TEXT_DIM = 0xFF8A9199;
    public static final int TEXT_FAINT = 0xFF6E767E;

    /** Something succeeded or is new. */
    public static final int GOOD = 0xFF7FD17F;
    /** Something went wrong. */
    public static final int BAD = 0xFFE08A8A;
    /** A warning. */
    public static final int WARN = 0xFFE6C07F;
    /** The bright highlight colour. */
    public static final int ACCENT = 0xFF5B8CC7;

    /*
     * Controls: a plate fill, a light top edge and a dark bottom edge.
     */
    public static final int BTN_FILL = 0xFF3A4048;
    /**
     * Each _HOT colour is the hovered form of the one above it.
     */
    public static final int BTN_FILL_HOT = 0xFF4E5661;
    public static final int BTN_EDGE_HI = 0xFF565C66;
    public static final int BTN_EDGE_HI_HOT = 0xFF767E8A;
    public static final int BTN_EDGE_LO = 0xFF202327;

    /** A toggle that is on. */
    public static final int BTN_ON = 0xFF3D5E85;
    public static final int BTN_ON_HOT = 0xFF4E76A3;
    /** Armed and waiting for a second press. */
    public static final int BTN_ARMED = 0xFF7A3B3B;
    public static final int BTN_ARMED_HOT = 0xFF9A4A4A;

    /** Scrollbars. */
    public static final int BAR_TRACK = 0x22FFFFFF;
    public static final int BAR_THUMB = 0x66FFFFFF;
    public static final int BAR_THUMB_HOT = 0xCCFFFFFF;
}
