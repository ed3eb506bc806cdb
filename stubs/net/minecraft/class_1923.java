// Stand-in for Minecraft's ChunkPos (class_1923): the x and z of a 16x16 column of blocks.
package net.minecraft;

public final class class_1923 {
    /** x, z. */
    public final int field_9181, field_9180;

    public class_1923(int x, int z) {
        field_9181 = x;
        field_9180 = z;
    }

    public class_1923(class_2338 pos) { this(pos.method_10263() >> 4, pos.method_10260() >> 4); }

    /** toLong(x, z). */
    public static long method_8331(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

    @Override public boolean equals(Object o) { return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180; }

    @Override public int hashCode() { return 31 * field_9181 + field_9180; }

    @Override public String toString() { return "[" + field_9181 + ", " + field_9180 + "]"; }
}
