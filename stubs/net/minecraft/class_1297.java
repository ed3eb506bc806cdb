// Stand-in for Minecraft's Entity (class_1297): something in a world with a position, a view direction,
// a sneaking state and an id.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private static final class_2350[] HORIZONTAL = {class_2350.field_11035, class_2350.field_11039, class_2350.field_11043, class_2350.field_11034};
    public class_1937 world;
    private final UUID uuid;
    private double x, y, z;
    private float yaw, pitch;
    private boolean sneaking;

    protected class_1297(class_1937 world, UUID uuid) {
        this.world = world;
        this.uuid = uuid;
    }

    /** getX(), getY(), getZ(). */
    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        moved();
    }

    /** getBlockPos(). */
    public class_2338 method_24515() { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    /** getEyePos(). */
    public class_243 method_33571() { return new class_243(x, y + eyeHeight(), z); }

    protected double eyeHeight() { return 0; }

    /** getUuid(). */
    public UUID method_5667() { return uuid; }

    /** isSneaking(), setSneaking(sneaking). */
    public boolean method_5715() { return sneaking; }

    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }

    /** getYaw(), getPitch(), setYaw(yaw), setPitch(pitch). */
    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }

    public void method_36456(float yaw) {
        // Any float is taken here; Minecraft's Entity discards a non-finite yaw or pitch.
        this.yaw = yaw;
        moved();
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
        moved();
    }

    /** getHorizontalFacing(): from the yaw (0 = south, 90 = west, 180 = north, 270 = east). */
    public class_2350 method_5735() { return HORIZONTAL[(int) Math.floor(yaw / 90.0 + 0.5) & 3]; }

    /** The direction the entity looks most along, vertical when the pitch is steeper than 45 degrees. */
    public class_2350 lookDirection() {
        return pitch > 45 ? class_2350.field_11033 : pitch < -45 ? class_2350.field_11036 : method_5735();
    }

    /** Called after the position or view changed. */
    protected void moved() {}
}
