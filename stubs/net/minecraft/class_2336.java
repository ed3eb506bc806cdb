// Stand-in for Minecraft's EnderChestBlock (class_2336): opens the using player's own ender chest
// inventory (3 rows), unless a solid block is on top.
package net.minecraft;

public class class_2336 extends class_2248 implements class_2343 {
    public static final class_2769<class_2350> FACING = class_2281.FACING;

    public class_2336() { super(false, false, FACING); }

    @Override public class_2586 method_10123(class_2338 pos, class_2680 state) { return new class_2586(pos, state); }

    @Override public class_2680 placementState(class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return method_9564().method_11657(FACING, player.method_5735().method_10153());
    }

    @Override public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_3222 player, class_3965 hit) {
        class_2338 up = pos.method_10084();
        if (world.method_8320(up).method_26212(world, up)) return class_1269.field_5812;
        // Minecraft also binds the player's ender inventory to this block entity and counts a
        // stat; this stub does neither.
        player.method_17355(new class_3908() {
            @Override public class_2561 method_5476() { return class_2561.method_43471("container.enderchest"); }

            @Override public class_1703 createMenu(int syncId, class_1661 inv, class_1657 p) {
                return class_1707.rows3(syncId, inv, p.method_7274());
            }
        });
        return class_1269.field_5812;
    }
}
