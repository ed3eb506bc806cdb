// Stand-in for Minecraft's BlockView (class_1922): read access to blocks, block entities and rays through them.
package net.minecraft;

public interface class_1922 {
    /** getBlockState(pos). */
    class_2680 method_8320(class_2338 pos);

    /** getBlockEntity(pos). */
    class_2586 method_8321(class_2338 pos);

    /** raycast(context): the first non-air block the ray enters (every block counts as a full cube). */
    default class_3965 method_17742(class_3959 ctx) {
        // Only the context's start and end are read here; Minecraft's raycast also applies the
        // context's shape type and fluid handling.
        class_243 a = ctx.method_17750(), b = ctx.method_17747();
        double[] from = {a.field_1352, a.field_1351, a.field_1350}, d = {b.field_1352 - from[0], b.field_1351 - from[1], b.field_1350 - from[2]};
        int[] cell = new int[3], step = new int[3];
        double[] next = new double[3], delta = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(from[i]);
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            delta[i] = step[i] == 0 ? Double.MAX_VALUE : Math.abs(1 / d[i]);
            next[i] = step[i] == 0 ? Double.MAX_VALUE : (step[i] > 0 ? cell[i] + 1 - from[i] : from[i] - cell[i]) * delta[i];
        }
        class_2350[][] faces = {{class_2350.field_11034, class_2350.field_11039}, {class_2350.field_11036, class_2350.field_11033},
                {class_2350.field_11035, class_2350.field_11043}};
        class_2350 face = null;
        double t = 0;
        while (t <= 1) {
            class_2338 pos = new class_2338(cell[0], cell[1], cell[2]);
            if (!method_8320(pos).isAir()) {
                class_243 at = new class_243(from[0] + d[0] * t, from[1] + d[1] * t, from[2] + d[2] * t);
                return new class_3965(at, face != null ? face : class_2350.field_11036, pos, face == null);
            }
            int i = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            t = next[i];
            next[i] += delta[i];
            cell[i] += step[i];
            face = faces[i][step[i] > 0 ? 1 : 0];
        }
        // On a miss this face points along the ray; Minecraft's points back from the end toward
        // the start.
        int i = Math.abs(d[0]) >= Math.abs(d[1]) && Math.abs(d[0]) >= Math.abs(d[2]) ? 0 : Math.abs(d[1]) >= Math.abs(d[2]) ? 1 : 2;
        class_2350 dir = faces[i][d[i] > 0 ? 0 : 1];
        return class_3965.method_17778(b, dir, new class_2338((int) Math.floor(b.field_1352), (int) Math.floor(b.field_1351), (int) Math.floor(b.field_1350)));
    }
}
