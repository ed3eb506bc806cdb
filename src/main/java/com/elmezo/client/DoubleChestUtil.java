package com.elmezo.client;

import com.elmezo.cache.ContainerSnapshot;
import com.elmezo.cache.ItemEntry;
import com.elmezo.cache.WorldContainerCache;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2745;

/** Finds double-chest halves and combines their contents. */
public final class DoubleChestUtil {

    private DoubleChestUtil() {}

    /** Other half of a double chest, or null if single chest. */
    public static class_2338 partner(class_1937 world, class_2338 pos) {
        if (world == null || pos == null) return null;
        class_2680 state = world.method_8320(pos);
        // Blocks that are not class_2281 are delegated to StorageMenus.otherHalf.
        if (!(state.method_26204() instanceof class_2281)) return StorageMenus.otherHalf(world, pos);
        class_2745 type = state.method_11654(class_2281.field_10770);
        if (type == class_2745.field_12569) return null;
        return pos.method_10093(class_2281.method_9758(state));
    }

    /** True only on the half with the higher packed position. */
    public static boolean isSecondaryHalf(class_1937 world, class_2338 pos) {
        class_2338 p = partner(world, pos);
        // Packed positions are distinct longs, so exactly one half of a pair returns true.
        return p != null && pos.method_10063() > p.method_10063();
    }

    /** Whole container items for display: both halves merged in singleplayer, otherwise the more recently seen half. */
    public static List<ItemEntry> wholeItems(class_1937 world, WorldContainerCache cache,
                                              ContainerSnapshot snap, boolean singleplayer) {
        // Null items are treated as an empty list.
        List<ItemEntry> own = snap.items != null ? snap.items : List.of();
        if (cache == null) return own;
        class_2338 partner = partner(world, snap.pos());
        if (partner == null) return own;
        ContainerSnapshot ps = cache.getWorldContainer(snap.dimension, partner);
        if (ps == null || ps.items == null) return own;
        if (singleplayer) {
            // The halves are concatenated as-is, so the same item can appear as two entries.
            List<ItemEntry> merged = new ArrayList<>(own);
            merged.addAll(ps.items);
            return merged;
        }
        // Multiplayer: use whichever half was seen more recently.
        return ps.lastSeen > snap.lastSeen ? ps.items : own;
    }
}
