// Stand-in for Minecraft's InventoryS2CPacket (class_2649): every slot of a menu and the cursor, copied; a
// remote server sends it after opening a menu and after each click.
package net.minecraft;

import java.util.List;

public class class_2649 implements class_2596<class_634> {
    private final int syncId;
    private final List<class_1799> contents;
    private final class_1799 cursor;

    public class_2649(class_1703 menu) {
        this.syncId = menu.field_7763;
        this.contents = menu.field_7761.stream().map(s -> s.method_7677().method_7972()).toList();
        this.cursor = menu.method_34255().method_7972();
    }

    /** getSyncId(), getContents(), getCursorStack(). */
    public int method_11440() { return syncId; }

    public List<class_1799> method_11441() { return contents; }

    public class_1799 method_37441() { return cursor; }

    @Override public void method_11054(class_634 listener) { listener.method_11153(this); }
}
