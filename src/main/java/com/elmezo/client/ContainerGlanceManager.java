package com.elmezo.client;

import com.elmezo.cache.ContainerCacheManager;
import com.elmezo.cache.ContainerSnapshot;
import com.elmezo.cache.ContainerType;
import com.elmezo.cache.ItemEntry;
import com.elmezo.cache.WorldContainerCache;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.ModConfig;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2480;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2624;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3708;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

/**
 * Client-side "container glance": scans for nearby containers (chests, barrels, shulkers)
 * and publishes each one's top content items and name so a world-space renderer can show
 * them on the block without opening it.
 *
 * <p>Results are published as an immutable list the renderer reads. Contents come from the
 * world-container cache, except in singleplayer with the integrated server available, where
 * non-modded containers are read live from the server's world.
 */
public final class ContainerGlanceManager {

    /**
     * One face of a glanced container group, facing outward along {@code dir} at
     * {@code offset} from the center, with a {@code bonus} that biases which faces are
     * preferred.
     *
     * <p>{@code offset} is derived from the group's half-extent along this face's axis, so the
     * face plane sits on the outside of the blocks (chests are nudged slightly inward to match
     * their model).
     */
    public record Face(class_2350 dir, float offset, float bonus) {}

    /**
     * One glanced container: where to anchor the text and which faces to draw. The center is
     * the average of the group's block centers and the sizes are the group's whole-block
     * extents, so a double chest gives a 2×1×1 group centered on the seam between its halves.
     *
     * <p>{@code faces} holds every clear outward face when {@code follow} is set, otherwise
     * just the primary face.
     */
    public record GlanceEntry(class_243 center, float sizeX, float sizeY, float sizeZ,
                              List<Face> faces, boolean follow,
                              class_2561 title, List<class_1799> icons) {}

    /** A container (one block, or both halves of a double chest) plus its derived anchor/orientation. */
    private record Group(class_2338[] blocks, class_243 center,
                         float sizeX, float sizeY, float sizeZ, List<Face> faces,
                         boolean follow, boolean modded) {}

    /**
     * Written by scans on the client thread and read by the renderer. Each publish swaps in a
     * whole new unmodifiable list and never changes a published one, so readers only need the
     * volatile read.
     */
    private static volatile List<GlanceEntry> entries = List.of();

    private ContainerGlanceManager() {}

    /**
     * Returns the current snapshot. Keep the reference you get for a whole frame; a later scan may
     * replace it while you iterate.
     */
    public static List<GlanceEntry> get() { return entries; }

    public static boolean isEmpty() { return entries.isEmpty(); }

    public static void clear() { entries = List.of(); }

    /**
     * Walk the player's cube of the configured radius (clamped to a sphere), resolve
     * glanceable containers — vanilla chests/barrels/shulkers plus containers the cache
     * marks as modded — and republish. Each container is read from the world-container
     * cache, except — in singleplayer with the integrated server available — non-modded
     * containers, which are read live from the server's world.
     */
    public static void scan(net.minecraft.class_310 client) {
        ModConfig cfg = ConfigManager.get();
        // With every glance kind turned off, or with no player or world, the published list is
        // emptied so nothing stale stays on screen.
        if (!cfg.glanceAnyEnabled()) { clear(); return; }
        class_746 player = client.field_1724;
        class_1937 world = client.field_1687;
        if (player == null || world == null) { clear(); return; }

        double r = cfg.glanceRadius;
        // Compared with squared distances, so no square root is taken per block.
        double r2 = r * r;
        class_243 eye = player.method_33571();
        class_2338 center = player.method_24515();
        // The cube half-width is rounded up, so the sphere test trims it. For example, a radius of
        // 4.5 gives reach 5, an 11×11×11 cube of 1331 positions.
        int reach = (int) Math.ceil(r);
        String dim = world.method_27983().method_29177().toString();
        WorldContainerCache cache = ContainerCacheManager.getActive();

        List<Group> groups = new java.util.ArrayList<>();
        java.util.Set<class_2338> used = new java.util.HashSet<>();
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    // A chest's partner half is added to this set when the first half is grouped,
                    // so the second half never starts a group of its own.
                    if (used.contains(pos)) continue;
                    // Distance runs from the eye to the block center, not from the feet. A partner
                    // half is taken along without this test.
                    if (class_243.method_24953(pos).method_1025(eye) > r2) continue;
                    class_2680 state = world.method_8320(pos);
                    class_2248 block = state.method_26204();
                    boolean modded = isModdedGlanceable(world, cache, dim, pos, block, cfg);
                    if (!modded && !isGlanceable(block, cfg)) continue;
                    // Marked used before the claim and item-frame checks, so a skipped container's
                    // partner is skipped as well and is not grouped on its own.
                    used.add(pos);
                    // Resolve any double-chest partner up front so the group is anchored on
                    // both halves (one chest -> one block; a pair -> a 2x1x1 group centered
                    // on the seam).
                    class_2338 partner = chestPartner(world, pos, state);
                    class_2338[] blocks = partner != null ? new class_2338[]{pos, partner}
                            : new class_2338[]{pos};
                    if (partner != null) used.add(partner);
                    // Skip containers covered by a glance claim, and ones with an item frame
                    // attached to or placed on them.
                    if (GlanceClaims.claimsAny(dim, blocks)) continue;
                    if (hasAttachedItemFrame(world, blocks)) continue;
                    // Chests and modded containers use the chest follow setting; barrels and
                    // shulkers have their own.
                    boolean follow = !(block instanceof class_2281) && !modded
                            ? (block instanceof class_3708 ? cfg.glanceFollowBarrels : cfg.glanceFollowShulkers)
                            : cfg.glanceFollowChests;
                    List<Face> faces;
                    if (follow) {
                        faces = clearFaces(world, blocks, block, state);
                        if (faces.isEmpty()) continue; // fully buried — nothing would render
                    } else {
                        // Only the primary face: the container's facing when it has one that
                        // qualifies, otherwise the top.
                        class_2350 primary = primaryFace(block, state);
                        faces = List.of(new Face(primary, faceOffsetFor(block, blocks, primary), 0f));
                    }
                    float[] size = groupSize(blocks);
                    groups.add(new Group(blocks, centerOf(blocks),
                            size[0], size[1], size[2], faces, follow, modded));
                }
            }
        }
        // No groups means an empty publish. The server hop below is never queued with nothing to
        // do.
        if (groups.isEmpty()) { clear(); return; }

        int maxIcons = cfg.glanceItemCount;
        // Singleplayer with the integrated server: read non-modded containers live from the
        // server world; modded ones still come from the cache.
        if (client.method_1542() && client.method_1576() != null) {
            List<Group> live = new java.util.ArrayList<>(groups.size());
            List<Group> cached = new java.util.ArrayList<>();
            for (Group g : groups) (g.modded() ? cached : live).add(g);
            // The cached groups are built now, on the client thread, and handed over as the extra
            // list. The live groups finish later on the server thread.
            scanSingleplayer(client, world, live, maxIcons, buildFromCache(world, dim, cached, maxIcons));
        } else {
            publish(buildFromCache(world, dim, groups, maxIcons));
        }
    }

    /**
     * Build glance entries from the world-container cache: the stored item counts, merged
     * across a double chest's halves and reduced to the top items. The title comes from the
     * cached name when there is one.
     */
    private static List<GlanceEntry> buildFromCache(net.minecraft.class_1937 world, String dim, List<Group> groups,
                                                    int maxIcons) {
        WorldContainerCache cache = ContainerCacheManager.getActive();
        List<GlanceEntry> result = new java.util.ArrayList<>(groups.size());
        for (Group group : groups) {
            // Insertion-ordered maps let ties in topIcons keep the order in which items were first
            // seen.
            Map<String, int[]> agg = new java.util.LinkedHashMap<>();
            Map<String, class_1799> reps = new java.util.LinkedHashMap<>();
            String cachedName = null;
            for (class_2338 p : group.blocks()) {
                ContainerSnapshot snap = cache != null ? cache.getWorldContainer(dim, p) : null;
                if (snap == null) continue;
                // The name comes from the first cached half, before the secondary-half skip below,
                // so a name stored only on the secondary half is still used.
                if (cachedName == null) cachedName = snap.name;
                // A double chest's whole contents are counted once via the primary half
                // instead of summing the secondary too (which would double the totals). If
                // the primary half isn't cached, count this one directly.
                if (DoubleChestUtil.isSecondaryHalf(world, p)
                        && cache.getWorldContainer(dim, DoubleChestUtil.partner(world, p)) != null) continue;
                for (ItemEntry e : DoubleChestUtil.wholeItems(world, cache, snap, false)) {
                    String key = glanceKey(e.id(), e.shulkerContent(), e.profile());
                    // A one-element array serves as a mutable counter, so merging needs no boxed
                    // Integer per add.
                    agg.computeIfAbsent(key, k -> new int[1])[0] += e.count();
                    // The first stack seen for a key becomes that key's icon.
                    reps.computeIfAbsent(key, k -> iconFor(e.id(), e.shulkerContent(), e.profile()));
                }
            }
            // Cached name first; only hit the live block entity when the cache has none.
            class_2561 title = resolveTitle(world, group.blocks()[0], cachedName);
            result.add(new GlanceEntry(group.center(), group.sizeX(), group.sizeY(), group.sizeZ(),
                    group.faces(), group.follow(), title, topIcons(agg, reps, maxIcons)));
        }
        return result;
    }

    /**
     * Read the given groups' contents live from the integrated server's copy of the world,
     * on the server thread, then merge them with {@code extra} and publish on the client
     * thread.
     */
    private static void scanSingleplayer(net.minecraft.class_310 client, net.minecraft.class_1937 world,
                                         List<Group> groups, int maxIcons, List<GlanceEntry> extra) {
        // The key is captured now, because the client's world may change before the queued work
        // runs.
        net.minecraft.class_5321<net.minecraft.class_1937> worldKey = world.method_27983();
        // The server's world and block entities are read on the server's own thread.
        client.method_1576().execute(() -> {
            net.minecraft.class_3218 sw = client.method_1576().method_3847(worldKey);
            // A missing server world ends the work with no publish. The previous entries stay in
            // place until the next scan.
            if (sw == null) return;
            // Aggregate these groups here but don't publish: the cached groups arrive as
            // `extra`, and publishing only this sub-list would drop them. Merge and publish
            // on the client thread so the full set replaces `entries` at once.
            List<Object[]> built = new java.util.ArrayList<>(groups.size()); // {Group, title, icons}
            for (Group group : groups) {
                Map<String, int[]> agg = new java.util.LinkedHashMap<>();
                Map<String, class_1799> reps = new java.util.LinkedHashMap<>();
                class_2561 title = null;
                for (class_2338 p : group.blocks()) {
                    class_2586 be = sw.method_8321(p);
                    // getCustomName may be null, so the other half is still tried for a title.
                    if (title == null && be instanceof class_2624 lc) title = lc.method_5797();
                    if (!(be instanceof class_1263 inv)) continue;
                    // Each half's block entity holds only its own slots. Summing both halves
                    // counts every item once, unlike the whole-chest cache path.
                    for (int i = 0; i < inv.method_5439(); i++) {
                        class_1799 s = inv.method_5438(i);
                        if (s.method_7960()) continue;
                        String id = class_7923.field_41178.method_10221(s.method_7909()).toString();
                        String content = SortedClient.shulkerContentSig(s);
                        String profile = PlayerHeadProfiles.signature(s);
                        String key = glanceKey(id, content, profile);
                        agg.computeIfAbsent(key, k -> new int[1])[0] += s.method_7947();
                        reps.computeIfAbsent(key, k -> iconFor(id, content, profile));
                    }
                }
                built.add(new Object[]{group, title, topIcons(agg, reps, maxIcons)});
            }
            // The result goes back to the client thread. Only that thread replaces entries after a
            // scan.
            client.execute(() -> {
                // A stale lambda queued across a world switch must not publish entries
                // built from the old world's container positions.
                if (!ConfigManager.get().glanceAnyEnabled() || client.field_1687 == null
                        || !client.field_1687.method_27983().equals(worldKey)) return;
                List<GlanceEntry> result = new java.util.ArrayList<>(built.size() + extra.size());
                // Cached entries come first, then the live ones.
                result.addAll(extra); // cached groups already resolved (client thread)
                for (Object[] o : built) {
                    Group g = (Group) o[0];
                    result.add(new GlanceEntry(g.center(), g.sizeX(), g.sizeY(), g.sizeZ(),
                            g.faces(), g.follow(), (class_2561) o[1], castIcons(o[2])));
                }
                publish(result);
            });
        });
    }

    @SuppressWarnings("unchecked")
    private static List<class_1799> castIcons(Object o) {
        return (List<class_1799>) o;
    }

    private static void publish(List<GlanceEntry> result) {
        // An empty result shares List.of(). Otherwise a copy is published, so later changes to
        // result cannot reach readers.
        entries = result.isEmpty() ? List.of() : List.copyOf(result);
    }

    // ---- shared icon/title resolution ----------------------------------------------------

    /**
     * Aggregation key for one item type: the item id, refined by content signature so a
     * shulker that carries different inner items shows as a distinct icon while two
     * identical shulkers still merge.
     */
    private static String glanceKey(String id, String shulkerContent, String profile) {
        // A shulker's content signature takes precedence, and its head profile is then ignored.
        if (shulkerContent != null) return id + "#" + shulkerContent;
        // Split player heads by profile so differently-textured heads don't merge into one icon.
        return profile == null ? id : id + "@" + profile;
    }

    /**
     * Build a display icon for an item: the plain item with its head profile applied, and for
     * a shulker its content item stored as the container contents. Unknown ids give an empty
     * stack.
     */
    private static class_1799 iconFor(String id, String shulkerContent, String profile) {
        // An id that does not parse or is not registered falls back to field_8162, which returns
        // field_8037. topIcons then skips it.
        class_2960 iid = class_2960.method_12829(id);
        class_1792 item = iid == null ? class_1802.field_8162
                : class_7923.field_41178.method_17966(iid).orElse(class_1802.field_8162);
        if (item == class_1802.field_8162) return class_1799.field_8037;
        class_1799 stack = PlayerHeadProfiles.apply(new class_1799(item), profile);
        // An empty content string counts as no content.
        if (shulkerContent == null || shulkerContent.isEmpty()) return stack;
        class_2960 cid = class_2960.method_12829(shulkerContent);
        class_1792 content = cid == null ? class_1802.field_8162
                : class_7923.field_41178.method_17966(cid).orElse(class_1802.field_8162);
        if (content == class_1802.field_8162) return stack;
        // The icon gets a single-stack container component holding the content item, so it renders
        // as a box of that item.
        stack.method_57379(class_9334.field_49622, class_9288.method_57493(
                java.util.List.of(new class_1799(content))));
        return stack;
    }

    /** Top {@code maxIcons} entries of an aggregate map, by total count, as stored icons. */
    private static List<class_1799> topIcons(Map<String, int[]> agg, Map<String, class_1799> reps, int maxIcons) {
        // A count of zero or less, or no items, gives no icons at all.
        if (maxIcons <= 0 || agg.isEmpty()) return java.util.List.of();
        List<Map.Entry<String, int[]>> sorted = new java.util.ArrayList<>(agg.entrySet());
        // Sorted by count, largest first. List.sort is stable, so equal counts keep their
        // first-seen order.
        sorted.sort((a, b) -> Integer.compare(b.getValue()[0], a.getValue()[0]));
        List<class_1799> icons = new java.util.ArrayList<>(Math.min(maxIcons, sorted.size()));
        for (Map.Entry<String, int[]> e : sorted) {
            if (icons.size() >= maxIcons) break;
            class_1799 rep = reps.get(e.getKey());
            // An empty icon takes no slot. With maxIcons 3 and an unknown id at the top, the next
            // three valid items are shown.
            if (rep == null || rep.method_7960()) continue;
            icons.add(rep);
        }
        return icons;
    }

    /**
     * Title for one group: prefer the cached name, falling back to the live block entity's
     * custom name (nameable containers only). Null when neither is available, leaving the
     * label to the renderer.
     */
    private static class_2561 resolveTitle(net.minecraft.class_1937 world, class_2338 pos, String cachedName) {
        // A blank cached name counts as absent and falls through to the block entity in the client
        // world.
        if (cachedName != null && !cachedName.isBlank()) return class_2561.method_43470(cachedName);
        class_2586 be = world.method_8321(pos);
        if (be instanceof class_2624 lc) return lc.method_5797();
        return null;
    }

    // ---- group geometry & classification -------------------------------------------------

    /** Center of a group = average of its blocks' centers (single block → its own center). */
    private static class_243 centerOf(class_2338[] group) {
        double sx = 0, sy = 0, sz = 0;
        // Example: blocks at (0,64,0) and (1,64,0) give (1.0, 64.5, 0.5), which is the seam
        // between the halves.
        for (class_2338 p : group) { sx += p.method_10263() + 0.5; sy += p.method_10264() + 0.5; sz += p.method_10260() + 0.5; }
        return new class_243(sx / group.length, sy / group.length, sz / group.length);
    }

    /**
     * Every outward face (all six directions) that is clear according to {@link #faceClear}.
     * Offsets are per-face (see {@link #faceOffsetFor}).
     */
    private static List<Face> clearFaces(net.minecraft.class_1937 world, class_2338[] blocks, class_2248 block, class_2680 state) {
        class_2350 front = horizontalFacing(block, state);
        class_2350 primary = primaryFace(block, state);
        List<Face> faces = new java.util.ArrayList<>(6);
        for (class_2350 d : class_2350.values()) {
            if (!faceClear(world, blocks, d)) continue;
            // Prefer the primary face, then the front; the bottom face is discouraged.
            float bonus = d == primary ? 0.25f
                    : d == front ? 0.12f
                    : d == class_2350.field_11033 ? -0.4f
                    : 0f;
            faces.add(new Face(d, faceOffsetFor(block, blocks, d), bonus));
        }
        return faces;
    }

    /** Whole-block extents of a group on each axis (double chests are wider), {x, y, z}. */
    private static float[] groupSize(class_2338[] blocks) {
        return new float[]{ groupExtent(blocks, class_2350.class_2351.field_11048),
                            groupExtent(blocks, class_2350.class_2351.field_11052),
                            groupExtent(blocks, class_2350.class_2351.field_11051) };
    }

    /** The primary face a container presents. */
    private static class_2350 primaryFace(class_2248 block, class_2680 state) {
        if (block instanceof class_2480) return state.method_11654(class_2480.field_11496); // shulker
        if (block instanceof class_3708) return McCompat.facing(state);                            // barrel
        // A modded container's facing counts here only if it also accepts up, so a horizontal-only
        // facing falls back to the top.
        if (!(block instanceof class_2281) && facesAllWays(state)) return McCompat.facing(state); // modded w/ facing
        return class_2350.field_11036;                                                           // chest → top
    }

    /** True when {@code state}'s facing property accepts a vertical direction. Resolved by
     *  trying to write an upward facing. */
    private static boolean facesAllWays(class_2680 state) {
        // Facing is probed by writing UP. A property that lacks that value throws
        // IllegalArgumentException, which means it is horizontal only.
        if (McCompat.facing(state) == null) return false;
        try {
            McCompat.withFacing(state, class_2350.field_11036);
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /** The horizontal "front" a container faces (null = no horizontal front). */
    private static class_2350 horizontalFacing(class_2248 block, class_2680 state) {
        class_2350 d = null;
        if (block instanceof class_2281) d = McCompat.facing(state); // the chest's front, not the way to its other half
        else if (block instanceof class_3708) d = McCompat.facing(state);
        else if (block instanceof class_2480) d = state.method_11654(class_2480.field_11496);
        else d = McCompat.facing(state); // modded: only treat as horizontal if it has one
        // A vertical facing, such as a shulker or barrel pointing up or down, gives no front and
        // so no front bonus.
        return d != null && d.method_10166() != class_2350.class_2351.field_11052 ? d : null;
    }

    /**
     * Distance along {@code faceDir}'s outward normal: half the group's extent on that axis.
     * Chests are inset to match their model: 1/16 on the sides and 2/16 on the top.
     */
    private static float faceOffsetFor(class_2248 block, class_2338[] blocks, class_2350 faceDir) {
        // Example: a double chest along x gives extent 2 on the east face, so base 1.0, and the
        // chest inset makes it 0.9375. On the top, base 0.5 becomes 0.375.
        float base = groupExtent(blocks, faceDir.method_10166()) / 2f;
        if (block instanceof class_2281) {
            if (faceDir == class_2350.field_11036) return base - 0.125f; // lid sits 2px below the block top
            if (faceDir == class_2350.field_11033) return base;
            return base - 0.0625f; // sides are 1px inset
        }
        return base;
    }

    /**
     * True when an item frame is attached to one of the group's blocks or sits inside one.
     */
    private static boolean hasAttachedItemFrame(class_1937 world, class_2338[] blocks) {
        class_238 box = new class_238(blocks[0]);
        // The union of the group's block boxes covers both halves of a double chest.
        for (class_2338 b : blocks) box = box.method_991(new class_238(b));
        // Grow the box so frames hanging on the faces are included.
        box = box.method_1014(1.05);
        java.util.Set<class_2338> set = new java.util.HashSet<>();
        for (class_2338 b : blocks) set.add(b);
        for (Object e : world.method_8333(null, box, en -> en instanceof net.minecraft.class_1533)) {
            net.minecraft.class_1533 f = (net.minecraft.class_1533) e;
            class_2350 face = f.method_5735();
            class_2338 framePos = f.method_24515();
            // A frame counts if the block one step against its facing is in the group, or if the
            // frame sits in a group block.
            if (!set.contains(framePos.method_10093(face.method_10153()))
                    && !set.contains(framePos)) continue;
            return true;
        }
        return false;
    }

    /** True for the vanilla containers: chests, barrels and shulker boxes. */
    private static boolean isContainer(class_2248 block) {
        return block instanceof class_2281 || block instanceof class_3708
                || block instanceof class_2480;
    }

    /**
     * True when no group block's neighbor on {@code dir} (outside the group) is an opaque full
     * cube, another container, or one of the excluded attached block types.
     */
    private static boolean faceClear(net.minecraft.class_1937 world, class_2338[] blocks, class_2350 dir) {
        for (class_2338 b : blocks) {
            class_2338 np = b.method_10093(dir);
            // Neighbors inside the group, such as the seam of a double chest, never block a face.
            if (inGroup(blocks, np)) continue;
            class_2680 ns = world.method_8320(np);
            class_2248 nb = ns.method_26204();
            // One blocked half blocks the face for the whole group.
            if (McCompat.isOpaqueFullCube(ns, world, np) || isContainer(nb)) return false;
            // These two block types block the face as well.
            if (nb instanceof net.minecraft.class_2478
                    || nb instanceof net.minecraft.class_2185) return false;
        }
        return true;
    }

    private static boolean inGroup(class_2338[] blocks, class_2338 p) {
        for (class_2338 b : blocks) if (b.equals(p)) return true;
        return false;
    }

    /** Whole-block extent of a group along one axis: 1 for a single chest, wider for doubles. */
    private static int groupExtent(class_2338[] blocks, net.minecraft.class_2350.class_2351 axis) {
        // Example: x values 10 and 11 give an extent of 2, and a single block gives 1.
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (class_2338 b : blocks) {
            int v = axis == net.minecraft.class_2350.class_2351.field_11048 ? b.method_10263()
                    : axis == net.minecraft.class_2350.class_2351.field_11052 ? b.method_10264() : b.method_10260();
            min = Math.min(min, v); max = Math.max(max, v);
        }
        return max - min + 1;
    }

    private static boolean isGlanceable(class_2248 block, ModConfig cfg) {
        if (block instanceof class_2480) return cfg.glanceShulkers;
        if (block instanceof class_2281) return cfg.glanceChests;
        if (block instanceof class_3708) return cfg.glanceBarrels;
        return false;
    }

    /**
     * True only for a block-entity block the cache has recorded as a modded container.
     * Gated on the chest glance setting.
     */
    private static boolean isModdedGlanceable(net.minecraft.class_1937 world, WorldContainerCache cache,
                                              String dim, class_2338 pos, class_2248 block, ModConfig cfg) {
        // Modded containers depend on the chest setting. Without a cache, nothing counts as
        // modded.
        if (!cfg.glanceChests || cache == null) return false; // modded shares the chest kind
        // Only blocks that carry a block entity can be modded containers.
        if (!(block instanceof class_2343)) return false;
        if (isModded(cache.getWorldContainer(dim, pos))) return true;
        // A modded double chest may be cached under its partner half, so check it too.
        class_2338 partner = DoubleChestUtil.partner(world, pos);
        return partner != null && isModded(cache.getWorldContainer(dim, partner));
    }

    private static boolean isModded(ContainerSnapshot snap) {
        return snap != null && snap.type == ContainerType.MODDED;
    }

    /**
     * The other half of a double chest — thin wrapper over the shared
     * {@link DoubleChestUtil#partner}.
     */
    private static class_2338 chestPartner(net.minecraft.class_1937 world, class_2338 pos, class_2680 state) {
        return DoubleChestUtil.partner(world, pos);
    }
}
