// Stand-in for Minecraft's Registry (class_2378): ids mapped to objects and back, in registration order.
package net.minecraft;

import java.util.*;

public class class_2378<T> implements Iterable<T> {
    private final String name;
    private final class_2960 defaultId;
    private final List<T> byRaw = new ArrayList<>();
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final List<java.util.function.BiConsumer<class_2960, T>> listeners = new ArrayList<>();

    /** A registry; with a default id (as the item and block registries have) unknown lookups give that entry. */
    public class_2378(String name, class_2960 defaultId) {
        this.name = name;
        this.defaultId = defaultId;
    }

    /** register(registry, id, entry): adds the entry; an id or entry may be registered only once. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        // Entries can be added at any time here; Minecraft freezes its registries after startup
        // and refuses later additions.
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + registry.name);
        if (registry.ids.containsKey(entry)) throw new IllegalStateException("Entry registered twice in " + registry.name + ": " + id);
        registry.byRaw.add(entry);
        registry.byId.put(id, entry);
        registry.ids.put(entry, id);
        for (var l : List.copyOf(registry.listeners)) l.accept(id, entry);
        return entry;
    }

    /** Calls {@code listener} for each entry registered from now on. */
    public void onRegister(java.util.function.BiConsumer<class_2960, T> listener) { listeners.add(listener); }

    /** getId: the entry's id; the default id (or null without one) for an unregistered entry. */
    public class_2960 method_10221(T entry) {
        class_2960 id = ids.get(entry);
        return id != null ? id : defaultId;
    }

    /** getRawId: the registration index, -1 when unregistered. */
    public int method_10206(T entry) {
        class_2960 id = ids.get(entry);
        return id == null ? -1 : byRaw.indexOf(entry);
    }

    /** get(id): the entry, or the default entry (null without one) for an unknown id. */
    public T method_10223(class_2960 id) {
        T t = id == null ? null : byId.get(id);
        return t != null || defaultId == null ? t : byId.get(defaultId);
    }

    /** getOrEmpty(id). */
    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    /** containsId(id). */
    public boolean method_10250(class_2960 id) { return byId.containsKey(id); }

    /** getIds(): every registered id. */
    public Set<class_2960> method_10235() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override public Iterator<T> iterator() { return Collections.unmodifiableList(byRaw).iterator(); }

    @Override public String toString() { return "Registry[" + name + "]"; }
}
