/*
 * Defines a block whose per-position object holds 27 slots and opens a class_1707 of its own menu
 * type, MENU. register() must run before the block or the menu type is used. It puts both under
 * the one id sortedapi:crate. The example's commands pass that same id both as a menu id and as a
 * block id.
 */
package com.example.sortedapi;

import net.minecraft.class_1269;
import net.minecraft.class_1277;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2378;
import net.minecraft.class_2586;
import net.minecraft.class_2621;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

/** A 27-slot crate that opens a menu of its own type, sortedapi:crate: the kind of storage another mod adds. */
public class Crate extends class_2248 implements class_2343 {
    /**
     * The type's own factory backs each menu it makes with a fresh class_1277(27), not with any
     * crate's slots. Menus opened on a placed crate are built through method_5465 below instead.
     */
    public static final class_3917<class_1707> MENU = new class_3917<>((syncId, inv) -> new class_1707(Crate.MENU, syncId, inv, new class_1277(27), 3));

    public Crate() {
        super(true, false);
    }

    /** Registers the block and its menu type as sortedapi:crate. */
    static void register() {
        class_2960 id = class_2960.method_60655("sortedapi", "crate");
        class_2378.method_10230(class_7923.field_41187, id, MENU);
        class_2378.method_10230(class_7923.field_41175, id, new Crate());
    }

    @Override public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2621(pos, state, 27, "block.sortedapi.crate") {
            @Override protected class_1703 method_5465(int syncId, class_1661 inv) {
                return new class_1707(MENU, syncId, inv, this, 3);
            }
        };
    }

    @Override public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_3222 player, class_3965 hit) {
        return openMenu(state, world, pos, player);
    }
}
