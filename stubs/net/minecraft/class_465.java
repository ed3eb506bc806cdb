// Stand-in for Minecraft's HandledScreen (class_465): the screen of a menu. It draws the panel, the
// title and each slot's stack, tracks the hovered slot, turns clicks on slots into slot clicks
// (Shift = quick move; outside the panel = drop the cursor stack) and closes on Escape or E.
package net.minecraft;

import java.util.List;

public class class_465<T extends class_1703> extends class_437 {
    /** x, y: the panel's top left. */
    protected int field_2776, field_2800;
    /** backgroundWidth, backgroundHeight. */
    protected int field_2792 = 176, field_2779 = 166;
    /** titleX, titleY, playerInventoryTitleX, playerInventoryTitleY. */
    protected int field_25267 = 8, field_25268 = 6, field_25269 = 8, field_25270;
    /** handler. */
    protected T field_2797;
    /** focusedSlot: the slot under the mouse at the last render. */
    protected class_1735 field_2787;

    /** The panel is as tall as a chest of as many rows as the menu has slots outside the player's inventory. */
    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        int own = 0;
        for (class_1735 s : handler.field_7761) if (!(s.field_7871 instanceof class_1661)) own++;
        // Minecraft's HandledScreen keeps 166 and leaves the height to subclasses such as the
        // chest screen; here 27 own slots give 114 + (27 + 8) / 9 * 18 = 168, and 54 give 222.
        if (own > 0) field_2779 = 114 + (own + 8) / 9 * 18;
        field_25270 = field_2779 - 94;
    }

    /** getScreenHandler. */
    public T method_17577() { return field_2797; }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Fills a flat grey box; Minecraft's HandledScreen calls the abstract drawBackground to
        // draw the panel.
        ctx.method_25294(field_2776, field_2800, field_2776 + field_2792, field_2800 + field_2779, 0xFFC6C6C6);
        super.method_25394(ctx, mouseX, mouseY, delta);
        class_4587 m = ctx.method_51448();
        m.method_22903();
        m.method_46416(field_2776, field_2800, 0);
        // Only the title is drawn; Minecraft also draws the player inventory title at
        // playerInventoryTitleX and playerInventoryTitleY.
        ctx.method_51439(field_22793, field_22785, field_25267, field_25268, 0xFF404040, false);
        field_2787 = method_2386(mouseX, mouseY);
        for (class_1735 slot : field_2797.field_7761) {
            method_2385(ctx, slot);
            if (slot == field_2787) ctx.method_25294(slot.field_7873, slot.field_7872, slot.field_7873 + 16, slot.field_7872 + 16, 0x80FFFFFF);
        }
        class_1799 cursor = field_2797.method_34255();
        if (!cursor.method_7960()) {
            ctx.method_51427(cursor, mouseX - field_2776 - 8, mouseY - field_2800 - 8);
            ctx.method_51431(field_22793, cursor, mouseX - field_2776 - 8, mouseY - field_2800 - 8);
        }
        m.method_22909();
        // Shows just the stack's name; Minecraft shows the stack's full tooltip.
        if (cursor.method_7960() && field_2787 != null && !field_2787.method_7677().method_7960())
            ctx.method_51434(field_22793, List.of(field_2787.method_7677().method_7964()), mouseX, mouseY);
    }

    /** drawSlot: the stack and its count, in panel coordinates. */
    protected void method_2385(class_332 ctx, class_1735 slot) {
        class_1799 stack = slot.method_7677();
        ctx.method_51427(stack, slot.field_7873, slot.field_7872);
        ctx.method_51431(field_22793, stack, slot.field_7873, slot.field_7872);
    }

    /** getSlotAt: the slot whose 18x18 cell holds the point, or null. */
    private class_1735 method_2386(double mouseX, double mouseY) {
        double x = mouseX - field_2776, y = mouseY - field_2800;
        for (class_1735 s : field_2797.field_7761) {
            if (x >= s.field_7873 - 1 && x < s.field_7873 + 17 && y >= s.field_7872 - 1 && y < s.field_7872 + 17) return s;
        }
        return null;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) return true;
        // Only left and right clicks act; Minecraft's screen also handles middle-click cloning,
        // double-click collecting and dragging a stack across slots.
        if (button != 0 && button != 1) return false;
        class_1735 slot = method_2386(mouseX, mouseY);
        boolean outside = mouseX < field_2776 || mouseY < field_2800
                || mouseX >= field_2776 + field_2792 || mouseY >= field_2800 + field_2779;
        if (slot == null && !outside) return false;
        method_2383(slot, slot != null ? slot.field_7874 : -999, button,
                slot != null && method_25442() ? class_1713.field_7794 : class_1713.field_7790);
        return true;
    }

    /** onMouseClick: sends the slot click through the interaction manager. */
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) {
        if (slot != null) slotId = slot.field_7874;
        field_22787.field_1761.method_2906(field_2797.field_7763, slotId, button, actionType, field_22787.field_1724);
    }

    /** E (the inventory key) closes as Escape does. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (super.method_25404(keyCode, scanCode, modifiers)) return true;
        // Fixed to key code 69 (E); Minecraft's screen follows the inventory key binding and also
        // takes hotbar number keys and the drop key over a slot.
        if (keyCode != 69) return false;
        method_25419();
        return true;
    }

    /** close: the player closes the menu, then the screen goes. */
    @Override
    public void method_25419() {
        if (field_22787.field_1724 != null) field_22787.field_1724.method_7346();
        super.method_25419();
    }

    @Override
    public boolean method_25421() { return false; }
}
