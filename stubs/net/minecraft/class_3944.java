// Stand-in for Minecraft's OpenScreenS2CPacket (class_3944): the server opened a menu; in-process the
// client is handed that same menu.
package net.minecraft;

public class class_3944 implements class_2596<class_634> {
    /**
     * Carries the server's menu object itself; Minecraft's packet sends only the sync id, menu
     * type and title.
     */
    private final class_1703 menu;
    private final class_2561 name;

    public class_3944(class_1703 menu, class_2561 name) {
        this.menu = menu;
        this.name = name;
    }

    /** getSyncId(), getScreenHandlerType(), getName(). */
    public int method_17592() { return menu.field_7763; }

    public class_3917<?> method_17593() { return menu.method_17358(); }

    public class_2561 method_17594() { return name; }

    public class_1703 menu() { return menu; }

    @Override public void method_11054(class_634 listener) { listener.method_17587(this); }
}
