// Stand-in for Fabric API's ClientChunkEvents: fired when a chunk is loaded into the client world.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2818;
import net.minecraft.class_638;

/**
 * Only the load event is declared here, whereas Fabric API also has CHUNK_UNLOAD.
 */
public final class ClientChunkEvents {
    private ClientChunkEvents() {}

    public static final Event<Load> CHUNK_LOAD = new Event<>(list -> (world, chunk) -> {
        for (Load l : list) l.onChunkLoad(world, chunk);
    });

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(class_638 world, class_2818 chunk);
    }
}
