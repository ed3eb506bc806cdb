// Stand-in for Minecraft's ItemRenderer (class_918): records each item drawn into the world.
package net.minecraft;

public class class_918 {
    private final class_756 builtin;

    /** The block item whose built-in model is being drawn, or null: an item drawn meanwhile is drawn on it. */
    private class_1799 drawing;

    public class_918(class_756 builtin) { this.builtin = builtin; }

    /**
     * renderItem(stack, mode, light, overlay, matrices, consumers, world, seed): records the item
     * (its id and count, and the item it is drawn on) at the pose's origin; block items then go
     * through the built-in renderer.
     */
    public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int seed) {
        if (stack.method_7960()) return;
        if (vertexConsumers instanceof class_4597.class_4598 im) {
            im.record("item " + class_7923.field_41178.method_10221(stack.method_7909()) + " x" + stack.method_7947()
                    + (drawing == null ? "" : " on " + class_7923.field_41178.method_10221(drawing.method_7909())),
                    matrices.method_23760().method_23761(), 0, 0, 0);
        }
        // Every block item goes to the built-in renderer here, while the game sends only items
        // whose model is built in.
        if (!(stack.method_7909() instanceof class_1747)) return;
        class_1799 outer = drawing;
        drawing = stack;
        try {
            builtin.method_3166(stack, mode, matrices, vertexConsumers, light, overlay);
        } finally {
            drawing = outer;
        }
    }
}
