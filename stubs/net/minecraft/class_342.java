// Stand-in for Minecraft's TextFieldWidget (class_342): an editable line of text (typing appends,
// Backspace deletes the last character) with a length cap, a placeholder and a change listener.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;
    private Consumer<String> changed;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setMaxLength (cuts the text down to it). */
    public void method_1880(int max) {
        maxLength = max;
        if (text.length() > max) set(text.substring(0, max));
    }

    /** setPlaceholder. */
    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    /** setChangedListener. */
    public void method_1863(Consumer<String> listener) { changed = listener; }

    /** getText. */
    public String method_1882() { return text; }

    /** setText (cut to the length cap). */
    public void method_1852(String text) { set(text.length() > maxLength ? text.substring(0, maxLength) : text); }

    private void set(String t) {
        // An unchanged text fires no listener here; Minecraft's setText calls the listener even
        // when the text stays the same.
        if (t.equals(text)) return;
        text = t;
        if (changed != null) changed.accept(t);
    }

    /** A click inside takes it (the parent then gives it the focus). */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) { return method_25405(mouseX, mouseY); }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!method_25370() || !field_22763) return false;
        // The section sign is let in here; Minecraft's text field refuses it as well as control
        // characters.
        if (chr >= ' ' && chr != 127 && text.length() < maxLength) set(text + chr);
        return true;
    }

    /** While focused it keeps every key but Escape to itself; Backspace deletes the last character. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_25370() || !field_22763 || keyCode == 256) return false;
        // Only Backspace edits here, always at the end; Minecraft's field has a cursor and a
        // selection, so the arrows, Home, End, Delete and copy and paste work there too.
        if (keyCode == 259 && !text.isEmpty()) set(text.substring(0, text.offsetByCodePoints(text.length(), -1)));
        return true;
    }

    @Override
    protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        ctx.method_25294(x, y, x + field_22758, y + field_22759, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        ctx.method_25294(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1, 0xFF000000);
        int ty = y + (field_22759 - 8) / 2;
        if (!text.isEmpty()) ctx.method_51433(font, text + (method_25370() ? "_" : ""), x + 4, ty, 0xFFE0E0E0, true);
        else if (placeholder != null && !method_25370()) ctx.method_51439(font, placeholder, x + 4, ty, 0xFF707070, true);
        else if (method_25370()) ctx.method_51433(font, "_", x + 4, ty, 0xFFE0E0E0, true);
    }

    @Override
    protected void method_47399(class_6382 builder) { method_37021(builder); }
}
