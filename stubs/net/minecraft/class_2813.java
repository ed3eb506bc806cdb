// Stand-in for Minecraft's ClickSlotC2SPacket (class_2813): a slot click in the menu with this sync id,
// sent to a remote server.
package net.minecraft;

public class class_2813 implements class_2596<class_3244> {
    private final int syncId, slot, button;
    private final class_1713 action;

    public class_2813(int syncId, int slot, int button, class_1713 action) {
        this.syncId = syncId;
        this.slot = slot;
        this.button = button;
        this.action = action;
    }

    /** getSyncId(), getSlot(), getButton(), getActionType(). */
    public int method_12194() { return syncId; }

    public int method_12192() { return slot; }

    public int method_12193() { return button; }

    public class_1713 method_12195() { return action; }

    @Override public void method_11054(class_3244 listener) { listener.method_12076(this); }
}
