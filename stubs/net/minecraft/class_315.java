// Stand-in for Minecraft's GameOptions (class_315): the options the mod and the client read.
package net.minecraft;

public class class_315 {
    /** inventoryKey (E). */
    public final class_304 field_1822 = new class_304("key.inventory", 69, "key.categories.inventory");
    private final class_7172<Integer> viewDistance = new class_7172<>(12);

    /** getViewDistance, in chunks. */
    public class_7172<Integer> method_42503() { return viewDistance; }
}
