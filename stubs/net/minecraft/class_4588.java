// Stand-in for Minecraft's VertexConsumer (class_4588): takes vertices one attribute at a time.
package net.minecraft;

public interface class_4588 {
    /** vertex(entry, x, y, z): a new vertex at the position transformed by the entry's pose. */
    class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z);

    /** color(argb) of the current vertex. */
    class_4588 method_39415(int argb);

    /** normal(entry, x, y, z) of the current vertex. */
    class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z);
}
