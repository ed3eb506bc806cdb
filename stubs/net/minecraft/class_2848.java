// Stand-in for Minecraft's ClientCommandC2SPacket (class_2848): the client starts or stops sneaking.
package net.minecraft;

public class class_2848 implements class_2596<class_3244> {
    private final class_2849 mode;

    /**
     * The entity is ignored; Minecraft's packet records its id.
     */
    public class_2848(class_1297 entity, class_2849 mode) { this.mode = mode; }

    /** getMode(). */
    public class_2849 method_12365() { return mode; }

    @Override public void method_11054(class_3244 listener) {
        listener.player.method_5660(mode == class_2849.field_12979);
    }

    /** Stand-in for ClientCommandC2SPacket.Mode (class_2849). */
    public enum class_2849 {
        /** PRESS_SHIFT_KEY. */ field_12979,
        /** RELEASE_SHIFT_KEY. */ field_12984
    }
}
