package com.elmezo.cache;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;

/**
 * Records what player observed while interacting with the container.
 */
public final class ContainerSnapshot {
        /** Dimension ID, e.g. "minecraft:overworld". */
        public final String dimension;

        /** Block position. */
        public final int x, y, z;

        /** Container type at that position. */
        public final ContainerType type;

        /** Epoch millis when we last successfully saw this container. */
        public long lastSeen;

        /**
         * The play-clock reading (in {@link PlayClock} milliseconds) at the container's
         * last observation, or -1 if unknown. Tracked separately from {@link #lastSeen}
         * so freshness checks can use either real or play time. */
        public long lastSeenPlay = -1;

        /** Items at that time. */
        public List<ItemEntry> items;

        /**
         * Sort mode this container was last sorted with, or {@code -1} if it hasn't
         * been sorted yet.
         */
        public int lastSortMode = -1;

        /**
         * User-facing name, or null. Carried over from the previous snapshot unless a
         * name was observed this time (see {@link WorldContainerCache#recordContainer}).
         */
        public String name = null;

        /**
         * Only the coordinates of pos are kept, and pos() builds a new object on each call. The
         * item list is stored as given.
         */
        public ContainerSnapshot(String dimension, class_2338 pos, ContainerType type,
                                 long lastSeen, List<ItemEntry> items) {
            this.dimension = dimension;
            this.x = pos.method_10263();
            this.y = pos.method_10264();
            this.z = pos.method_10260();
            this.type = type;
            this.lastSeen = lastSeen;
            this.items = items;
        }

        /**
         * Copies the item list but shares its entries. save() relies on this to hand the writer
         * thread state that later edits to the live snapshot don't touch.
         */
        public ContainerSnapshot copy() {
            ContainerSnapshot c = new ContainerSnapshot(dimension, pos(), type, lastSeen,
                    new ArrayList<>(items));
            c.lastSeenPlay = lastSeenPlay;
            c.lastSortMode = lastSortMode;
            c.name = name;
            return c;
        }

        /**
         * Must match the key strings built in WorldContainerCache.setSortMode and
         * getWorldContainer, for example "minecraft:overworld:10,64,-3".
         */
        public String key() { return dimension + ":" + x + "," + y + "," + z; }

        public class_2338 pos() { return new class_2338(x, y, z); }
    }
