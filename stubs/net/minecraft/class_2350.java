// Stand-in for Minecraft's Direction (class_2350) and its Axis (class_2351).
package net.minecraft;

public enum class_2350 {
    field_11033("down", 0, -1, 0), field_11036("up", 0, 1, 0),
    field_11043("north", 0, 0, -1), field_11035("south", 0, 0, 1),
    field_11039("west", -1, 0, 0), field_11034("east", 1, 0, 0);

    private final String name;
    private final int dx, dy, dz;

    class_2350(String name, int dx, int dy, int dz) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int method_10148() { return dx; }

    public int method_10164() { return dy; }

    public int method_10165() { return dz; }

    /** getAxis(). */
    public class_2351 method_10166() { return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051; }

    /** getOpposite(). */
    public class_2350 method_10153() {
        for (class_2350 d : values()) if (d.dx == -dx && d.dy == -dy && d.dz == -dz) return d;
        throw new IllegalStateException();
    }

    /** asRotation(): the yaw a horizontal direction faces (south 0, west 90, north 180, east 270). */
    public float method_10144() {
        // Up and down give 0 here; Minecraft gives 270 for them.
        return switch (this) {
            case field_11039 -> 90F;
            case field_11043 -> 180F;
            case field_11034 -> 270F;
            default -> 0F;
        };
    }

    /** asString(): the lower-case name, as in block state text ("north"). */
    public String method_15434() { return name; }

    @Override public String toString() { return name; }

    /** Stand-in for Direction.Axis (class_2351). */
    public enum class_2351 { field_11048, field_11052, field_11051 }
}
