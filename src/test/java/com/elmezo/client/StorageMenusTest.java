/*
 * Checks the id rules of StorageMenus and its record of the last opened menu. An id is acceptable
 * only with a non-empty namespace other than minecraft. listed matches user patterns after
 * trimming, either exactly or with '*' wildcards that must cover the whole id. isStorageId accepts
 * built-in or listed ids but never a minecraft one. The second test registers two blocks under a
 * test namespace and feeds menus to noteOpened, to see when a chest block id is recorded.
 */
package com.elmezo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1277;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1733;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

/** The classification that /sorted storage reports and /sorted storage add extends. */
class StorageMenusTest {

    @Test
    void idsAreMatchedExactlyOrByWildcardAndMinecraftIdsNeverCount() {
        assertTrue(StorageMenus.acceptable("othermod:crate"));
        // Rejected: a minecraft id, an empty namespace, no namespace at all, and null. Each id
        // serves as its own failure message.
        for (String id : new String[] {"minecraft:chest", ":crate", "crate", null}) assertFalse(StorageMenus.acceptable(id), id);
        assertTrue(StorageMenus.listed("farmersdelight:oak_cabinet", List.of(" farmersdelight:*_cabinet ")));
        // The literal _cabinet must follow the namespace, so a bare cabinet does not match.
        assertFalse(StorageMenus.listed("farmersdelight:cabinet", List.of("farmersdelight:*_cabinet")));
        // The pieces ab and ba need four characters and cannot share the middle a of aba.
        assertFalse(StorageMenus.listed("aba", List.of("ab*ba")));
        assertTrue(StorageMenus.listed("a:x-y-z", List.of("a:*-*-z")));
        // Without a wildcard the whole id must be equal, so a longer id fails.
        assertFalse(StorageMenus.listed("othermod:crates", List.of("othermod:crate")));
        // a menu id counts when built in or listed, never a minecraft one even when listed
        assertTrue(StorageMenus.isStorageId("bagofholding:pouch", List.of()));
        assertTrue(StorageMenus.isStorageId("othermod:crate", List.of("othermod:*")));
        assertFalse(StorageMenus.isStorageId("othermod:crate", List.of()));
        // Listing a minecraft id does not make it count.
        assertFalse(StorageMenus.isStorageId("minecraft:generic_9x3", List.of("minecraft:generic_9x3")));
        assertTrue(StorageMenus.isBuiltInBlock("handcrafted:oak_desk"));
        assertFalse(StorageMenus.isBuiltInBlock("minecraft:chest"));
    }

    @Test
    void lastOpenedChestBlockIsAnotherModsChestBlockOpenedAsAGenericMenu() {
        class_2248 crate = class_2378.method_10230(class_7923.field_41175, class_2960.method_12829("storagetest:crate"), new class_2281());
        class_2248 plain = class_2378.method_10230(class_7923.field_41175, class_2960.method_12829("storagetest:plain"), new class_2248(true, false));
        // An inventory with a null owner is enough to build the menus.
        class_1661 player = new class_1661(null);
        class_1707 chestMenu = class_1707.rows3(1, player, new class_1277(27));
        StorageMenus.noteOpened(chestMenu, crate);
        // The menu's type id is recorded whatever block opened it.
        assertEquals("minecraft:generic_9x3", StorageMenus.lastOpenedId());
        // Recorded because crate is a class_2281 block outside minecraft, opened as a generic 9x3
        // menu. A plain class_2248 block, the built-in class_2246.field_10034 or a class_1733 menu
        // each clear the record.
        assertEquals("storagetest:crate", StorageMenus.lastOpenedChestBlock());
        StorageMenus.noteOpened(chestMenu, plain);
        assertNull(StorageMenus.lastOpenedChestBlock());
        StorageMenus.noteOpened(chestMenu, class_2246.field_10034);
        assertNull(StorageMenus.lastOpenedChestBlock());
        StorageMenus.noteOpened(new class_1733(2, player, new class_1277(27)), crate);
        assertNull(StorageMenus.lastOpenedChestBlock());
    }
}
