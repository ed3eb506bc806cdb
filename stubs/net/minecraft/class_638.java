// Stand-in for Minecraft's ClientWorld (class_638): the client's view of a dimension (the shared store)
// and its count of block-use sequence numbers.
package net.minecraft;

import java.util.List;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;

public class class_638 extends class_1937 {
    private final class_7202 pendingUpdates = new class_7202();

    public class_638(class_5321<class_1937> key, class_1937.Store store) {
        super(key, store);
        store.clients.add(this);
    }

    @Override public boolean method_8608() { return true; }

    /** getPendingUpdateManager(). */
    public class_7202 method_41925() { return pendingUpdates; }

    /** Announces every chunk of the store as loaded (as the chunks arriving after a join). */
    public void loadChunks() {
        for (class_2818 c : List.copyOf(chunks())) ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, c);
    }

    /** The world is left: it hears of the store no more. */
    public void disconnect() { store.clients.remove(this); }
}
