// Stand-in for Minecraft's ShulkerBoxBlock (class_2480): a 27-slot box (plain or dyed) facing the side it
// was placed against; its item keeps the contents.
package net.minecraft;

import java.util.List;

public class class_2480 extends class_2248 implements class_2343 {
    /** FACING. */
    public static final class_2769<class_2350> field_11496 = new class_2769<>("facing", class_2350.class, List.of(class_2350.field_11036,
            class_2350.field_11033, class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034));
    private final class_1767 color;

    public class_2480(class_1767 color) {
        super(false, false, field_11496);
        this.color = color;
    }

    /** getColor(): null for the plain box. */
    public class_1767 method_10528() { return color; }

    @Override public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2621(pos, state, 27, "container.shulkerBox") {
            @Override protected class_1703 method_5465(int syncId, class_1661 inv) { return new class_1733(syncId, inv, this); }

            @Override public boolean method_5437(int slot, class_1799 stack) {
                return !(stack.method_7909() instanceof class_1747 b && b.method_7711() instanceof class_2480);
            }
        };
    }

    @Override public class_2680 placementState(class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return method_9564().method_11657(field_11496, hit.method_17780());
    }

    /**
     * Opens the menu at once, unlike Minecraft, which first checks that the space the lid swings
     * into is free.
     */
    @Override public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_3222 player, class_3965 hit) {
        return openMenu(state, world, pos, player);
    }
}
