// Stand-in for Minecraft's Screen (class_437): a titled page of child elements; it lays them out in
// init, draws the widgets among them, passes input on and closes on Escape.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 implements class_4069 {
    /** client, width, height, textRenderer. */
    protected class_310 field_22787;
    public int field_22789, field_22790;
    protected class_327 field_22793;
    /** title. */
    protected final class_2561 field_22785;
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** getTitle. */
    public class_2561 method_25440() { return field_22785; }

    /** init(client, width, height): forgets the old children and lays the screen out again. */
    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        focused = null;
        method_25426();
    }

    /** init. */
    protected void method_25426() {}

    /** tick. */
    public void method_25393() {}

    /** removed: called when another screen replaces this one. */
    public void method_25432() {}

    /** render: draws the widgets among the children. */
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Draws no background, and only children that are class_339; Minecraft's Screen renders
        // its background first, then every drawable added to it.
        for (class_364 e : List.copyOf(children)) if (e instanceof class_339 w) w.method_25394(ctx, mouseX, mouseY, delta);
    }

    /** addDrawableChild. */
    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** remove. */
    protected void method_37066(class_364 child) {
        children.remove(child);
        if (focused == child) focused = null;
    }

    /** setInitialFocus. */
    protected void method_48265(class_364 element) { method_25395(element); }

    @Override public List<? extends class_364> method_25396() { return children; }
    @Override public class_364 method_25399() { return focused; }
    @Override public boolean method_25397() { return dragging; }
    @Override public void method_25398(boolean dragging) { this.dragging = dragging; }
    @Override public void method_25365(boolean focused) {}
    @Override public boolean method_25370() { return true; }

    @Override
    public void method_25395(class_364 element) {
        if (focused == element) return;
        if (focused != null) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    /** Escape closes the screen; other keys go to the focused child. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        // Tab and the arrow keys go to the focused child here; Minecraft's Screen uses them to
        // move focus between children.
        return class_4069.super.method_25404(keyCode, scanCode, modifiers);
    }

    /** shouldCloseOnEsc. */
    public boolean method_25422() { return true; }

    /** close: back to no screen. */
    public void method_25419() { field_22787.method_1507(null); }

    /** shouldPause. */
    public boolean method_25421() { return true; }

    /** hasShiftDown, hasControlDown, hasAltDown: either key of the pair held. */
    public static boolean method_25442() { return held(340, 344); }
    public static boolean method_25441() { return held(341, 345); }
    public static boolean method_25443() { return held(342, 346); }

    private static boolean held(int left, int right) {
        class_309 k = class_310.method_1551().field_1774;
        return k.isDown(left) || k.isDown(right);
    }
}
