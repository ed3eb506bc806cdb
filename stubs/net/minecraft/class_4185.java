// Stand-in for Minecraft's ButtonWidget (class_4185): a labelled button that runs its action when pressed.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder(message, onPress). */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

    /** onPress. */
    public void method_25306() { onPress.onPress(this); }

    @Override
    public void method_25348(double mouseX, double mouseY) { method_25306(); }

    /** Enter, numpad Enter or Space press a focused button. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764 || (keyCode != 257 && keyCode != 335 && keyCode != 32)) return false;
        method_25354(class_310.method_1551().method_1483());
        method_25306();
        return true;
    }

    @Override
    protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Highlights only while hovered; Minecraft also highlights a button that has keyboard
        // focus.
        String sprite = !field_22763 ? "widget/button_disabled" : field_22762 ? "widget/button_highlighted" : "widget/button";
        ctx.method_52706(class_2960.method_60656(sprite), method_46426(), method_46427(), field_22758, field_22759);
        // Draws the whole label centred; Minecraft's button scrolls a label that is too wide for
        // it.
        ctx.method_27534(class_310.method_1551().field_1772, method_25369(), method_46426() + field_22758 / 2,
                method_46427() + (field_22759 - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    protected void method_47399(class_6382 builder) { method_37021(builder); }

    /** Stand-in for ButtonWidget.PressAction (class_4241). */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Stand-in for ButtonWidget.Builder (class_7840). */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;
        private class_7919 tooltip;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** position. */
        public class_7840 method_46433(int x, int y) { this.x = x; this.y = y; return this; }

        /** size. */
        public class_7840 method_46437(int width, int height) { this.width = width; this.height = height; return this; }

        /** dimensions(x, y, width, height). */
        public class_7840 method_46434(int x, int y, int width, int height) { return method_46433(x, y).method_46437(width, height); }

        /** tooltip. */
        public class_7840 method_46436(class_7919 tooltip) { this.tooltip = tooltip; return this; }

        /** build. */
        public class_4185 method_46431() {
            class_4185 b = new class_4185(x, y, width, height, message, onPress);
            b.method_47400(tooltip);
            return b;
        }
    }
}
