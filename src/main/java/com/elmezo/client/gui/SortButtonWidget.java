package com.elmezo.client.gui;

import com.elmezo.client.KeepIndicator;
import com.elmezo.client.McCompat;

import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;
import net.minecraft.class_7919;

import org.lwjgl.glfw.GLFW;

/**
 * A small icon button drawn on the vanilla button background, used for the sort and
 * quick-transfer actions. The click mode (plain, shift, ctrl/right click) and whether alt
 * was held are passed on to the action.
 *
 * The button can record its offset from a panel anchor and later follow that panel to a
 * new position.
 */
public class SortButtonWidget extends class_339 {

    private static final class_2960 BUTTON_NORMAL = class_2960.method_60656("widget/button");
    private static final class_2960 BUTTON_HIGHLIGHTED = class_2960.method_60656("widget/button_highlighted");
    private static final class_2960 BUTTON_DISABLED = class_2960.method_60656("widget/button_disabled");

    private static final String NS = "sorted";
    public static final class_2960 SORT_INVENTORY = class_2960.method_60655(NS, "widget/sort_inventory");
    public static final class_2960 SORT_CONTAINER = class_2960.method_60655(NS, "widget/sort_container");
    public static final class_2960 QUICK_STACK = class_2960.method_60655(NS, "widget/quick_stack");
    public static final class_2960 QUICK_EMPTY = class_2960.method_60655(NS, "widget/quick_empty");
    public static final class_2960 QUICK_FILL = class_2960.method_60655(NS, "widget/quick_fill");
    public static final class_2960 QUICK_DUMP = class_2960.method_60655(NS, "widget/quick_dump");
    public static final class_2960 SEARCH = class_2960.method_60655(NS, "widget/search");

    private final class_2960 icon;
    private final PressAction action;
    private boolean altClick;

    /** When present, the tooltip is recomputed each frame. */
    private final Supplier<class_2561> dynamicTooltip;

    /** Offset from the panel's top-left anchor, so the button can follow the panel when it moves. */
    private int anchorDx;
    private int anchorDy;

    public boolean altClick() { return altClick; }

    @FunctionalInterface
    public interface PressAction {
        /** clickMode: 0 = plain left click, 1 = shift, 2 = ctrl or right click. */
        void onPress(SortButtonWidget self, int clickMode);
    }

    public SortButtonWidget(int x, int y, class_2960 icon,
                            class_2561 tooltip, PressAction action) {
        // The size is fixed at 18x18. The 16x16 icon is drawn inset by 1 px inside the background.
        super(x, y, 18, 18, class_2561.method_43473());
        this.icon = icon;
        this.action = action;
        this.dynamicTooltip = null;
        method_47400(class_7919.method_47407(tooltip));
    }

    /** Dynamic-tooltip variant: the supplier is re-evaluated every frame, so the tooltip tracks
     *  a live state. */
    public SortButtonWidget(int x, int y, class_2960 icon,
                            Supplier<class_2561> tooltip,
                            PressAction action) {
        super(x, y, 18, 18, class_2561.method_43473());
        this.icon = icon;
        this.action = action;
        this.dynamicTooltip = tooltip;
        // The supplier is called once here, so a tooltip exists before the first render.
        method_47400(class_7919.method_47407(tooltip.get()));
    }

    @Override
    protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (dynamicTooltip != null) {
            method_47400(class_7919.method_47407(dynamicTooltip.get()));
        }
        // This is a reference comparison with the shared constants, so only those exact instances
        // trigger the hover note. It fires only while the button renders.
        if (method_49606() && (icon == QUICK_STACK || icon == QUICK_EMPTY)) {
            KeepIndicator.noteTransferButtonHovered();
        }
        class_2960 bg = !field_22763 ? BUTTON_DISABLED
                : method_49606() ? BUTTON_HIGHLIGHTED : BUTTON_NORMAL;
        McCompat.drawGuiTexture(ctx, bg, method_46426(), method_46427(), field_22758, field_22759);
        McCompat.drawGuiTexture(ctx, icon, method_46426() + 1, method_46427() + 1, 16, 16);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Returning false lets the click pass on to other elements.
        if (!field_22763 || !field_22764 || !method_49606()) return false;
        // Only left and right clicks are handled.
        if (button != 0 && button != 1) return false;

        long window = class_310.method_1551().method_22683().method_4490();
        // GLFW_PRESS means the key is held. Either of the two key codes for each modifier
        // counts.
        boolean shift = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
        boolean ctrl = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
        // Ctrl or a right click takes priority over shift, so shift plus a right click gives mode
        // 2.
        int clickMode = (ctrl || button == 1) ? 2 : (shift ? 1 : 0);
        // Alt is recorded for the action to read through altClick().
        altClick = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
        method_25354(class_310.method_1551().method_1483());
        // altClick is set before the action runs, so the action sees this click's value. It keeps
        // that value until the next click.
        action.onPress(this, clickMode);
        return true;
    }

    /** Record this button's offset from the panel anchor. */
    public void anchorTo(int panelX, int panelY) {
        // Call this once the button is positioned and before followPanel. Until then the offset is
        // zero, and the button would jump onto the anchor.
        anchorDx = method_46426() - panelX;
        anchorDy = method_46427() - panelY;
    }

    /** Move to the panel's new anchor, keeping the recorded offset. */
    public void followPanel(int panelX, int panelY) {
        method_48229(panelX + anchorDx, panelY + anchorDy);
    }

    /** Hide or show the button. */
    public void setShown(boolean shown) { this.field_22764 = shown; }

    // Clicks are fully handled in method_25402; the default click callback does nothing.
    @Override
    public void method_25348(double mouseX, double mouseY) { }

    @Override
    protected void method_47399(class_6382 builder) {
        method_37021(builder);
    }
}
