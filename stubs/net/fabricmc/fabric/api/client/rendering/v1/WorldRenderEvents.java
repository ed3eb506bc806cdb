// Stand-in for Fabric API's WorldRenderEvents: the world renderer fires these each frame, in this order.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

/**
 * Fabric API's class defines further render stages besides these two; this stub keeps only
 * AFTER_ENTITIES and BEFORE_DEBUG_RENDER.
 */
public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>(list -> ctx -> {
        for (AfterEntities l : list) l.afterEntities(ctx);
    });

    public static final Event<DebugRender> BEFORE_DEBUG_RENDER = new Event<>(list -> ctx -> {
        for (DebugRender l : list) l.beforeDebugRender(ctx);
    });

    @FunctionalInterface
    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface DebugRender {
        void beforeDebugRender(WorldRenderContext context);
    }
}
