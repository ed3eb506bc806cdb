// Stand-in for Minecraft's Formatting (class_124): the chat colours the mod uses.
package net.minecraft;

/**
 * The ordinals differ from Minecraft's Formatting, whose constants start at black, code 0.
 */
public enum class_124 {
    field_1077('2', 0x00AA00), field_1062('3', 0x00AAAA), field_1079('4', 0xAA0000), field_1064('5', 0xAA00AA),
    field_1065('6', 0xFFAA00), field_1080('7', 0xAAAAAA), field_1063('8', 0x555555), field_1060('a', 0x55FF55),
    field_1075('b', 0x55FFFF), field_1061('c', 0xFF5555), field_1076('d', 0xFF55FF), field_1054('e', 0xFFFF55),
    field_1068('f', 0xFFFFFF);

    private final char code;
    private final int color;

    class_124(char code, int color) {
        this.code = code;
        this.color = color;
    }

    /** getColorValue(): the RGB colour. */
    public Integer method_532() { return color; }

    @Override public String toString() { return "\u00a7" + code; }
}
