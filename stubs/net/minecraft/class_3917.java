// Stand-in for Minecraft's ScreenHandlerType (class_3917): a registered kind of menu, and the factory a
// remote server's client makes its own (empty) copy of such a menu with.
package net.minecraft;

import java.util.function.BiFunction;

public final class class_3917<T extends class_1703> {
    public static final class_3917<class_1707> GENERIC_9X3 = register("generic_9x3", (id, inv) -> class_1707.rows3(id, inv, new class_1277(27)));
    public static final class_3917<class_1707> GENERIC_9X6 = register("generic_9x6", (id, inv) -> class_1707.rows6(id, inv, new class_1277(54)));
    public static final class_3917<class_1733> SHULKER_BOX = register("shulker_box", (id, inv) -> new class_1733(id, inv, new class_1277(27)));
    private final BiFunction<Integer, class_1661, T> factory;

    public class_3917(BiFunction<Integer, class_1661, T> factory) { this.factory = factory; }

    private static <T extends class_1703> class_3917<T> register(String id, BiFunction<Integer, class_1661, T> factory) {
        return class_2378.method_10230(class_7923.field_41187, class_2960.method_60656(id), new class_3917<>(factory));
    }

    /** create(syncId, playerInventory): the client's copy, its slots filled by the server's content packet. */
    public T create(int syncId, class_1661 playerInventory) { return factory.apply(syncId, playerInventory); }

    @Override public String toString() { return String.valueOf(class_7923.field_41187.method_10221(this)); }
}
