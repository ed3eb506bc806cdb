// Stand-in for Minecraft's Keyboard (class_309): the clipboard, the keys held, and key and character
// input: the open screen gets each key first; a key it does not take (or any key with no screen)
// reaches the key bindings.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_309 {
    private final Set<Integer> down = new HashSet<>();
    private String clipboard = "";

    /** getClipboard, setClipboard. */
    public String method_1460() { return clipboard; }
    public void method_1455(String text) { clipboard = text == null ? "" : text; }

    /** Whether a GLFW key is held. */
    public boolean isDown(int key) { return down.contains(key); }

    /** The GLFW modifier bits of the held keys: Shift 1, Control 2, Alt 4. */
    public int modifiers() {
        return (isDown(340) || isDown(344) ? 1 : 0) | (isDown(341) || isDown(345) ? 2 : 0) | (isDown(342) || isDown(346) ? 4 : 0);
    }

    /** A key goes down or up. */
    public void key(int key, boolean press) {
        if (press) down.add(key);
        else down.remove(key);
        class_437 screen = class_310.method_1551().field_1755;
        boolean taken = screen != null && (press ? screen.method_25404(key, 0, modifiers()) : screen.method_16803(key, 0, modifiers()));
        if (!taken || !press) class_304.onKey(key, press);
    }

    /** Characters typed into the open screen. */
    public void type(String text) {
        class_437 screen = class_310.method_1551().field_1755;
        if (screen == null) return;
        for (char c : text.toCharArray()) screen.method_25400(c, modifiers());
    }
}
