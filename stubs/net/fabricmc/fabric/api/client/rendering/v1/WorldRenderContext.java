// Stand-in for Fabric API's WorldRenderContext: what a world render listener draws with.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public interface WorldRenderContext {
    class_4184 camera();

    class_4587 matrixStack();

    class_4597 consumers();

    /** A context over the given camera, pose stack and buffers, for the stand-in world renderer. */
    static WorldRenderContext of(class_4184 camera, class_4587 matrices, class_4597 consumers) {
        return new WorldRenderContext() {
            public class_4184 camera() { return camera; }
            public class_4587 matrixStack() { return matrices; }
            public class_4597 consumers() { return consumers; }
        };
    }
}
