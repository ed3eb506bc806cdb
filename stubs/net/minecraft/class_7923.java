// Stand-in for Minecraft's Registries (class_7923): the registries the mod reads, filled by the
// stand-in items, blocks and menu types when first touched.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    /** BLOCK, defaulting to minecraft:air. */
    public static final class_2378<class_2248> field_41175 = new class_2378<>("block", class_2960.method_60656("air"));
    /** ITEM, defaulting to minecraft:air. */
    public static final class_2378<class_1792> field_41178 = new class_2378<>("item", class_2960.method_60656("air"));
    /** SCREEN_HANDLER (menu types). */
    public static final class_2378<class_3917<?>> field_41187 = new class_2378<>("menu", null);
    /** ITEM_GROUP (creative tabs). */
    public static final class_2378<class_1761> field_44687 = new class_2378<>("creative_mode_tab", null);

    static {
        // The game's bootstrap: the block and item lists register themselves on first use.
        for (String c : new String[]{"net.minecraft.class_2246", "net.minecraft.class_1802"}) {
            try {
                Class.forName(c, true, class_7923.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // that list is not part of this build
            }
        }
    }
}
