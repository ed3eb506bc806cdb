// Stand-in for Minecraft's ClickableWidget (class_339): a widget with a box, a message, a tooltip,
// active/visible flags; hovered is worked out on each render from the mouse position.
package net.minecraft;

import java.util.List;

public abstract class class_339 implements class_364 {
    /** width, height. */
    public int field_22758, field_22759;
    /** active, visible. */
    public boolean field_22763 = true, field_22764 = true;
    /** hovered. */
    protected boolean field_22762;
    private int x, y;
    private class_2561 message;
    private class_7919 tooltip;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** getX, getY. */
    public int method_46426() { return x; }
    public int method_46427() { return y; }

    /** setX, setY, setPosition. */
    public void method_46421(int x) { this.x = x; }
    public void method_46419(int y) { this.y = y; }
    public void method_48229(int x, int y) { this.x = x; this.y = y; }

    /** getWidth, getHeight. */
    public int method_25368() { return field_22758; }
    public int method_25364() { return field_22759; }

    /** getMessage, setMessage. */
    public class_2561 method_25369() { return message; }
    public void method_25355(class_2561 message) { this.message = message; }

    /** setTooltip. */
    public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; }
    public class_7919 tooltip() { return tooltip; }

    /** isHovered (as of the last render). */
    public boolean method_49606() { return field_22762; }

    @Override public void method_25365(boolean focused) { this.focused = focused; }
    @Override public boolean method_25370() { return focused; }

    /** isMouseOver. */
    @Override
    public boolean method_25405(double mx, double my) {
        return field_22763 && field_22764 && mx >= x && my >= y && mx < x + field_22758 && my < y + field_22759;
    }

    /** render: works out hovered, draws the widget, then its tooltip while hovered. */
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(ctx, mouseX, mouseY, delta);
        // The tooltip is recorded right after the widget, so later widgets come after it in the
        // ops; Minecraft defers a widget's tooltip and draws it over the whole screen.
        if (field_22762 && tooltip != null) ctx.method_51434(class_310.method_1551().field_1772, List.of(tooltip.text()), mouseX, mouseY);
    }

    /** renderWidget. */
    protected abstract void method_48579(class_332 ctx, int mouseX, int mouseY, float delta);

    /** mouseClicked: a left click inside an active, visible widget plays the click sound and runs onClick. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) return false;
        method_25354(class_310.method_1551().method_1483());
        method_25348(mouseX, mouseY);
        return true;
    }

    /** onClick. */
    public void method_25348(double mouseX, double mouseY) {}

    /** playDownSound. */
    public void method_25354(class_1144 soundManager) {
        soundManager.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
    }

    /** appendClickableNarrations. */
    protected abstract void method_47399(class_6382 builder);

    /** appendDefaultNarrations: the message. */
    protected void method_37021(class_6382 builder) { builder.parts.add(message); }
}
