// Stand-in for Minecraft's Box (class_238): an immutable axis-aligned box.
package net.minecraft;

/**
 * Minecraft's Box compares by its six bounds through equals and hashCode and offers many more
 * queries; this stub has neither, so two boxes with the same bounds are not equal here.
 */
public class class_238 {
    public final double field_1323, field_1322, field_1321, field_1320, field_1325, field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        field_1323 = Math.min(x1, x2);
        field_1322 = Math.min(y1, y2);
        field_1321 = Math.min(z1, z2);
        field_1320 = Math.max(x1, x2);
        field_1325 = Math.max(y1, y2);
        field_1324 = Math.max(z1, z2);
    }

    /** The unit box of a block. */
    public class_238(class_2338 pos) {
        this(pos.method_10263(), pos.method_10264(), pos.method_10260(),
                pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1);
    }

    /** expand(d): grown by d on every side. */
    public class_238 method_1014(double d) {
        return new class_238(field_1323 - d, field_1322 - d, field_1321 - d, field_1320 + d, field_1325 + d, field_1324 + d);
    }

    /** offset(dx, dy, dz). */
    public class_238 method_989(double dx, double dy, double dz) {
        return new class_238(field_1323 + dx, field_1322 + dy, field_1321 + dz, field_1320 + dx, field_1325 + dy, field_1324 + dz);
    }

    /** union(other): the smallest box holding both. */
    public class_238 method_991(class_238 o) {
        return new class_238(Math.min(field_1323, o.field_1323), Math.min(field_1322, o.field_1322), Math.min(field_1321, o.field_1321),
                Math.max(field_1320, o.field_1320), Math.max(field_1325, o.field_1325), Math.max(field_1324, o.field_1324));
    }

    /** intersects(other). */
    public boolean method_994(class_238 o) {
        return field_1323 < o.field_1320 && field_1320 > o.field_1323 && field_1322 < o.field_1325
                && field_1325 > o.field_1322 && field_1321 < o.field_1324 && field_1324 > o.field_1321;
    }

    @Override public String toString() {
        return "Box[" + field_1323 + ", " + field_1322 + ", " + field_1321 + "] -> [" + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
