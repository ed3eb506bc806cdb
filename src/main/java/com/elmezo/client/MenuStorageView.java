/*
 * Presents only a menu's storage slots as an indexed inventory, where index i is the i-th storage
 * slot in the menu's slot order, not the menu's own slot number. The slot list is built once in
 * the constructor, so slots the menu gains later are not seen. Reads, splits and writes act
 * directly on those slot objects.
 */
package com.elmezo.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

/** An inventory view of just the storage slots of a menu, as chosen by
 *  {@link StorageMenus#isStorageSlot}. Operations on it never touch the player's
 *  inventory slots of the same menu. */
final class MenuStorageView implements class_1263 {

    private final class_1703 menu;
    private final List<class_1735> slots = new ArrayList<>();

    MenuStorageView(class_1703 menu) {
        this.menu = menu;
        for (int i = 0; i < menu.field_7761.size(); i++) {
            if (StorageMenus.isStorageSlot(menu, i)) slots.add(menu.field_7761.get(i));
        }
    }

    /** Closes the underlying menu for the player. */
    void close(class_1657 player) {
        menu.method_7595(player);
    }

    @Override public int method_5439() {
        return slots.size();
    }

    /**
     * A view with no storage slots counts as empty.
     */
    @Override public boolean method_5442() {
        for (class_1735 s : slots) if (!s.method_7677().method_7960()) return false;
        return true;
    }

    /**
     * An index outside 0 to size minus one throws from the list lookup.
     */
    @Override public class_1799 method_5438(int i) {
        return slots.get(i).method_7677();
    }

    @Override public class_1799 method_5434(int i, int count) {
        return slots.get(i).method_7671(count);
    }

    @Override public class_1799 method_5441(int i) {
        // The stack is read before the slot is cleared so it can still be returned.
        class_1799 s = slots.get(i).method_7677();
        slots.get(i).method_53512(class_1799.field_8037);
        return s;
    }

    @Override public void method_5447(int i, class_1799 stack) {
        slots.get(i).method_53512(stack);
    }

    @Override public boolean method_5437(int i, class_1799 stack) {
        return slots.get(i).method_7680(stack);
    }

    @Override public void method_5431() {
        for (class_1735 s : slots) s.method_7668(); // Slot#markDirty counterpart
    }

    @Override public boolean method_5443(class_1657 player) {
        return true;
    }

    @Override public void method_5448() {
        for (class_1735 s : slots) s.method_53512(class_1799.field_8037);
    }
}
