// Stand-in for Minecraft's Items (class_1802): the items the mod names (and a few item kinds its sorter
// tells apart), registered in the item registry; every registered block also gets its block item.
package net.minecraft;

import java.util.*;

/**
 * Registers a small set of items under their Minecraft ids. It lists them in eight creative tabs
 * in registration order, where Minecraft orders each tab by hand and has more tabs. Unlike
 * Minecraft, every registered block whose path lacks "wall_" and has no item yet gets a block item
 * listed in functional_blocks, so blocks with no item in the game, such as fire or potted plants,
 * get one here. Each tab's name key is "itemGroup." plus the tab id rather than Minecraft's own
 * keys.
 */
public final class class_1802 {
    private class_1802() {}

    /** The creative tabs in their order, each with its items in registration order. */
    private static final Map<String, List<class_1792>> TABS = new LinkedHashMap<>();

    static {
        for (String tab : "building_blocks natural_blocks functional_blocks redstone_blocks tools_and_utilities combat food_and_drinks ingredients".split(" "))
            TABS.put(tab, new ArrayList<>());
    }

    public static final class_1792 field_8162 = reg("air", null, new class_1792(64));
    public static final class_1792 field_8620 = reg("iron_ingot", "ingredients", item());
    public static final class_1792 field_8695 = reg("gold_ingot", "ingredients", item());
    public static final class_1792 field_8477 = reg("diamond", "ingredients", item());
    public static final class_1792 field_8725 = reg("redstone", "redstone_blocks", item());
    public static final class_1792 field_8861 = reg("wheat", "ingredients", item());
    public static final class_1792 field_8606 = reg("bone", "ingredients", item());
    public static final class_1792 field_8276 = reg("string", "ingredients", item());
    public static final class_1792 field_8054 = reg("gunpowder", "ingredients", item());
    public static final class_1792 field_8145 = reg("flint", "ingredients", item());
    public static final class_1792 field_8745 = reg("leather", "ingredients", item());
    public static final class_1792 field_8407 = reg("paper", "ingredients", item());
    public static final class_1792 field_8843 = reg("stick", "ingredients", item());
    public static final class_1792 field_8107 = reg("arrow", "combat", item());
    public static final class_1792 field_8279 = reg("apple", "food_and_drinks", item().withComponent(class_9334.field_50075, new class_4174(4, 2.4F)));
    public static final class_1792 field_8831 = reg("dirt", "natural_blocks", block());
    public static final class_1792 field_8858 = reg("sand", "natural_blocks", block());
    public static final class_1792 field_20412 = reg("cobblestone", "building_blocks", block());
    public static final class_1792 field_8583 = reg("oak_log", "building_blocks", block());
    public static final class_1792 field_8118 = reg("oak_planks", "building_blocks", block());
    public static final class_1792 field_8106 = reg("chest", "functional_blocks", block());
    // spruce in its other shapes
    public static final class_1792 field_8684 = reg("spruce_log", "building_blocks", block());
    public static final class_1792 field_8189 = reg("spruce_wood", "building_blocks", block());
    public static final class_1792 field_8624 = reg("stripped_spruce_log", "building_blocks", block());
    public static final class_1792 field_17536 = reg("stripped_spruce_wood", "building_blocks", block());
    public static final class_1792 field_8113 = reg("spruce_planks", "building_blocks", block());
    public static final class_1792 field_8122 = reg("spruce_stairs", "building_blocks", block());
    public static final class_1792 field_8701 = reg("spruce_slab", "building_blocks", block());
    public static final class_1792 field_8165 = reg("spruce_fence", "building_blocks", block());
    public static final class_1792 field_8495 = reg("spruce_fence_gate", "building_blocks", block());
    public static final class_1792 field_8048 = reg("spruce_door", "building_blocks", block());
    public static final class_1792 field_8707 = reg("spruce_trapdoor", "building_blocks", block());
    public static final class_1792 field_8210 = reg("spruce_button", "building_blocks", block());
    // stairs of the other woods
    public static final class_1792 field_8212 = reg("oak_stairs", "building_blocks", block());
    public static final class_1792 field_8130 = reg("birch_stairs", "building_blocks", block());
    public static final class_1792 field_8311 = reg("jungle_stairs", "building_blocks", block());
    public static final class_1792 field_8445 = reg("acacia_stairs", "building_blocks", block());
    public static final class_1792 field_8658 = reg("dark_oak_stairs", "building_blocks", block());
    public static final class_1792 field_8191 = reg("mangrove_stairs", "building_blocks", block());
    public static final class_1792 field_8125 = reg("cherry_stairs", "building_blocks", block());
    public static final class_1792 field_8646 = reg("bamboo_stairs", "building_blocks", block());
    public static final class_1792 field_8517 = reg("crimson_stairs", "building_blocks", block());
    public static final class_1792 field_8320 = reg("warped_stairs", "building_blocks", block());
    public static final class_1792 field_8170 = reg("bamboo_mosaic_stairs", "building_blocks", block());

    static {
        reg("bow", "combat", new class_1811(1));
        reg("shield", "combat", new class_1819(1));
        reg("trident", "combat", new class_1835(1));
        reg("mace", "combat", new class_9362(1));
        reg("bundle", "tools_and_utilities", new class_5537(1));
        reg("elytra", "tools_and_utilities", new class_1792(1));
        // Block items for the blocks registered before and after this point.
        for (class_2248 b : class_7923.field_41175) blockItem(class_7923.field_41175.method_10221(b), b);
        class_7923.field_41175.onRegister(class_1802::blockItem);
        for (String tab : TABS.keySet())
            class_2378.method_10230(class_7923.field_44687, class_2960.method_60656(tab),
                    new class_1761(class_2561.method_43471("itemGroup." + tab), () -> List.copyOf(TABS.get(tab))));
    }

    private static class_1792 item() { return new class_1792(64); }

    private static class_1792 block() { return new class_1747(64); }

    /** Registers the item under minecraft:path (or keeps the one already there) and lists it in a tab. */
    private static class_1792 reg(String path, String tab, class_1792 item) {
        return reg(class_2960.method_60656(path), tab, item);
    }

    private static class_1792 reg(class_2960 id, String tab, class_1792 item) {
        class_1792 it = class_7923.field_41178.method_17966(id).orElseGet(() -> class_2378.method_10230(class_7923.field_41178, id, item));
        if (tab != null) TABS.computeIfAbsent(tab, t -> new ArrayList<>()).add(it);
        return it;
    }

    private static void blockItem(class_2960 id, class_2248 block) {
        // Blocks hung on a wall (wall signs, wall banners, wall torches) have no item of their own.
        if (!class_7923.field_41178.method_10250(id) && !id.method_12832().contains("wall_"))
            reg(id, "functional_blocks", new class_1747(block instanceof class_2480 ? 1 : 64));
    }
}
