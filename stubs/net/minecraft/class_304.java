// Stand-in for Minecraft's KeyBinding (class_304): a named key that counts its presses until they are consumed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    /** Every binding made, in order. */
    public static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final String category;
    private int code;
    private boolean pressed;
    private int timesPressed;

    /** code is a GLFW key code, -1 for unbound. */
    public class_304(String translationKey, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    /** wasPressed: consumes one counted press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** isPressed: held down right now. */
    public boolean method_1434() { return pressed; }

    /** getTranslationKey. */
    public String method_1431() { return translationKey; }

    public String category() { return category; }

    public int code() { return code; }

    /** Binds the key to another GLFW key code (-1 unbinds). */
    public void bind(int code) {
        this.code = code;
        pressed = false;
    }

    /** A key went down (counted as a press) or up, for every binding on that key. */
    public static void onKey(int code, boolean down) {
        if (code < 0) return;
        for (class_304 k : ALL) {
            if (k.code != code) continue;
            k.pressed = down;
            if (down) k.timesPressed++;
        }
    }

    /** The binding with this translation key, or null. */
    public static class_304 byKey(String translationKey) {
        // With two bindings of one name the first made wins; Minecraft's map by name keeps the
        // last.
        for (class_304 k : ALL) if (k.translationKey.equals(translationKey)) return k;
        return null;
    }
}
