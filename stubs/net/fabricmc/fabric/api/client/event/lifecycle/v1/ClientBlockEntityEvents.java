// Stand-in for Fabric API's ClientBlockEntityEvents: fired when a block entity leaves the client world.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2586;
import net.minecraft.class_638;

/**
 * Only the unload event is declared here, whereas Fabric API also has BLOCK_ENTITY_LOAD.
 */
public final class ClientBlockEntityEvents {
    private ClientBlockEntityEvents() {}

    public static final Event<Unload> BLOCK_ENTITY_UNLOAD = new Event<>(list -> (be, world) -> {
        for (Unload l : list) l.onUnload(be, world);
    });

    @FunctionalInterface
    public interface Unload {
        void onUnload(class_2586 blockEntity, class_638 world);
    }
}
