// Stand-in for Minecraft's VertexConsumerProvider (class_4597): hands out a vertex consumer per render layer.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /**
     * Stand-in for VertexConsumerProvider.Immediate (class_4598). Nothing is rasterised: each draw
     * of a layer turns its vertices into lines of {@link #drawn}, one box per 24 vertices (a box is
     * 12 edges as lines or 6 faces as quads); text and items are added as they are drawn.
     * Positions are the transformed vertex positions plus {@link #origin} (set it to the camera
     * position, as world renders draw relative to the camera).
     */
    class class_4598 implements class_4597 {
        public final List<String> drawn = new ArrayList<>();
        public class_243 origin = new class_243(0, 0, 0);
        private final Map<class_1921, Recorder> buffers = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) { return buffers.computeIfAbsent(layer, l -> new Recorder()); }

        /** draw(layer): ends the layer's batch. */
        public void method_22994(class_1921 layer) {
            Recorder r = buffers.get(layer);
            if (r == null) return;
            for (int i = 0; i < r.pos.size(); i += 24) {
                List<float[]> box = r.pos.subList(i, Math.min(i + 24, r.pos.size()));
                float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
                float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
                for (float[] p : box) for (int a = 0; a < 3; a++) { min[a] = Math.min(min[a], p[a]); max[a] = Math.max(max[a], p[a]); }
                // Each box line keeps the colour of its first vertex; colours set on the other 23
                // vertices are dropped.
                drawn.add(String.format(Locale.ROOT, "box %s %s-%s #%08X", layer, at(min[0], min[1], min[2]),
                        at(max[0], max[1], max[2]), r.colors.get(i)));
            }
            r.pos.clear();
            r.colors.clear();
        }

        /** draw(): ends every layer's batch. */
        public void method_22993() { for (class_1921 l : List.copyOf(buffers.keySet())) method_22994(l); }

        /** Adds a line for text or an item drawn at (x, y, z) under {@code pose}. */
        public void record(String what, Matrix4f pose, float x, float y, float z) {
            Vector3f v = pose.transformPosition(x, y, z, new Vector3f());
            drawn.add(what + " at " + at(v.x, v.y, v.z));
        }

        private String at(float x, float y, float z) {
            return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", x + origin.field_1352, y + origin.field_1351, z + origin.field_1350);
        }

        private static final class Recorder implements class_4588 {
            final List<float[]> pos = new ArrayList<>();
            final List<Integer> colors = new ArrayList<>();

            @Override
            public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
                Vector3f v = entry.method_23761().transformPosition(x, y, z, new Vector3f());
                pos.add(new float[]{v.x, v.y, v.z});
                colors.add(0xFFFFFFFF);
                return this;
            }

            @Override
            public class_4588 method_39415(int argb) {
                if (!colors.isEmpty()) colors.set(colors.size() - 1, argb);
                return this;
            }

            /**
             * Normals are ignored, so they never reach the recorded lines.
             */
            @Override
            public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) { return this; }
        }
    }
}
