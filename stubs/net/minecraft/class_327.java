// Stand-in for Minecraft's TextRenderer (class_327): a fixed-width font (6 px a character, 9 px a line)
// that records world text into the buffers it is given.
package net.minecraft;

import org.joml.Matrix4f;

public class class_327 {
    /**
     * Every code point counts 6 px here, so widths and centring can differ from Minecraft's, which
     * adds up each glyph's own advance.
     */
    public static final int CHAR_WIDTH = 6;

    /** fontHeight. */
    public final int field_2000 = 9;

    /** getWidth(string). */
    public int method_1727(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH; }

    /** draw(text, x, y, color, shadow, matrix, consumers, layerType, background, light): returns the end x. */
    public int method_22942(class_5481 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 vertexConsumers, class_6415 layerType, int background, int light) {
        String s = text.source().getString();
        record(vertexConsumers, String.format("text \"%s\" #%08X", s, color), matrix, x, y);
        return (int) x + method_1727(s);
    }

    /** drawWithOutline(text, x, y, color, outlineColor, matrix, consumers, light). */
    public void method_37296(class_5481 text, float x, float y, int color, int outlineColor, Matrix4f matrix,
                             class_4597 vertexConsumers, int light) {
        record(vertexConsumers, String.format("text \"%s\" #%08X outline #%08X", text.source().getString(), color, outlineColor), matrix, x, y);
    }

    private static void record(class_4597 consumers, String what, Matrix4f matrix, float x, float y) {
        // Text sent to any other kind of consumer provider is dropped here, where Minecraft draws
        // into whatever provider it is given.
        if (consumers instanceof class_4597.class_4598 im) im.record(what, matrix, x, y, 0);
    }

    /** Stand-in for TextRenderer.TextLayerType (class_6415). */
    public enum class_6415 {
        /** NORMAL. */
        field_33993,
        /** SEE_THROUGH. */
        field_33994,
        /** POLYGON_OFFSET. */
        field_33995
    }
}
