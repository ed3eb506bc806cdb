package com.elmezo.api;

import com.elmezo.ModState;
import com.elmezo.cache.ContainerCacheManager;
import com.elmezo.cache.ContainerSnapshot;
import com.elmezo.cache.ItemEntry;
import com.elmezo.cache.WorldContainerCache;
import com.elmezo.client.ContainerHighlightManager;
import com.elmezo.client.DoubleChestUtil;
import com.elmezo.client.GlanceClaims;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_310;

/**
 * The query surface: search the caches, read a container, claim glances, draw highlights.
 */
public final class SortedLookup {
    private SortedLookup() {}

    /** Is a cache open and Sorted running — the one guard a consumer needs before querying. */
    public static boolean isAvailable() {
        return !ModState.isDisabled() && ContainerCacheManager.getActive() != null;
    }

    /** True when playing on the integrated single-player server. */
    public static boolean isTrustworthy() {
        return class_310.method_1551().method_1542();
    }

    /** How many containers the open cache has indexed (0 when nothing is open). */
    public static int indexedContainers() {
        WorldContainerCache cache = ContainerCacheManager.getActive();
        return cache == null ? 0 : cache.size();
    }

    /** Items whose name or id contains {@code query}, within the given scope. */
    public static List<SortedFind> search(String query, SortedScope scope) {
        return collect(scope, query == null ? "" : query.toLowerCase(Locale.ROOT).trim(), null);
    }

    /** Bulk query restricted to specific item ids — only these accumulate. One call for a whole batch of finds. */
    public static Map<String, SortedFind> findAll(Collection<String> itemIds, SortedScope scope) {
        if (itemIds == null || itemIds.isEmpty()) return Map.of();
        Set<String> wanted = new HashSet<>(itemIds);
        Map<String, SortedFind> out = new HashMap<>();
        for (SortedFind find : collect(scope, null, wanted)) out.put(find.itemId(), find);
        return out;
    }

    /** Single item: the find result, or {@code null} when nothing in that scope holds it. */
    public static SortedFind find(String itemId, SortedScope scope) {
        return findAll(List.of(itemId), scope).get(itemId);
    }

    /** Totals-only variant of {@link #findAll} for callers that don't need the locations. */
    public static Map<String, Integer> countAll(Collection<String> itemIds, String scope) {
        Map<String, Integer> out = new HashMap<>();
        findAll(itemIds, SortedScope.of(scope)).forEach((id, find) -> out.put(id, find.totalCount()));
        return out;
    }

    /**
     * Find an item and highlight every cached container that holds it. Returns the number of
     * containers highlighted (0 when nothing in scope holds it; existing highlights are then left as they are).
     */
    public static int locate(String itemId, String scope) {
        SortedFind find = find(itemId, SortedScope.of(scope));
        if (find == null || find.locations().isEmpty()) return 0;
        highlight(find.positions());
        return find.locations().size();
    }

    // --- Highlighting ---

    /** Draw the glowing outlines on the given block positions (replacing any previous set). */
    public static void highlight(Collection<class_2338> positions) {
        if (positions == null || positions.isEmpty()) return;
        ContainerHighlightManager.set(new HashSet<>(positions));
    }

    /** Remove all highlights. */
    public static void clearHighlight() {
        ContainerHighlightManager.clear();
    }

    // --- Container reads ---

    /**
     * Items in the container at the given position, whole-container aware (a double chest read
     * from one half yields the whole inventory). {@code null} when Sorted isn't open or the cache
     * has no usable snapshot.
     */
    public static Map<String, Integer> contentsAt(String dimension, long pos) {
        ContainerSnapshot snap = freshSnapshot(dimension, pos);
        if (snap == null) return null;
        class_310 mc = class_310.method_1551();
        Map<String, Integer> out = new HashMap<>();
        for (ItemEntry entry : DoubleChestUtil.wholeItems(mc.field_1687, ContainerCacheManager.getActive(), snap, mc.method_1542())) {
            out.merge(entry.id(), entry.count(), Integer::sum);
        }
        return out;
    }

    /** When the container was last seen — {@code 0} when unknown. */
    public static long lastSeenAt(String dimension, long pos) {
        ContainerSnapshot snap = freshSnapshot(dimension, pos);
        if (snap == null) return 0;
        return snap.lastSeen;
    }

    // --- Glance coordination ---

    /** Claims the given container positions in a dimension for {@code owner}'s glances. */
    public static void claimGlance(String owner, String dimension, Collection<Long> positions) {
        GlanceClaims.set(owner, dimension, positions);
    }

    /**
     * The cached snapshot at {@code pos}, falling back to its double-chest partner; {@code null}
     * when either half has a zero last-seen time or no items are cached.
     */
    private static ContainerSnapshot freshSnapshot(String dimension, long pos) {
        WorldContainerCache cache = ContainerCacheManager.getActive();
        if (cache == null || ModState.isDisabled() || dimension == null) return null;
        class_2338 at = class_2338.method_10092(pos);
        class_2338 partner = DoubleChestUtil.partner(class_310.method_1551().field_1687, at);
        ContainerSnapshot snap = cache.getWorldContainer(dimension, at);
        ContainerSnapshot other = partner == null ? null : cache.getWorldContainer(dimension, partner);
        if ((snap != null && snap.lastSeen == 0) || (other != null && other.lastSeen == 0)) return null;
        if (snap == null) snap = other;
        return snap == null || snap.items == null ? null : snap;
    }

    private static List<SortedFind> collect(SortedScope scope, String query, Set<String> wanted) {
        WorldContainerCache cache = ContainerCacheManager.getActive();
        if (cache == null || ModState.isDisabled()) return List.of();
        SortedScope sc = scope == null ? SortedScope.WORLD : scope;
        class_310 mc = class_310.method_1551();
        class_2338 playerPos = mc.field_1724 != null ? mc.field_1724.method_24515() : null;
        class_1937 level = mc.field_1687;
        boolean singleplayer = mc.method_1542();

        Map<String, int[]> totals = new LinkedHashMap<>(); // keyed by id + NUL + name (by id alone for wanted ids)
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, String> ids = new LinkedHashMap<>();
        Map<String, List<SortedFind.SortedLocation>> where = new LinkedHashMap<>();
        for (ContainerSnapshot snap : cache.allWorldContainers()) {
            if (!sc.matches(snap, playerPos)) continue;
            if (DoubleChestUtil.isSecondaryHalf(level, snap.pos())
                    && cache.getWorldContainer(snap.dimension, DoubleChestUtil.partner(level, snap.pos())) != null) continue;
            Map<String, int[]> here = new LinkedHashMap<>();
            for (ItemEntry entry : DoubleChestUtil.wholeItems(level, cache, snap, singleplayer)) {
                String name = entry.displayName() != null ? entry.displayName() : entry.id();
                if (wanted != null ? !wanted.contains(entry.id())
                        : (query != null && !query.isEmpty()
                            && !name.toLowerCase(Locale.ROOT).contains(query)
                            && !entry.id().toLowerCase(Locale.ROOT).contains(query))) continue;
                String key = wanted != null ? entry.id() : entry.id() + '\u0000' + name;
                here.merge(key, new int[] { entry.count() }, (a, b) -> { a[0] += b[0]; return a; });
                names.putIfAbsent(key, name);
                ids.putIfAbsent(key, entry.id());
            }
            for (var e : here.entrySet()) {
                int n = e.getValue()[0];
                totals.merge(e.getKey(), new int[] { n }, (a, b) -> { a[0] += b[0]; return a; });
                where.computeIfAbsent(e.getKey(), k -> new ArrayList<>())
                        .add(new SortedFind.SortedLocation(snap.dimension, snap.pos(), snap.type, snap.name, n, snap.lastSeen));
            }
        }
        List<SortedFind> out = new ArrayList<>(totals.size());
        for (var e : totals.entrySet()) {
            List<SortedFind.SortedLocation> locs = new ArrayList<>(where.getOrDefault(e.getKey(), List.of()));
            locs.sort(Comparator.comparingInt(SortedFind.SortedLocation::count).reversed());
            out.add(new SortedFind(ids.get(e.getKey()), names.get(e.getKey()), e.getValue()[0], locs));
        }
        out.sort(Comparator.comparingInt((SortedFind r) -> -r.totalCount())
                .thenComparing(r -> r.displayName().toLowerCase(Locale.ROOT)));
        return out;
    }
}
