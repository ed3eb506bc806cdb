package com.elmezo.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Captured player inventory plus any nested shulker box contents, keyed by slot index
 * of the shulker in the outer inventory.
 */
public final class PlayerInventorySnapshot {
    /**
     * The constructor stores the lists and map as given.
     */
    public final List<ItemEntry> items;
    public final Map<Integer, List<ItemEntry>> shulkers;
    public long lastSeen;

    public PlayerInventorySnapshot(List<ItemEntry> items, Map<Integer, List<ItemEntry>> shulkers, long lastSeen) {
        this.items = items;
        this.shulkers = shulkers;
        this.lastSeen = lastSeen;
    }

    /**
     * New outer list, new map, and a new list per shulker in the same slot order. The item entries
     * themselves are shared.
     */
    public PlayerInventorySnapshot copy() {
        Map<Integer, List<ItemEntry>> shulkersCopy = new LinkedHashMap<>();
        shulkers.forEach((slot, content) -> shulkersCopy.put(slot, new ArrayList<>(content)));
        return new PlayerInventorySnapshot(new ArrayList<>(items), shulkersCopy, lastSeen);
    }
}
