// Stand-in for Minecraft's BarrelBlock (class_3708): a 27-slot container facing any way; it shows itself
// open (the OPEN property) while someone has it open.
package net.minecraft;

import java.util.List;

public class class_3708 extends class_2248 implements class_2343 {
    public static final class_2769<class_2350> FACING = new class_2769<>("facing", class_2350.class, List.of(class_2350.field_11043,
            class_2350.field_11034, class_2350.field_11035, class_2350.field_11039, class_2350.field_11036, class_2350.field_11033));
    /** OPEN. */
    public static final class_2769<Boolean> field_18006 = new class_2769<>("open", Boolean.class, List.of(false, true));

    public class_3708() { super(true, false, FACING, field_18006); }

    @Override public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2621(pos, state, 27, "container.barrel") {
            @Override protected class_1703 method_5465(int syncId, class_1661 inv) { return class_1707.rows3(syncId, inv, this); }

            // Only the OPEN property changes here; Minecraft's barrel also plays its open and
            // close sounds as the viewer count rises from or falls to zero.
            @Override protected void viewersChanged(int count) {
                class_2680 s = world == null ? null : world.method_8320(method_11016());
                if (s != null && s.method_26204() instanceof class_3708 && s.method_11654(field_18006) != count > 0)
                    world.method_8501(method_11016(), s.method_11657(field_18006, count > 0));
            }
        };
    }

    /** Faces away from where the player looks. */
    @Override public class_2680 placementState(class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return method_9564().method_11657(FACING, player.lookDirection().method_10153());
    }

    @Override public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_3222 player, class_3965 hit) {
        return openMenu(state, world, pos, player);
    }
}
