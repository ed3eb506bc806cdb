package com.elmezo.api;

import com.elmezo.cache.ContainerType;

import java.util.List;

import net.minecraft.class_2338;

/**
 * The result of a Sorted search / find: the item, its total across the caches in scope, and the
 * cached containers holding it (highest count first).
 *
 * @param itemId         the registry id, e.g. {@code minecraft:diamond}
 * @param displayName    the item's display name as last cached
 * @param totalCount     stack counts summed across {@link #locations()}
 * @param locations      where it was seen, highest count first
 */
public record SortedFind(String itemId, String displayName, int totalCount, List<SortedFind.SortedLocation> locations) {

    public SortedFind {
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list don't
        // reach this record. It throws on a null list or a null element.
        locations = List.copyOf(locations);
    }

    /** The containers holding this item, highest count first. */
    public List<class_2338> positions() {
        // Keeps the order of locations(), so positions line up index for index with them.
        return locations.stream().map(SortedLocation::pos).toList();
    }

    /**
     * One cached container holding the item.
     *
     * @param dimension      world id of the container
     * @param pos            block position of the container
     * @param type           what kind of container this is
     * @param containerName  the container's name as cached
     * @param count          stack counts of the item in this container
     * @param lastSeen       when the cache last saw this container
     */
    public record SortedLocation(String dimension, class_2338 pos, ContainerType type,
                                 String containerName, int count, long lastSeen) {}
}
