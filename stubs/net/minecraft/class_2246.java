// Stand-in for Minecraft's Blocks (class_2246): the blocks of this game, registered under their ids.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    /** AIR. */
    public static final class_2248 field_10124 = reg("air", new class_2248(false, true));
    /** CHEST. */
    public static final class_2248 field_10034 = reg("chest", new class_2281());

    static {
        // Only the blocks listed here exist, so raw ids differ from Minecraft's Blocks, which
        // registers every block of the game.
        for (String id : ("stone dirt sand cobblestone oak_log oak_planks spruce_log spruce_wood stripped_spruce_log "
                + "stripped_spruce_wood spruce_planks").split(" ")) reg(id, new class_2248(true, false));
        for (String id : ("glass spruce_stairs spruce_slab spruce_fence spruce_fence_gate spruce_door spruce_trapdoor "
                + "spruce_button oak_stairs birch_stairs jungle_stairs acacia_stairs dark_oak_stairs mangrove_stairs "
                + "cherry_stairs bamboo_stairs crimson_stairs warped_stairs bamboo_mosaic_stairs").split(" "))
            reg(id, new class_2248(false, false));
        reg("trapped_chest", new class_2281());
        reg("glass_pane", new class_2248(false, false));
        reg("ender_chest", new class_2336());
        reg("barrel", new class_3708());
        reg("shulker_box", new class_2480(null));
        for (class_1767 c : class_1767.values()) reg(c.method_7792() + "_shulker_box", new class_2480(c));
        reg("oak_wall_sign", new class_2478());
        reg("white_wall_banner", new class_2185());
    }

    private static class_2248 reg(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(id), block);
    }
}
