// Stand-in for Minecraft's RotationAxis (class_7833): a rotation about an axis, as a JOML quaternion.
package net.minecraft;

import org.joml.Quaternionf;

@FunctionalInterface
public interface class_7833 {
    /** POSITIVE_X. */
    class_7833 field_40714 = rad -> new Quaternionf().rotationX(rad);
    /** POSITIVE_Y. */
    class_7833 field_40716 = rad -> new Quaternionf().rotationY(rad);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
