// Stand-in for Minecraft's ScreenHandlerType (class_3917): a registered kind of menu.
package net.minecraft;

public final class class_3917<T extends class_1703> {
    public static final class_3917<class_1707> GENERIC_9X3 = register("generic_9x3");
    public static final class_3917<class_1707> GENERIC_9X6 = register("generic_9x6");
    public static final class_3917<class_1733> SHULKER_BOX = register("shulker_box");

    private static <T extends class_1703> class_3917<T> register(String id) {
        return class_2378.method_10230(class_7923.field_41187, class_2960.method_60656(id), new class_3917<>());
    }

    @Override public String toString() { return String.valueOf(class_7923.field_41187.method_10221(this)); }
}
