// Stand-in for another mod installed beside this one (a storage mod, "cabinets"): a cabinet block whose
// chest-like block entity opens a 3-row generic menu, and a crate that opens the mod's own menu type.
package com.example.cabinets;

import net.fabricmc.api.ModInitializer;
import net.minecraft.*;

public class Cabinets implements ModInitializer {
    /** What the mod's fabric.mod.json says. */
    public static final String FABRIC_MOD_JSON = "{\"id\": \"cabinets\", \"entrypoints\": {\"main\": [\"com.example.cabinets.Cabinets\"]}}";

    static class_3917<Crate> CRATE;

    @Override public void onInitialize() {
        CRATE = class_2378.method_10230(class_7923.field_41187, id("crate"), new class_3917<>((syncId, inv) -> new Crate(syncId, inv, new class_1277(18))));
        class_2378.method_10230(class_7923.field_41175, id("cabinet"), new Box(27, "cabinet"));
        class_2378.method_10230(class_7923.field_41175, id("crate"), new Box(18, "crate"));
    }

    private static class_2960 id(String path) { return class_2960.method_60655("cabinets", path); }

    /** A storage block; its entity holds the slots and opens a generic 3-row menu, or the crate's own. */
    static class Box extends class_2248 implements class_2343 {
        private final int size;
        private final String name;

        Box(int size, String name) {
            super(true, false);
            this.size = size;
            this.name = name;
        }

        @Override public class_2586 method_10123(class_2338 pos, class_2680 state) {
            return new class_2621(pos, state, size, "container.cabinets." + name) {
                @Override protected class_1703 method_5465(int syncId, class_1661 inv) {
                    return size == 18 ? new Crate(syncId, inv, this) : class_1707.rows3(syncId, inv, this);
                }
            };
        }

        @Override public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_3222 player, class_3965 hit) {
            return openMenu(state, world, pos, player);
        }
    }

    /** The crate's menu: two rows of 9 over the player's inventory. */
    public static class Crate extends class_1703 {
        private final class_1263 inventory;

        Crate(int syncId, class_1661 playerInventory, class_1263 inventory) {
            super(CRATE, syncId);
            this.inventory = inventory;
            inventory.method_5435(playerInventory.field_7546);
            for (int i = 0; i < 18; i++) method_7621(new class_1735(inventory, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
            addPlayerSlots(playerInventory, 8, 66);
        }

        @Override public boolean method_7597(class_1657 player) { return inventory.method_5443(player); }

        @Override public class_1799 method_7601(class_1657 player, int slot) {
            return slot < 18 ? moveOut(slot, 18, field_7761.size(), true) : moveOut(slot, 0, 18, false);
        }

        @Override public void method_7595(class_1657 player) {
            super.method_7595(player);
            inventory.method_5432(player);
        }
    }
}
