// Stand-in for Minecraft's ItemFrameEntity (class_1533): a frame hung on a block face, facing away from it.
package net.minecraft;

import java.util.UUID;

public class class_1533 extends class_1297 {
    private final class_2350 facing;

    /** A frame in block {@code pos}, hung on the neighbour opposite {@code facing}. */
    public class_1533(class_1937 world, class_2338 pos, class_2350 facing) {
        super(world, UUID.randomUUID());
        this.facing = facing;
        double d = 0.46875;
        setPos(pos.method_10263() + 0.5 - d * facing.method_10148(), pos.method_10264() + 0.5 - d * facing.method_10164(),
                pos.method_10260() + 0.5 - d * facing.method_10165());
    }

    @Override public class_2350 method_5735() { return facing; }
}
