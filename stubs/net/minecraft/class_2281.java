// Stand-in for Minecraft's ChestBlock (class_2281): a chest facing a horizontal direction, alone or joined
// with a neighbour into a double chest; it cannot open under a solid block.
package net.minecraft;

import java.util.List;

public class class_2281 extends class_2248 implements class_2343 {
    public static final class_2769<class_2350> FACING = new class_2769<>("facing", class_2350.class,
            List.of(class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034));
    /** CHEST_TYPE. */
    public static final class_2769<class_2745> field_10770 = new class_2769<>("type", class_2745.class, List.of(class_2745.values()));

    public class_2281() { super(false, false, FACING, field_10770); }

    @Override public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2621(pos, state, 27, "container.chest") {
            @Override protected class_1703 method_5465(int syncId, class_1661 inv) { return class_1707.rows3(syncId, inv, this); }
        };
    }

    /** getFacing(state): the direction from this half to the other half of a double chest. */
    public static class_2350 method_9758(class_2680 state) {
        class_2350 f = state.method_11654(FACING);
        return state.method_11654(field_10770) == class_2745.field_12574 ? clockwise(f) : counterClockwise(f);
    }

    private static boolean blocked(class_1937 world, class_2338 pos) {
        // Only a solid block above blocks the chest here; Minecraft's ChestBlock also counts a cat
        // sitting on it.
        class_2338 up = pos.method_10084();
        return world.method_8320(up).method_26212(world, up);
    }

    /** getInventory(block, state, world, pos, ignoreBlocked): this chest's slots, or both halves' (the right
     *  half first) for a double chest; null when blocked and not ignoring that. */
    public static class_1263 method_17458(class_2281 block, class_2680 state, class_1937 world, class_2338 pos, boolean ignoreBlocked) {
        if (!(world.method_8321(pos) instanceof class_2624 a) || (!ignoreBlocked && blocked(world, pos))) return null;
        if (state.method_11654(field_10770) == class_2745.field_12569) return a;
        class_2338 other = pos.method_10093(method_9758(state));
        class_2680 os = world.method_8320(other);
        if (os.method_26204() != block || os.method_11654(field_10770) == class_2745.field_12569
                || !(world.method_8321(other) instanceof class_2624 b)) return a;
        if (!ignoreBlocked && blocked(world, other)) return null;
        return state.method_11654(field_10770) == class_2745.field_12571 ? new class_1258(a, b) : new class_1258(b, a);
    }

    @Override public class_3908 screenFactory(class_2680 state, class_1937 world, class_2338 pos) {
        class_1263 inv = method_17458(this, state, world, pos, false);
        if (!(inv instanceof class_1258 both)) return inv instanceof class_3908 f ? f : null;
        class_2338 other = pos.method_10093(method_9758(state));
        class_2624 right = (class_2624) world.method_8321(state.method_11654(field_10770) == class_2745.field_12571 ? pos : other);
        class_2624 left = (class_2624) world.method_8321(state.method_11654(field_10770) == class_2745.field_12571 ? other : pos);
        return new class_3908() {
            @Override public class_2561 method_5476() {
                return right.method_5797() != null ? right.method_5797()
                        : left.method_5797() != null ? left.method_5797() : class_2561.method_43471("container.chestDouble");
            }

            @Override public class_1703 createMenu(int syncId, class_1661 inv2, class_1657 player) {
                return class_1707.rows6(syncId, inv2, both);
            }
        };
    }

    @Override public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_3222 player, class_3965 hit) {
        // Opens the menu only; Minecraft also increments the open-chest stat and angers guarding
        // piglins.
        return openMenu(state, world, pos, player);
    }

    /** Faces the player; joins a lone chest beside it facing the same way, unless the player sneaks. */
    @Override public class_2680 placementState(class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        class_2350 facing = player.method_5735().method_10153();
        class_2745 type = class_2745.field_12569;
        // A sneaking player always gets a lone chest here; Minecraft joins the chest whose side
        // was clicked.
        if (!player.method_5715()) {
            if (loneChestFacing(world, pos.method_10093(clockwise(facing)), facing)) type = class_2745.field_12574;
            else if (loneChestFacing(world, pos.method_10093(counterClockwise(facing)), facing)) type = class_2745.field_12571;
        }
        class_2680 state = method_9564().method_11657(FACING, facing).method_11657(field_10770, type);
        if (type != class_2745.field_12569) {
            class_2338 other = pos.method_10093(method_9758(state));
            class_2745 otherType = type == class_2745.field_12574 ? class_2745.field_12571 : class_2745.field_12574;
            // The other half is rewritten here during placement; Minecraft changes it through the
            // neighbour's state update instead.
            world.method_8501(other, world.method_8320(other).method_11657(field_10770, otherType));
        }
        return state;
    }

    private boolean loneChestFacing(class_1937 world, class_2338 pos, class_2350 facing) {
        class_2680 s = world.method_8320(pos);
        return s.method_26204() == this && s.method_11654(field_10770) == class_2745.field_12569 && s.method_11654(FACING) == facing;
    }

    /** A broken half leaves the other half a lone chest. */
    @Override public void onReplaced(class_2680 state, class_1937 world, class_2338 pos) {
        if (state.method_11654(field_10770) == class_2745.field_12569) return;
        class_2338 other = pos.method_10093(method_9758(state));
        class_2680 os = world.method_8320(other);
        if (os.method_26204() == this && os.method_11654(field_10770) != class_2745.field_12569 && other.method_10093(method_9758(os)).equals(pos))
            world.method_8501(other, os.method_11657(field_10770, class_2745.field_12569));
    }
}
