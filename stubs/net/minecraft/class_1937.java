// Stand-in for Minecraft's World (class_1937): block states, block entities and entities by position, in
// chunks. The integrated server's world and the client's world of a dimension share one Store.
package net.minecraft;

import java.util.*;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;

public abstract class class_1937 implements class_1922 {
    private final class_5321<class_1937> key;
    protected final Store store;

    /** What a dimension holds; client worlds attached to it hear of new chunks and removed block entities. */
    public static final class Store {
        final Map<Long, class_2818> chunks = new LinkedHashMap<>();
        final List<class_1297> entities = new ArrayList<>();
        final List<class_638> clients = new ArrayList<>();
    }

    protected class_1937(class_5321<class_1937> key, Store store) {
        this.key = key;
        this.store = store;
    }

    public Store store() { return store; }

    /** getRegistryKey(): the dimension. */
    public class_5321<class_1937> method_27983() { return key; }

    /** isClient(). */
    public abstract boolean method_8608();

    /** The chunk holding pos; made (and announced to client worlds) when {@code create}. */
    public class_2818 chunk(class_2338 pos, boolean create) {
        long k = class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4);
        class_2818 c = store.chunks.get(k);
        if (c == null && create) {
            store.chunks.put(k, c = new class_2818(new class_1923(pos)));
            for (class_638 w : List.copyOf(store.clients)) ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(w, c);
        }
        return c;
    }

    public Collection<class_2818> chunks() { return Collections.unmodifiableCollection(store.chunks.values()); }

    @Override public class_2680 method_8320(class_2338 pos) {
        class_2818 c = chunk(pos, false);
        class_2680 s = c == null ? null : c.states.get(pos);
        return s != null ? s : class_2246.field_10124.method_9564();
    }

    @Override public class_2586 method_8321(class_2338 pos) {
        class_2818 c = chunk(pos, false);
        return c == null ? null : c.blockEntities.get(pos);
    }

    /** setBlockState(pos, state). */
    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }

    /** setBlockState(pos, state, flags): a new kind of block drops the old block entity and makes its own. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // flags is ignored here; Minecraft's world uses it to choose neighbour updates and client
        // notification, none of which happen.
        class_2818 c = chunk(pos, true);
        class_2680 old = method_8320(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) c.states.remove(pos);
        else c.states.put(pos, state);
        class_2586 be = c.blockEntities.get(pos);
        if (old.method_26204() == state.method_26204()) {
            if (be != null) be.setCachedState(state);
            return true;
        }
        if (be != null) {
            c.blockEntities.remove(pos);
            for (class_638 w : List.copyOf(store.clients)) ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.invoker().onUnload(be, w);
        }
        if (state.method_26204() instanceof class_2343 p && (be = p.method_10123(pos, state)) != null) {
            be.world = this;
            c.blockEntities.put(pos, be);
        }
        old.method_26204().onReplaced(old, this, pos);
        return true;
    }

    /** updateListeners(pos, old, new, flags): both sides read the shared store, so no one needs telling. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {}

    /** addSyncedBlockEvent(pos, block, type, data): a server world sends it to its players. */
    public void method_8427(class_2338 pos, class_2248 block, int type, int data) {}

    /** isChunkLoaded(chunkX, chunkZ). */
    public boolean method_8393(int chunkX, int chunkZ) { return store.chunks.containsKey(class_1923.method_8331(chunkX, chunkZ)); }

    /** spawnEntity(entity). */
    public boolean method_8649(class_1297 entity) {
        // Always adds and returns true here, so an entity can be listed twice; Minecraft's server
        // world refuses a removed entity or a repeated UUID.
        entity.world = this;
        return store.entities.add(entity);
    }

    public boolean removeEntity(class_1297 entity) { return store.entities.remove(entity); }

    public List<class_1297> entities() { return Collections.unmodifiableList(store.entities); }

    /** getOtherEntities(except, box, predicate): entities whose position lies in the box. */
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : store.entities) {
            double x = e.method_23317(), y = e.method_23318(), z = e.method_23321();
            if (e != except && x >= box.field_1323 && x <= box.field_1320 && y >= box.field_1322 && y <= box.field_1325
                    && z >= box.field_1321 && z <= box.field_1324 && predicate.test(e)) out.add(e);
        }
        return out;
    }

    /** getEnabledFeatures(): every world here runs the vanilla feature set. */
    public Set<String> method_45162() { return Set.of("minecraft:vanilla"); }

    /** getRegistryManager(): the game's registries. */
    public List<class_2378<?>> method_30349() {
        return List.of(class_7923.field_41175, class_7923.field_41178, class_7923.field_41187, class_7923.field_44687);
    }
}
