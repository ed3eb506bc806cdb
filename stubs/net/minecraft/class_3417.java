// Stand-in for Minecraft's SoundEvents (class_3417): the vanilla sounds the mod plays.
package net.minecraft;

public final class class_3417 {
    private class_3417() {}

    /** UI_BUTTON_CLICK. */
    public static final class_6880.class_6883<class_3414> field_15015 = of("ui.button.click");

    private static class_6880.class_6883<class_3414> of(String path) {
        class_2960 id = class_2960.method_60656(path);
        return new class_6880.class_6883<>(id, new class_3414(id));
    }
}
