package com.elmezo.api;

import com.elmezo.client.StorageMenus;

import java.util.function.IntPredicate;
import java.util.function.LongUnaryOperator;

/**
 * Menu integration: register third-party storage screens with Sorted.
 */
public final class SortedStorage {
    private SortedStorage() {}

    /**
     * Declare a menu type as a storage screen.
     * @param menuTypeId the menu's registry id, e.g. {@code "modid:crate_menu"}
     */
    public static void register(String menuTypeId) {
        // Same as the two-argument overload with a null slot predicate.
        StorageMenus.register(menuTypeId, null);
    }

    /**
     * Declare a menu type as a storage screen, with a predicate telling which slot indices are
     * storage slots.
     */
    public static void register(String menuTypeId, IntPredicate storageSlot) {
        StorageMenus.register(menuTypeId, storageSlot);
    }

    /**
     * Set where Sorted places its buttons for this menu type, relative to the container and the
     * player inventory panels.
     */
    public static void placeButtons(String menuTypeId,
            int containerRight, int containerY,
            int inventoryLeft, int inventoryRight, int inventoryY) {
        // The five offsets go into the Placement in parameter order, so swapping arguments
        // silently moves the buttons.
        StorageMenus.place(menuTypeId,
                new StorageMenus.Placement(containerRight, containerY, inventoryLeft, inventoryRight, inventoryY));
    }

    /**
     * Tell Sorted how to find the other half of a split multi-block container of this block:
     * given one half's packed position, return the other half's.
     */
    public static void registerOtherHalf(String blockId, LongUnaryOperator otherHalf) {
        // Keyed by block id, not menu type. The operator maps one packed long position to the
        // other half's packed position.
        StorageMenus.registerOtherHalf(blockId, otherHalf);
    }

    /** Is this menu type a registered storage screen? */
    public static boolean isStorage(String menuTypeId) {
        return StorageMenus.isStorageId(menuTypeId);
    }
}
