// Stand-in for Minecraft's BlockEventS2CPacket (class_2623): a block event (type 1 on a container = its
// viewer count, e.g. a chest lid opening) sent to the client.
package net.minecraft;

public class class_2623 implements class_2596<class_634> {
    private final class_2338 pos;
    private final class_2248 block;
    private final int type;
    /** data. */
    private final int field_12041;

    public class_2623(class_2338 pos, class_2248 block, int type, int data) {
        this.pos = pos;
        this.block = block;
        this.type = type;
        this.field_12041 = data;
    }

    /** getPos(), getType(), getData(), getBlock(). */
    public class_2338 method_11298() { return pos; }

    public int method_11294() { return type; }

    public int method_11296() { return field_12041; }

    public class_2248 method_11295() { return block; }

    @Override public void method_11054(class_634 listener) { listener.method_11158(this); }
}
