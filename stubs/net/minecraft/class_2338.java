// Stand-in for Minecraft's BlockPos (class_2338): an immutable block position.
package net.minecraft;

public final class class_2338 {
    /** ORIGIN. */
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);
    private final int x, y, z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() { return x; }

    public int method_10264() { return y; }

    public int method_10260() { return z; }

    /** add(dx, dy, dz). */
    public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }

    /** offset(direction). */
    public class_2338 method_10093(class_2350 d) {
        return method_10069(d.method_10148(), d.method_10164(), d.method_10165());
    }

    /** down(). */
    public class_2338 method_10074() { return method_10069(0, -1, 0); }

    /** up(). */
    public class_2338 method_10084() { return method_10069(0, 1, 0); }

    /** getManhattanDistance(other). */
    public int method_19455(class_2338 o) { return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z); }

    /** asLong(): x in the top 26 bits, then z in 26 bits, then y in the low 12 bits. */
    public long method_10063() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    /** fromLong(packed): the inverse of {@link #method_10063}. */
    public static class_2338 method_10092(long packed) {
        return new class_2338((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }

    @Override public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
