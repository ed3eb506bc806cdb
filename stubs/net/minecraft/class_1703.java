// Stand-in for Minecraft's ScreenHandler (class_1703): a menu, its slots, the cursor stack, and slot clicks
// applied by the game's rules (pick up / put / swap, shift-click moves, hotbar swaps, throws).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies slot clicks to the slots and the cursor within one process. Unlike Minecraft's handler,
 * syncState does nothing and updateSlotStacks ignores the revision. Pickup never calls the items'
 * own click hooks, so a bundle never takes items in or lets them out on click. A double-click
 * gather never asks the menu whether it may gather from a slot.
 */
public abstract class class_1703 {
    /** slots. */
    public final List<class_1735> field_7761 = new ArrayList<>();
    /** syncId. */
    public final int field_7763;
    private final class_3917<?> type;
    private class_1799 cursor = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    /** addSlot(slot). */
    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /** Adds the player's main inventory (27) and hotbar (9) with its top left at (x, y). */
    protected void addPlayerSlots(class_1661 inv, int x, int y) {
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) method_7621(new class_1735(inv, 9 + r * 9 + c, x + c * 18, y + r * 18));
        for (int c = 0; c < 9; c++) method_7621(new class_1735(inv, c, x + c * 18, y + 58));
    }

    /** getType(); a menu without one (the player's own) throws. */
    public class_3917<?> method_17358() {
        if (type == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return type;
    }

    /** getSlot(index). */
    public class_1735 method_7611(int index) { return field_7761.get(index); }

    /** getCursorStack(). */
    public class_1799 method_34255() { return cursor; }

    /** setCursorStack(stack). */
    public void method_34254(class_1799 stack) { cursor = stack == null || stack.method_7960() ? class_1799.field_8037 : stack; }

    /** updateSlotStacks(revision, stacks, cursor): a remote server's content packet fills the client's copy. */
    public void method_7649(int revision, List<class_1799> stacks, class_1799 cursor) {
        for (int i = 0; i < stacks.size() && i < field_7761.size(); i++) field_7761.get(i).method_53512(stacks.get(i));
        method_34254(cursor);
    }

    /** syncState(): client and server share this menu in-process, so there is no copy to bring up to date. */
    public void method_34252() {}

    /** canUse(player). */
    public abstract boolean method_7597(class_1657 player);

    /** quickMove(player, slot): shift-click; returns a copy of what was in the slot, or empty when nothing moved. */
    public abstract class_1799 method_7601(class_1657 player, int slot);

    /** onClosed(player): the cursor stack goes back to the player. */
    public void method_7595(class_1657 player) {
        if (!cursor.method_7960()) player.method_31548().offerOrDrop(cursor);
        cursor = class_1799.field_8037;
    }

    /** Quick-move helper: the stack from slot {@code index} into slots [start, end). */
    protected class_1799 moveOut(int index, int start, int end, boolean fromLast) {
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 stack = slot.method_7677(), copy = stack.method_7972();
        if (!method_7616(stack, start, end, fromLast)) return class_1799.field_8037;
        if (stack.method_7960()) slot.method_53512(class_1799.field_8037);
        else slot.method_7668();
        return copy;
    }

    /** insertItem(stack, start, end, fromLast): fills matching stacks first, then empty slots. */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int k = 0; k < end - start && !stack.method_7960(); k++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - k : start + k);
                class_1799 in = slot.method_7677();
                if (pass == 0 ? in.method_7960() || !class_1799.method_31577(in, stack) : !in.method_7960()) continue;
                if (!slot.method_7680(stack)) continue;
                int before = stack.method_7947();
                slot.method_32756(stack, before);
                moved |= stack.method_7947() != before;
            }
        }
        return moved;
    }

    /** onSlotClick(slot, button, action, player). Slot -999 is outside the panel. */
    public void method_7593(int slotId, int button, class_1713 action, class_1657 player) {
        class_1735 slot = slotId >= 0 && slotId < field_7761.size() ? field_7761.get(slotId) : null;
        switch (action) {
            case field_7790 -> {
                if (button != 0 && button != 1) return;
                if (slotId == -999) {
                    if (!cursor.method_7960()) player.drop(button == 0 ? cursor : class_1263.take(cursor, 1));
                    if (button == 0 || cursor.method_7960()) cursor = class_1799.field_8037;
                } else if (slot != null) pickup(slot, button, player);
            }
            case field_7794 -> {
                if (slot == null || (button != 0 && button != 1) || !slot.method_7674(player)) return;
                class_1799 moved = method_7601(player, slotId);
                while (!moved.method_7960() && slot.method_7677().method_7909() == moved.method_7909()
                        && !slot.method_7677().method_7960()) moved = method_7601(player, slotId);
            }
            case field_7791 -> { if (slot != null) swap(slot, button, player); }
            case field_7796 -> {
                if (slot != null && player.method_7337() && cursor.method_7960() && slot.method_7681()) {
                    cursor = slot.method_7677().method_7972();
                    cursor.method_7939(cursor.method_7914());
                }
            }
            case field_7795 -> {
                if (slot == null || !cursor.method_7960() || !slot.method_7681()) return;
                class_1799 thrown = slot.takeRange(button == 0 ? 1 : slot.method_7677().method_7947(), Integer.MAX_VALUE, player);
                if (!thrown.method_7960()) player.drop(thrown);
            }
            case field_7793 -> { if (slot != null) gather(slot, button, player); }
            default -> { } // dragging (quick craft) is not modelled
        }
    }

    private void pickup(class_1735 slot, int button, class_1657 player) {
        class_1799 in = slot.method_7677();
        if (in.method_7960()) {
            if (!cursor.method_7960()) cursor = slot.method_32756(cursor, button == 0 ? cursor.method_7947() : 1);
        } else if (slot.method_7674(player)) {
            if (cursor.method_7960()) {
                cursor = slot.takeRange(button == 0 ? in.method_7947() : (in.method_7947() + 1) / 2, Integer.MAX_VALUE, player);
            } else if (slot.method_7680(cursor)) {
                if (class_1799.method_31577(in, cursor)) {
                    cursor = slot.method_32756(cursor, button == 0 ? cursor.method_7947() : 1);
                } else if (cursor.method_7947() <= slot.method_7676(cursor)) {
                    slot.method_53512(cursor);
                    cursor = in;
                }
            } else if (class_1799.method_31577(in, cursor)) {
                class_1799 got = slot.takeRange(in.method_7947(), cursor.method_7914() - cursor.method_7947(), player);
                cursor.method_7933(got.method_7947());
            }
        }
        slot.method_7668();
    }

    private void swap(class_1735 slot, int button, class_1657 player) {
        class_1661 inv = player.method_31548();
        if ((button < 0 || button > 8) && button != 40) return;
        class_1799 held = inv.method_5438(button), in = slot.method_7677();
        if (held.method_7960() && in.method_7960()) return;
        if (held.method_7960()) {
            if (!slot.method_7674(player)) return;
            inv.method_5447(button, in);
            slot.method_53512(class_1799.field_8037);
        } else if (in.method_7960()) {
            if (!slot.method_7680(held)) return;
            int max = slot.method_7676(held);
            if (held.method_7947() > max) slot.method_53512(class_1263.take(held, max));
            else {
                inv.method_5447(button, class_1799.field_8037);
                slot.method_53512(held);
            }
        } else if (slot.method_7674(player) && slot.method_7680(held)) {
            int max = slot.method_7676(held);
            if (held.method_7947() > max) {
                slot.method_53512(class_1263.take(held, max));
                inv.offerOrDrop(in);
            } else {
                inv.method_5447(button, in);
                slot.method_53512(held);
            }
        }
    }

    /** Double click: gathers stacks of the cursor's item into the cursor, partial stacks first. */
    private void gather(class_1735 clicked, int button, class_1657 player) {
        if (cursor.method_7960() || (clicked.method_7681() && clicked.method_7674(player))) return;
        int n = field_7761.size();
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < n && cursor.method_7947() < cursor.method_7914(); k++) {
                class_1735 s = field_7761.get(button == 0 ? k : n - 1 - k);
                class_1799 in = s.method_7677();
                if (in.method_7960() || !class_1799.method_31577(in, cursor) || !s.method_7674(player)) continue;
                if (pass == 0 && in.method_7947() == in.method_7914()) continue;
                class_1799 got = s.takeRange(in.method_7947(), cursor.method_7914() - cursor.method_7947(), player);
                cursor.method_7933(got.method_7947());
            }
        }
    }
}
