// Stand-in for Minecraft's CloseHandledScreenC2SPacket (class_2815): the client closed the menu with this sync id.
package net.minecraft;

public class class_2815 implements class_2596<class_3244> {
    private final int syncId;

    public class_2815(int syncId) { this.syncId = syncId; }

    /** getSyncId(). */
    public int method_36168() { return syncId; }

    @Override public void method_11054(class_3244 listener) { listener.onCloseHandledScreen(this); }
}
