package com.elmezo.client;

import com.elmezo.ModState;
import com.elmezo.client.gui.SortButtonWidget;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.ModConfig;
import com.elmezo.server.ServerBlacklist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1733;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** Detects server menu screens (shops, hubs built from container GUIs). Classifies the open
 *  screen via {@link MenuHeuristics} (plus a pattern allow/ignore list), hides the sort button
 *  on menus, and refuses a sort action with a message. */
public final class MenuDetector {

    private MenuDetector() {}

    /** True if the open screen looks like a server menu; config allow/ignore lists take
     *  precedence over the heuristic. False when guarding is disabled or on a real storage
     *  container. */
    public static boolean looksLikeMenu(class_465<?> screen) {
        if (screen == null) return false;
        ModConfig c = ConfigManager.get();
        // The guard check comes before every other rule, so turning the guard off shows the button
        // even on an obvious menu.
        if (!isGuardEnabled()) return false;
        // A verified backing block is real storage; no pattern or heuristic overrules it.
        if (SortedClient.hasFreshBackingBlock()) return false;
        // Shulker box screens are real storage.
        if (screen.method_17577() instanceof class_1733) return false;
        // Known storage menus are never treated as server menus.
        if (StorageMenus.isStorage(screen.method_17577())) return false;
        // The vanilla ender chest title.
        if (screen.method_25440() != null
                && screen.method_25440().method_10851() instanceof class_2588 tc
                && "container.enderchest".equals(tc.method_11022())) return false;

        // A missing title becomes "", which wasLearned and learn both ignore.
        String title = screen.method_25440() != null ? screen.method_25440().getString() : "";
        // Allow patterns are checked before ignore patterns, so a title matching both is treated
        // as storage.
        if (MenuHeuristics.matchesAny(title, c.menuAllowPatterns)) return false;
        if (MenuHeuristics.matchesAny(title, c.menuIgnorePatterns)) return true;
        // Learned titles skip the heuristic entirely, so a later screen with the same title is a
        // menu whatever its contents.
        if (wasLearned(title)) return true;

        if (MenuHeuristics.isMenu(title, fingerprint(screen.method_17577()))) {
            // Remember the title so later screens with it are recognized directly.
            learn(title);
            return true;
        }
        return false;
    }

    /** If the open screen is a menu, tell the player why and return true so the caller
     *  bails. */
    public static boolean refuseIfMenu(class_465<?> screen) {
        if (!looksLikeMenu(screen)) return false;
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1724.method_7353(
                    class_2561.method_43470("[Sorted] ").method_27692(class_124.field_1065)
                            .method_10852(class_2561.method_43471("sorted.message.menu_ignored")
                                    .method_27692(class_124.field_1080)), true);
        }
        return true;
    }

    /** Shows the sort button only on screens that are not menus, per {@link #looksLikeMenu}. */
    public static void applyButtonVisibility(class_465<?> screen) {
        if (screen == null) return;
        boolean show = !looksLikeMenu(screen);
        for (class_364 element : screen.method_25396()) {
            if (element instanceof SortButtonWidget button) {
                button.setShown(show);
            }
        }
    }

    /** Normalized host of the current server, or null when unknown.
     *  Keys the per-server menu-guard toggle. */
    public static String currentHost() {
        return ServerBlacklist.normalizeHost(ModState.getCurrentServerAddress());
    }

    /** Effective menu-guard for the current server: the per-server override if one is
     *  set, otherwise the global {@code guardServerMenus} default. */
    public static boolean isGuardEnabled() {
        ModConfig c = ConfigManager.get();
        String host = currentHost();
        // With no known server, only the global default applies.
        Boolean override = host != null ? c.menuGuardByServer.get(host) : null;
        return override != null ? override : c.guardServerMenus;
    }

    /** Sets the menu-guard for the current server (per-server override) and persists it.
     *  Returns false if there is no current server to key on. */
    public static boolean setGuardForCurrentServer(boolean enabled) {
        String host = currentHost();
        if (host == null) return false;
        // This changes the shared config map in place before it is saved.
        ConfigManager.get().menuGuardByServer.put(host, enabled);
        ConfigManager.save();
        return true;
    }

    /** Builds the fingerprint from the open menu's non-player slots. */
    private static MenuHeuristics.Contents fingerprint(class_1703 handler) {
        // A null handler gives an all-zero fingerprint with every flag false.
        if (handler == null) return new MenuHeuristics.Contents(0, 0, 0, 0, false, false, false);
        // Exclude the player's own inventory slots.
        List<class_1799> grid = new ArrayList<>();
        for (class_1735 slot : handler.field_7761) {
            // Player-inventory slots are skipped. The grid keeps the remaining slots in slot
            // order, which the row and ring checks rely on.
            if (slot.field_7871 instanceof class_1661) continue;
            grid.add(slot.method_7677());
        }

        int filled = 0;
        int decorated = 0;
        int panes = 0;
        int heads = 0;
        boolean allSingles = true;
        for (class_1799 stack : grid) {
            if (stack.method_7960()) continue;
            filled++;
            if (stack.method_7947() != 1) allSingles = false;
            if (isDecorated(stack)) decorated++;
            if (isPane(stack)) panes++;
            if (isHead(stack)) heads++;
        }
        return new MenuHeuristics.Contents(
                filled,
                decorated,
                panes,
                heads,
                hasBorderRing(grid),
                hasFullFillerRow(grid),
                filled > 0 && allSingles);
    }

    /** Whether the edge ring of the grid (a multiple of nine slots, three or more rows)
     *  is all one kind of filler stack. */
    private static boolean hasBorderRing(List<class_1799> grid) {
        int width = 9;
        int rows = grid.size() / width;
        // For example, 27 slots give 3 rows and qualify. 18 slots (two rows) or 28 slots give
        // false.
        if (grid.size() % width != 0 || rows < 3) return false;

        class_1799 first = null;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < width; col++) {
                // With 3 rows this is 20 slots: all 9 of the first and last rows, plus columns 0
                // and 8 of the middle row.
                boolean edge = row == 0 || row == rows - 1 || col == 0 || col == width - 1;
                if (!edge) continue;

                class_1799 stack = grid.get(row * width + col);
                if (!isFiller(stack)) return false;
                if (first == null) first = stack;
                else if (!class_1799.method_7984(first, stack)) return false;
            }
        }
        // With at least three rows some edge slot is always visited, so reaching here means the
        // ring matched.
        return first != null;
    }

    /** Whether any whole row is one repeated filler stack. */
    private static boolean hasFullFillerRow(List<class_1799> grid) {
        int width = 9;
        int rows = grid.size() / width;
        // Unlike the ring check, any row count works here, including zero rows.
        if (grid.size() % width != 0) return false;

        for (int row = 0; row < rows; row++) {
            class_1799 first = grid.get(row * width);
            if (!isFiller(first)) continue;
            boolean uniform = true;
            // Stops at the first column that differs from the row's first stack.
            for (int col = 1; col < width && uniform; col++) {
                class_1799 stack = grid.get(row * width + col);
                uniform = isFiller(stack) && class_1799.method_7984(first, stack);
            }
            if (uniform) return true;
        }
        return false;
    }

    /** A non-empty glass pane or decorated stack. */
    private static boolean isFiller(class_1799 stack) {
        // Empty slots are never filler, so a gap anywhere in the ring or row fails the check.
        return !stack.method_7960() && (isPane(stack) || isDecorated(stack));
    }

    /** Has a custom name or non-empty lore. */
    private static boolean isDecorated(class_1799 stack) {
        if (stack.method_57826(class_9334.field_49631)) return true;
        class_9290 lore = stack.method_57824(class_9334.field_49632);
        // Lore that is present but has no lines is not decoration.
        return lore != null && !lore.comp_2400().isEmpty();
    }

    /** Any glass pane: the item id path ends in "glass_pane". */
    private static boolean isPane(class_1799 stack) {
        return itemPath(stack).endsWith("glass_pane");
    }

    private static boolean isHead(class_1799 stack) {
        return itemPath(stack).equals("player_head");
    }

    private static String itemPath(class_1799 stack) {
        // Only the id path is compared, so an item from any namespace whose path ends in
        // "glass_pane" counts as a pane.
        return class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
    }

    /** Menu titles learned this session, per host. Kept in memory only. */
    private static final Map<String, Set<String>> LEARNED_TITLES = new ConcurrentHashMap<>();

    /** Cap per host, so the set cannot grow without bound. */
    private static final int MAX_LEARNED = 200;

    private static boolean wasLearned(String title) {
        if (title == null || title.isBlank()) return false;
        Set<String> seen = LEARNED_TITLES.get(learnKey());
        return seen != null && seen.contains(title);
    }

    private static void learn(String title) {
        if (title == null || title.isBlank()) return;
        // Titles seen while no host is known all share the "" key.
        Set<String> seen = LEARNED_TITLES.computeIfAbsent(learnKey(),
                key -> ConcurrentHashMap.newKeySet());
        // Once the cap is reached, new titles are dropped and the existing ones stay.
        if (seen.size() < MAX_LEARNED) seen.add(title);
    }

    private static String learnKey() {
        String host = currentHost();
        return host != null ? host : "";
    }
}
