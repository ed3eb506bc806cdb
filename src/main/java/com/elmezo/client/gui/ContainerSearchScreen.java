package com.elmezo.client.gui;

import com.elmezo.api.SortedFind;
import com.elmezo.api.SortedLookup;
import com.elmezo.api.SortedScope;
import com.elmezo.cache.ContainerCacheManager;
import com.elmezo.cache.ContainerSnapshot;
import com.elmezo.cache.ItemEntry;
import com.elmezo.cache.WorldContainerCache;
import com.elmezo.client.ContainerHighlightManager;
import com.elmezo.client.PlayerHeadProfiles;
import com.elmezo.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * The search screen. One list of distinct items, each showing its total across every cached
 * container that has it, expandable into the individual places. The scope picks how far the
 * search reaches; the view toggle switches between the list and a grid of cards.
 */
public class ContainerSearchScreen extends class_437 {

    private static final int PANEL_W = 420;
    private static final int TITLE_Y = 18;
    private static final int TOOL_Y = 32;
    private static final int TOOL_H = 18;
    private static final int SCOPE_Y = 54;
    private static final int SCOPE_H = 20;
    private static final int HEAD_Y = 80;
    private static final int HEAD_H = 14;
    private static final int ROW_H = 22;
    private static final int SUB_H = 13;
    private static final int GAP = 2;

    /** Shown in scope order, narrowest first. */
    private enum Scope {
        /**
         * Declaration order is the scope order: rebuild looks for a suggestion by comparing
         * ordinals, so a new scope must go in by its reach, narrowest first.
         */
        NEARBY(SortedScope.NEARBY),
        AREA(SortedScope.AREA),
        LOADED(SortedScope.LOADED),
        WORLD(SortedScope.WORLD);

        final SortedScope api;
        Scope(SortedScope api) { this.api = api; }

        /** Language key for this scope. */
        String key() { return "sorted.search.scope." + name().toLowerCase(Locale.ROOT); }

        String label() { return class_1074.method_4662(key()); }

        /** Language key of the description line for the hover tooltip. */
        String descriptionKey() { return key() + ".desc"; }

        /** The reach shown under the scope's label. */
        String range() {
            return switch (this) {
                // Only the label text. The search itself goes by api.
                case NEARBY -> class_1074.method_4662("sorted.search.meters", 8);
                case AREA -> class_1074.method_4662("sorted.search.meters", 64);
                // The render distance in chunks, as blocks.
                case LOADED -> class_1074.method_4662("sorted.search.meters",
                        class_310.method_1551().field_1690.method_42503().method_41753() * 16);
                case WORLD -> class_1074.method_4662("sorted.search.scope.world.range");
            };
        }

        static Scope of(String name) {
            for (Scope s : values()) if (s.name().equals(name)) return s;
            // An unknown or null stored name falls back to AREA.
            return AREA;
        }
    }

    /** One place an item lives, flattened to what is drawn — and to the coordinates highlighting needs. */
    private record Place(class_2338 pos, String dim, String label, int count, double distance, int drop) {}

    private record Row(class_1799 icon, String name, int total, List<Place> places) {}

    private final class_437 parent;

    /**
     * Read from the config, so the screen opens in the scope, view and names mode last chosen.
     */
    private Scope scope = Scope.of(ConfigManager.get().searchScope);
    private boolean grid = ConfigManager.get().searchGridView;
    private boolean gridNames = ConfigManager.get().searchGridNames;
    private class_342 searchField;

    private List<Row> rows = List.of();
    /** Index into {@link #rows} of the expanded row, or -1 when none is. */
    private int openRow = -1;
    private int scroll = 0;
    /** A wider scope that has results when the current one has none. */
    private Scope suggestion = null;

    /** Layout — recomputed from the screen width in {@link #method_25426}. */
    private int panelX;
    private int panelRight;
    private int panelW;
    private int headY;
    private int listTop;
    private int listBottom;

    public ContainerSearchScreen(class_437 parent) {
        super(class_2561.method_43471("sorted.screen.search"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Keeps a 10px margin each side on narrow screens; wide ones stop at PANEL_W.
        panelW = Math.min(PANEL_W, this.field_22789 - 20);
        panelX = (this.field_22789 - panelW) / 2;
        panelRight = panelX + panelW;

        relayout();

        // Init runs again on a resize and on coming back from another screen; the query typed so
        // far carries over to the new field.
        String query = searchField == null ? "" : searchField.method_1882();
        searchField = new class_342(this.field_22793, panelX, TOOL_Y, panelW, TOOL_H, class_2561.method_43473());
        searchField.method_1880(64);
        searchField.method_1852(query);
        searchField.method_47404(class_2561.method_43471("sorted.search.hint"));
        searchField.method_1863(s -> {
            // A changed query is a new list, so the open row and the scroll no longer apply.
            scroll = 0;
            openRow = -1;
            rebuild();
        });
        method_37063(searchField);
        method_48265(searchField);

        // Opening the screen drops any highlight left from the last search.
        ContainerHighlightManager.clear();

        // Runs after searchField exists, so the first search uses its query. search also copes
        // with a null field and treats it as an empty query.
        rebuild();
    }

    /** Layout that depends on the view mode, re-checked where it changes (and on open). */
    private void relayout() {
        // Re-read from the config so cardH, and with it the snapping below, uses the current card
        // size.
        gridNames = ConfigManager.get().searchGridNames;
        // Grid view has no column heads, so its list starts closer to the head line.
        headY = HEAD_Y;
        // relayout must run before rebuild, because maxScroll and the scroll clamp read listTop
        // and listBottom.
        listTop = headY + (grid ? 4 : HEAD_H);
        // The list bottom is snapped to a whole row (or card).
        int unit = grid ? cardH() : ROW_H;
        // With a screen height of 240 in list view, listTop is 94, room is 118, that is 5 rows, so
        // listBottom is 204. The list is never shorter than one unit.
        int room = Math.max(unit, this.field_22790 - 28 - listTop);
        listBottom = listTop + (room / unit) * unit;
    }

    // ── layout ──────────────────────────────────────────────────────────

    /** The scrollbar hugs the panel's right edge; the locate button sits left of it. */
    private int barX() { return panelRight - 6; }
    private int locateX() { return barX() - 6 - 16; }

    private int nameX() { return panelX + 34; }
    // Flexes with the panel width.
    private int nameW() { return Math.max(60, (panelW - 34) * 38 / 100); }
    /**
     * Sized to "999.9K", the widest form formatCount gives below a million, so the total column
     * does not shift.
     */
    private int countW() { return this.field_22793.method_1727("999.9K"); }
    private int countRight() { return nameX() + nameW() + countW(); }
    private int whereX() { return countRight() + 14; }
    private int whereW() { return Math.max(40, locateX() - 10 - whereX()); }

    // ── scope buttons and view toggles share one row ──
    // The view toggle hugs the panel's edge; the names toggle (shown only in grid view) sits just left of it.
    private int viewX() { return panelRight - 16; }
    private int namesX() { return viewX() - 16 - GAP; }

    /**
     * Leaves room on the right for the two 16px toggles and their spacing. At width 420 each
     * button is 374 / 4 = 93px, and the fourth ends at panelX + 378.
     */
    private int scopeW() { return (panelW - 32 - GAP - 6 - 6) / 4; }
    private int scopeX(int i) { return panelX + i * (scopeW() + GAP); }

    // ── the player, for nearest and highlighting ────────────────────────

    private static class_2338 playerPos() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 == null ? null : mc.field_1724.method_24515();
    }

    private static String currentDim() {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 == null ? "" : mc.field_1687.method_27983().method_29177().toString();
    }

    // ── the search ──────────────────────────────────────────────────────

    private void rebuild() {
        rows = search(scope);
        suggestion = null;
        if (rows.isEmpty()) {
            // Each wider scope costs a full search. The first one with any result is the narrowest
            // wider scope, and that is the one offered.
            for (Scope wider : Scope.values()) {
                if (wider.ordinal() > scope.ordinal() && !search(wider).isEmpty()) {
                    suggestion = wider;
                    break;
                }
            }
        }
        // The list shrinks as you type; an offset left past its end would open on empty.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
    }

    private List<Row> search(Scope s) {
        // A null field reads as an empty query.
        String q = searchField == null ? "" : searchField.method_1882();
        String dim = currentDim();
        class_2338 me = playerPos();

        List<Row> out = new ArrayList<>();
        for (var find : SortedLookup.search(q, s.api)) {
            List<Place> places = new ArrayList<>(find.locations().size());
            for (var loc : find.locations()) {
                // With no player, or a different dimension, the place has no distance and no drop.
                boolean here = me != null && loc.dimension().equals(dim);
                double dx = loc.pos().method_10263() - (me == null ? 0 : me.method_10263());
                double dz = loc.pos().method_10260() - (me == null ? 0 : me.method_10260());
                // Only the horizontal distance counts. A container at dx 30, dz 40 is 50m away
                // whatever its height; the height goes into drop instead.
                double d = here ? Math.sqrt(dx * dx + dz * dz) : -1;        // -1 = other dimension: not a nearness
                // With you at y 70 and the container at y 40, drop is 30 and shows as "↓30". The
                // guard on here keeps me from being read when there is no player.
                int drop = here ? me.method_10264() - loc.pos().method_10264() : 0;          // positive = below you
                places.add(new Place(loc.pos(), loc.dimension(), label(loc), loc.count(), d, drop));
            }
            out.add(new Row(stackFor(find), find.displayName(), find.totalCount(), places));
        }
        return out;
    }

    private static String label(SortedFind.SortedLocation loc) {
        String type = switch (loc.type()) {
            case DOUBLE_CHEST -> class_1074.method_4662("sorted.search.container.double_chest");
            case SHULKER_BOX -> class_1074.method_4662("sorted.search.container.shulker");
            case BARREL -> class_1074.method_4662("sorted.search.container.barrel");
            // A modded container is named by its block, read from the world while its chunk is loaded.
            case MODDED -> moddedName(loc);
            default -> class_1074.method_4662("sorted.search.container.chest");
        };
        // A container's custom name, when set, beats its type.
        return (loc.containerName() == null || loc.containerName().isBlank()) ? type : loc.containerName();
    }

    private static String moddedName(SortedFind.SortedLocation loc) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null && mc.field_1687.method_27983().method_29177().toString().equals(loc.dimension())
                && mc.field_1687.method_8393(loc.pos().method_10263() >> 4, loc.pos().method_10260() >> 4)) {
            return mc.field_1687.method_8320(loc.pos()).method_26204().method_9518().getString();
        }
        return class_1074.method_4662("sorted.search.container");
    }

    private static class_1799 stackFor(SortedFind find) {
        try {
            class_1792 item = class_7923.field_41178
                    .method_17966(class_2960.method_12829(find.itemId())).orElse(null);
            // An id not in the registry gets an empty stack, and rows skip drawing an empty icon.
            if (item == null) return class_1799.field_8037;

            class_1799 stack = new class_1799(item);
            // The bare item is given the first stored head profile, if any. profileFor may return
            // null.
            return PlayerHeadProfiles.apply(stack, profileFor(find));
        } catch (Exception e) {
            // A malformed item id must not break the whole search screen.
            return class_1799.field_8037;
        }
    }

    // The first stored player-head profile for this item in any cached container that holds it.
    private static String profileFor(SortedFind find) {
        WorldContainerCache cache = ContainerCacheManager.getActive();
        if (cache == null) return null;
        for (SortedFind.SortedLocation loc : find.locations()) {
            ContainerSnapshot snap = cache.getWorldContainer(loc.dimension(), loc.pos());
            // A place with no cached snapshot, or one without items, is skipped.
            if (snap == null || snap.items == null) continue;
            for (ItemEntry e : snap.items) {
                if (e.id().equals(find.itemId()) && e.profile() != null) return e.profile();
            }
        }
        return null;
    }

    // ── formatting ──────────────────────────────────────────────────────

    private static String formatCount(int count) {
        // Counts under 1000, negatives included, are printed as they are.
        if (count < 1000) return String.valueOf(count);
        if (count < 1_000_000) {
            // Truncates, never rounds: 1999 is "1.9K", 1000 is "1K", 999999 is "999.9K". 1_250_000
            // gives "1.2M".
            int whole = count / 1000;
            int frac = (count % 1000) / 100;
            return frac == 0 ? whole + "K" : whole + "." + frac + "K";
        }
        int whole = count / 1_000_000;
        int frac = (count % 1_000_000) / 100_000;
        return frac == 0 ? whole + "M" : whole + "." + frac + "M";
    }

    /** Distance, plus the height difference once it is 16 blocks or more. */
    private static String where(Place p) {
        // A negative distance marks another dimension, so only the dimension's name is shown.
        if (p.distance() < 0) return prettyDim(p.dim());
        String s = Math.round(p.distance()) + "m";
        // Height differences under 16 are left out to keep the text short. A positive drop shows a
        // down arrow.
        if (Math.abs(p.drop()) >= 16) s += p.drop() > 0 ? " ↓" + p.drop() : " ↑" + -p.drop();
        return s;
    }

    /** "minecraft:the_nether" -> "The nether" — short enough to read in a report. */
    private static String prettyDim(String id) {
        // An id with nothing after its colon falls back to the raw id.
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        path = path.replace('_', ' ');
        return path.isEmpty() ? id : Character.toUpperCase(path.charAt(0)) + path.substring(1);
    }

    // ── rows and their places ───────────────────────────────────────────

    /** Which row, and which of its places — {@code place == -1} when it hit the row itself. */
    private record Hit(int row, int place) {}

    /** At most this many places are listed under an open row. */
    private static final int MORE_SHOWN = 8;

    private int placesShown() {
        // Guards against an openRow left over from a list that has since shrunk.
        if (openRow < 0 || openRow >= rows.size()) return 0;
        return Math.min(MORE_SHOWN, rows.get(openRow).places().size());
    }

    private int contentHeight() {
        // Grid view is all cards and no expansion, so it measures in rows of cards.
        if (grid) return gridRows() * cardH() + 6;
        // For 10 rows with an open row of 12 places: 10*22 + 8*13 + 13 for the "+N more" line =
        // 337.
        int h = rows.size() * ROW_H + placesShown() * SUB_H;
        if (openRow >= 0 && rows.get(openRow).places().size() > MORE_SHOWN) h += SUB_H;
        return h;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight() - (listBottom - listTop));
    }

    /** What is under a y inside the list, taking the open expansion into account. */
    private Hit hitAt(int y) {
        // This walk has to match renderRows and contentHeight step for step: one ROW_H per row,
        // SUB_H per shown place under the open row, and one more SUB_H for the "+N more" line.
        int cursor = listTop - scroll;
        for (int i = 0; i < rows.size(); i++) {
            if (y >= cursor && y < cursor + ROW_H) return new Hit(i, -1);
            cursor += ROW_H;
            if (i != openRow) continue;
            int shown = placesShown();
            for (int j = 0; j < shown; j++) {
                if (y >= cursor && y < cursor + SUB_H) return new Hit(i, j);
                cursor += SUB_H;
            }
            if (rows.get(i).places().size() > MORE_SHOWN) cursor += SUB_H;   // the "+N more" line answers nothing
        }
        return null;
    }

    // ── rendering ───────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);

        g.method_51433(this.field_22793, class_1074.method_4662("sorted.search.title"), panelX, TITLE_Y, Theme.TEXT, false);
        String summary = rows.isEmpty() ? "" : class_1074.method_4662(rows.size() == 1
                ? "sorted.search.unique.one" : "sorted.search.unique.many", rows.size());
        g.method_51433(this.field_22793, summary, panelRight - this.field_22793.method_1727(summary), TITLE_Y, Theme.TEXT_FAINT, false);

        renderScopes(g, mouseX, mouseY);

        // The column heads belong to the list view; grid cards have no columns.
        if (!grid) {
            g.method_51433(this.field_22793, class_1074.method_4662("sorted.search.column.item"), nameX(), headY + 3, Theme.TEXT_FAINT, false);
            String totalHead = class_1074.method_4662("sorted.search.column.total");
            g.method_51433(this.field_22793, totalHead, countRight() - this.field_22793.method_1727(totalHead), headY + 3, Theme.TEXT_FAINT, false);
            g.method_51433(this.field_22793, class_1074.method_4662("sorted.search.column.where"), whereX(), headY + 3, Theme.TEXT_FAINT, false);
        }

        // The rule marks where the list begins.
        g.method_25294(panelX + 6, listTop - 1, panelRight - 6, listTop, Theme.HAIRLINE);

        g.method_25294(panelX, listTop, panelRight, listBottom, Theme.PANEL);
        g.method_25294(panelX, listTop, panelRight, listTop + 1, Theme.BORDER);
        g.method_25294(panelX, listBottom - 1, panelRight, listBottom, Theme.BORDER);

        if (rows.isEmpty()) {
            renderEmpty(g);
        } else {
            // Rows half scrolled out of view are cut at the frame's inner edges. This is paired
            // with the pop below.
            g.method_44379(panelX, listTop + 1, panelRight, listBottom - 1);
            if (grid) renderGrid(g, mouseX, mouseY);
            else renderRows(g, mouseX, mouseY);
            g.method_44380();
        }

        renderScrollbar(g, mouseX, mouseY);

        // Drawn last so the list cannot paint across it.
        if (!searchField.method_1882().isEmpty()) {
            drawMask(g, RowIcons.CROSS, clearX(), TOOL_Y + (TOOL_H - 9) / 2,
                    overClear(mouseX, mouseY) ? Theme.TEXT : Theme.TEXT_FAINT);
        }

        renderTooltip(g, mouseX, mouseY);
    }

    private void renderScopes(class_332 g, int mouseX, int mouseY) {
        Scope[] all = Scope.values();
        for (int i = 0; i < all.length; i++) {
            int x = scopeX(i);
            int w = scopeW();
            boolean on = all[i] == scope;
            boolean hot = mouseX >= x && mouseX < x + w && mouseY >= SCOPE_Y && mouseY < SCOPE_Y + SCOPE_H;

            g.method_25294(x, SCOPE_Y, x + w, SCOPE_Y + SCOPE_H,
                    on ? (hot ? Theme.BTN_ON_HOT : Theme.BTN_ON) : (hot ? Theme.BTN_FILL_HOT : Theme.PANEL));
            g.method_25294(x, SCOPE_Y, x + w, SCOPE_Y + 1, on ? Theme.BTN_EDGE_HI : Theme.HAIRLINE);
            g.method_25294(x, SCOPE_Y + SCOPE_H - 1, x + w, SCOPE_Y + SCOPE_H, on ? Theme.BTN_EDGE_HI : Theme.HAIRLINE);

            String label = all[i].label();
            String range = all[i].range();
            g.method_51433(this.field_22793, label, x + (w - this.field_22793.method_1727(label)) / 2, SCOPE_Y + 2,
                    on ? Theme.TEXT : (hot ? Theme.TEXT_HEAD : Theme.TEXT_DIM), false);
            g.method_51433(this.field_22793, range, x + (w - this.field_22793.method_1727(range)) / 2, SCOPE_Y + 11,
                    on ? Theme.TEXT_HEAD : Theme.TEXT_FAINT, false);
        }

        // The view toggle — its glyph shows the view a click switches to.
        plate(g, grid ? RowIcons.VIEW_LIST : RowIcons.VIEW_GRID, viewX(), SCOPE_Y + 2, mouseX, mouseY);
        // The names toggle exists only where there is a card to have names on.
        if (grid) plate(g, RowIcons.VIEW_LABELS, namesX(), SCOPE_Y + 2, mouseX, mouseY);
    }

    private void renderEmpty(class_332 g) {
        String head;
        String sub;
        WorldContainerCache cache = ContainerCacheManager.getActive();
        if (cache == null) {
            head = class_1074.method_4662("sorted.search.empty.no_cache");
            sub = class_1074.method_4662("sorted.search.empty.no_cache.hint");
        } else if (suggestion != null) {
            // Nothing in this scope, but a wider one has matches.
            head = class_1074.method_4662(scope.key() + ".empty");
            // Checked before the blank-query case, so a wider scope with results is always offered
            // first.
            sub = class_1074.method_4662("sorted.search.empty.try", suggestion.label());
        } else if (searchField.method_1882().isBlank()) {
            head = class_1074.method_4662("sorted.search.empty.no_range");
            sub = class_1074.method_4662("sorted.search.empty.no_range.hint");
        } else {
            head = class_1074.method_4662("sorted.search.empty.no_results");
            sub = class_1074.method_4662("sorted.search.empty.no_results.hint", searchField.method_1882());
        }

        // Roughly centres the two lines, head and sub, in the list area.
        int cy = listTop + (listBottom - listTop) / 2 - 10;
        g.method_51433(this.field_22793, head, panelX + (panelW - this.field_22793.method_1727(head)) / 2, cy, Theme.TEXT_DIM, false);
        sub = trim(sub, panelW - 12);
        g.method_51433(this.field_22793, sub, panelX + (panelW - this.field_22793.method_1727(sub)) / 2, cy + 12, Theme.TEXT_FAINT, false);
    }

    private void renderRows(class_332 g, int mouseX, int mouseY) {
        int cursor = listTop - scroll;
        for (int i = 0; i < rows.size(); i++) {
            Row r = rows.get(i);
            // Only rows that touch the visible band are drawn, but cursor still advances for each
            // one so later rows stay in place.
            if (cursor + ROW_H > listTop && cursor < listBottom) renderRow(g, r, i, cursor, mouseX, mouseY);
            cursor += ROW_H;

            if (i == openRow) {
                int shown = placesShown();
                for (int j = 0; j < shown; j++) {
                    if (cursor + SUB_H > listTop && cursor < listBottom) renderPlace(g, r.places().get(j), cursor, mouseX, mouseY);
                    cursor += SUB_H;
                }
                // Matches the "+N more" line counted in contentHeight and hitAt.
                int hidden = r.places().size() - shown;
                if (hidden > 0) {
                    if (cursor + SUB_H > listTop && cursor < listBottom) {
                        g.method_51433(this.field_22793, class_1074.method_4662("sorted.more", hidden), nameX(), cursor + 3, Theme.TEXT_FAINT, false);
                    }
                    cursor += SUB_H;
                }
            }
            // Once past the bottom, nothing further can be visible.
            if (cursor > listBottom) break;
        }
    }

    // Two sizes, picked by {@link #gridNames}: compact cards cram a column count up; the wider (named)
    // cards trade columns for room to read the item under its icon.
    private int cardW() { return gridNames ? 48 : 36; }
    private int cardH() { return gridNames ? 46 : 30; }
    /**
     * At a panel width of 420: 412 / 36 = 11 compact columns, or 412 / 48 = 8 named ones. There is
     * always at least one.
     */
    private int cols() { return Math.max(1, (panelW - 8) / cardW()); }
    /**
     * Ceiling division: 20 items in 8 columns is 3 rows.
     */
    private int gridRows() { return (rows.size() + cols() - 1) / cols(); }
    /**
     * Centres the block of cards, splitting the leftover width between the two sides.
     */
    private int gridX() { return panelX + (panelW - cols() * cardW()) / 2; }
    private int gridY() { return listTop + 3 - scroll; }

    /** What is under the cursor in grid view — {@code -1} for none (the gutter around the cards). */
    private int gridHit(int mouseX, int mouseY) {
        if (mouseX < gridX() || mouseX >= gridX() + cols() * cardW()) return -1;
        if (mouseY < listTop || mouseY >= listBottom || mouseY < gridY()) return -1;
        // The mouseY < gridY() test above is needed because integer division rounds toward zero,
        // so a point a few pixels above the first card would otherwise map to row 0.
        int i = ((mouseY - gridY()) / cardH()) * cols() + (mouseX - gridX()) / cardW();
        // The bounds check rejects the empty slots after the last card of a partial final row,
        // e.g. 20 rows in 8 columns leaves 4 empty slots.
        return (i >= 0 && i < rows.size()) ? i : -1;
    }

    /** Grid view: the icon and the total under it, plus the name when names are on. */
    private void renderGrid(class_332 g, int mouseX, int mouseY) {
        int hot = gridHit(mouseX, mouseY);
        for (int i = 0; i < rows.size(); i++) {
            int cx = gridX() + (i % cols()) * cardW();
            int cy = gridY() + (i / cols()) * cardH();
            // Cards fully above or below the visible band are skipped.
            if (cy + cardH() <= listTop || cy >= listBottom) continue;
            renderCard(g, rows.get(i), cx, cy, i == hot);
        }
    }

    private void renderCard(class_332 g, Row r, int x, int y, boolean hot) {
        int w = cardW() - 2;
        if (hot) g.method_25294(x + 1, y + 1, x + 1 + w, y + cardH() - 1, Theme.ROW_HOVER);

        if (!r.icon().method_7960()) g.method_51427(r.icon(), x + (cardW() - 16) / 2, y + 3);
        String count = formatCount(r.total());
        g.method_51433(this.field_22793, count, x + 1 + (w - this.field_22793.method_1727(count)) / 2, y + 21, Theme.TEXT, false);
        if (!gridNames) return;

        // The name, wrapped over up to two lines and dimmed so the counts still read first.
        List<String> name = wrap(r.name(), w - 4, 2);
        for (int i = 0; i < name.size(); i++) {
            g.method_51433(this.field_22793, name.get(i), x + 1 + (w - this.field_22793.method_1727(name.get(i))) / 2,
                    y + 31 + i * 8, hot ? Theme.TEXT_DIM : Theme.TEXT_FAINT, false);
        }
    }

    /** Greedy word-wrap into at most {@code maxLines}, truncating the last. */
    private List<String> wrap(String s, int maxW, int maxLines) {
        List<String> out = new ArrayList<>();
        String rest = s.trim();
        // Stops one line short of maxLines. Whatever is left becomes the last line, truncated with
        // an ellipsis.
        while (out.size() < maxLines - 1 && field_22793.method_1727(rest) > maxW) {
            int cut = -1;
            // Finds the last space whose prefix still fits. The loop ends at the first space that
            // would not fit.
            for (int i = rest.indexOf(' '); i > 0 && field_22793.method_1727(rest.substring(0, i)) <= maxW; i = rest.indexOf(' ', i + 1)) {
                cut = i;
            }
            // A first word too wide for the line is still cut at its own space, then trimmed.
            if (cut < 0) cut = rest.indexOf(' ');
            // A single long word cannot be split, so it goes whole to the final trimmed line.
            if (cut < 0) break;
            out.add(trim(rest.substring(0, cut), maxW));
            rest = rest.substring(cut + 1);
        }
        out.add(trim(rest, maxW));
        return out;
    }

    private void renderRow(class_332 g, Row r, int i, int y, int mouseX, int mouseY) {
        boolean open = i == openRow;
        boolean hot = mouseX >= panelX && mouseX < panelRight && mouseY >= y && mouseY < y + ROW_H;

        // An open row keeps its wash whether hovered or not.
        if (open) {
            g.method_25294(panelX, y, panelRight, y + ROW_H, Theme.ROW_HOVER);
        } else if (hot) {
            g.method_25294(panelX, y, panelRight, y + ROW_H, Theme.ROW_HOVER);
        }

        // The chevron shows whether the row is expanded.
        drawMask(g, open ? RowIcons.CHEVRON_OPEN : RowIcons.CHEVRON_CLOSED,
                panelX + 5, y + (ROW_H - 9) / 2, hot ? Theme.TEXT : Theme.TEXT_FAINT);

        if (!r.icon().method_7960()) g.method_51427(r.icon(), panelX + 15, y + 3);
        int textY = y + 7;
        g.method_51433(this.field_22793, trim(r.name(), nameW()), nameX(), textY, Theme.TEXT, false);
        String total = formatCount(r.total());
        g.method_51433(this.field_22793, total, countRight() - this.field_22793.method_1727(total), textY, Theme.TEXT_HEAD, false);

        // Where it is now: the nearest place in this dimension, else which dimension — always one
        // line, so the rows stay uniform.
        Place nearest = nearest(r);
        if (nearest != null) {
            String place = nearest.label() + "  " + where(nearest);
            // The other places are only counted here. Opening the row lists them.
            if (r.places().size() > 1) place += "  " + class_1074.method_4662("sorted.search.plus_more", r.places().size() - 1);
            g.method_51433(this.field_22793, trim(place, whereW()), whereX(), textY, Theme.TEXT_DIM, false);
        }

        plate(g, RowIcons.LOCATE, locateX(), y + 3, mouseX, mouseY);
    }

    private void renderPlace(class_332 g, Place p, int y, int mouseX, int mouseY) {
        boolean hot = mouseX >= panelX && mouseX < panelRight && mouseY >= y && mouseY < y + SUB_H;
        if (hot) g.method_25294(panelX, y, panelRight, y + SUB_H, Theme.ROW_HOVER);

        // A leader where the icon would be — and the count keeps its column, so every digit still
        // stands one on top of the next all the way down.
        int textY = y + 2;
        // The place's count sits under its row's total, at the same right edge countRight.
        g.method_25294(panelX + 10, y, panelX + 11, y + SUB_H, Theme.HAIRLINE);
        g.method_51433(this.field_22793, trim(p.label(), nameW() - 8), nameX(), textY, hot ? Theme.TEXT : Theme.TEXT_DIM, false);
        String n = formatCount(p.count());
        g.method_51433(this.field_22793, n, countRight() - this.field_22793.method_1727(n), textY, Theme.TEXT_DIM, false);

        // Distance plus the full coordinates of the place.
        String at = where(p) + "   " + p.pos().method_10263() + " " + p.pos().method_10264() + " " + p.pos().method_10260();
        g.method_51433(this.field_22793, trim(at, whereW()), whereX(), textY, hot ? Theme.TEXT_DIM : Theme.TEXT_FAINT, false);
    }

    /** The place this row actually points at: nearest of this dimension, else the first one found. */
    private static Place nearest(Row r) {
        // A place in another dimension is kept only until some place in this dimension turns up.
        // Of those in this dimension, the smallest distance wins.
        Place best = null;
        for (Place p : r.places()) {
            if (p.distance() < 0) {
                if (best == null) best = p;
                continue;
            }
            if (best == null || best.distance() < 0 || p.distance() < best.distance()) best = p;
        }
        return best;
    }

    private void renderTooltip(class_332 g, int mouseX, int mouseY) {
        // The toggles say what a click on them does.
        // Only in grid view is there a names toggle to have a tooltip of its own.
        if (grid && mouseY >= SCOPE_Y && mouseY < SCOPE_Y + SCOPE_H
                && mouseX >= namesX() && mouseX < namesX() + 16) {
            g.method_51434(this.field_22793, List.of(class_2561.method_43471(
                    gridNames ? "sorted.search.names.hide" : "sorted.search.names.show")), mouseX, mouseY);
            return;
        }
        if (mouseY >= SCOPE_Y && mouseY < SCOPE_Y + SCOPE_H
                && mouseX >= viewX() && mouseX < viewX() + 16) {
            g.method_51434(this.field_22793, List.of(class_2561.method_43471(
                    grid ? "sorted.search.view.list" : "sorted.search.view.grid")), mouseX, mouseY);
            return;
        }
        // Tooltips are tested in the same order as clicks, so the one shown belongs to what a
        // click would hit.
        if (mouseY >= SCOPE_Y && mouseY < SCOPE_Y + SCOPE_H) {
            for (int i = 0; i < Scope.values().length; i++) {
                if (mouseX >= scopeX(i) && mouseX < scopeX(i) + scopeW()) {
                    g.method_51434(this.field_22793, List.of(class_2561.method_43471(Scope.values()[i].descriptionKey())),
                            mouseX, mouseY);
                    return;
                }
            }
        }

        if (!searchField.method_1882().isEmpty() && overClear(mouseX, mouseY)) {
            g.method_51434(this.field_22793, List.of(class_2561.method_43471("sorted.button.clear")), mouseX, mouseY);
            return;
        }

        if (mouseY < listTop || mouseY >= listBottom) return;

        // Grid view is all cards — no expansion, no locate button — so the card itself is the
        // click that locates everywhere.
        if (grid) {
            int i = gridHit(mouseX, mouseY);
            if (i >= 0) g.method_51434(this.field_22793, gridTooltip(rows.get(i)), mouseX, mouseY);
            return;
        }

        Hit hit = hitAt(mouseY);
        // Place lines and gaps have no tooltip. Only a row's locate button does.
        if (hit == null || hit.place() >= 0) return;

        if (mouseX >= locateX() && mouseX < locateX() + 16) {
            Row r = rows.get(hit.row());
            g.method_51434(this.field_22793, List.of(r.places().size() == 1
                    ? class_2561.method_43471("sorted.search.locate.one")
                    : class_2561.method_43469("sorted.search.locate.many", r.places().size())), mouseX, mouseY);
        }
    }

    /** Tooltip for a grid card: the name, the totals, up to {@link #MORE_SHOWN} places and the click hint. */
    private List<class_2561> gridTooltip(Row r) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43470(r.name()));
        lines.add(class_2561.method_43469(r.places().size() == 1
                ? "sorted.search.places.one" : "sorted.search.places.many",
                formatCount(r.total()), r.places().size()).method_27692(class_124.field_1080));

        // Grid view has no expansion, so the tooltip lists the places instead, capped like an open
        // row.
        int shown = Math.min(MORE_SHOWN, r.places().size());
        for (int i = 0; i < shown; i++) {
            var p = r.places().get(i);
            lines.add(class_2561.method_43470("  " + p.label() + "  " + formatCount(p.count())
                    + "  · " + where(p)).method_27692(class_124.field_1063));
        }
        if (r.places().size() > shown) lines.add(class_2561.method_43470("  ")
                .method_10852(class_2561.method_43469("sorted.more", r.places().size() - shown))
                .method_27692(class_124.field_1063));

        lines.add(class_2561.method_43471("sorted.search.locate.click").method_27692(class_124.field_1080));
        return lines;
    }

    // The clear button stands inside the search box, against its right edge.
    private int clearX() { return panelRight - 6 - 9; }
    private int clearY() { return TOOL_Y + (TOOL_H - 9) / 2; }

    private boolean overClear(int mouseX, int mouseY) {
        // The 3px of slack makes the target 15px square.
        int pad = 3;   // a little slack around the 9px mark
        return mouseX >= clearX() - pad && mouseX < clearX() + 9 + pad
                && mouseY >= clearY() - pad && mouseY < clearY() + 9 + pad;
    }

    // ── shared chrome: the button and its glyph ──

    /** A 16px control with a glyph drawn over it. */
    private void plate(class_332 g, String[] mask, int x, int y, int mouseX, int mouseY) {
        boolean hot = mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16;
        int x1 = x + 16;
        int y1 = y + 16;

        g.method_25294(x, y, x1, y1, hot ? Theme.BTN_FILL_HOT : Theme.BTN_FILL);              // body
        g.method_25294(x, y, x1 - 1, y + 1, hot ? Theme.BTN_EDGE_HI_HOT : Theme.BTN_EDGE_HI); // top edge
        g.method_25294(x, y, x + 1, y1 - 1, hot ? Theme.BTN_EDGE_HI_HOT : Theme.BTN_EDGE_HI); // left edge
        g.method_25294(x + 1, y1 - 1, x1, y1, Theme.BTN_EDGE_LO);                             // bottom shade
        g.method_25294(x1 - 1, y + 1, x1, y1, Theme.BTN_EDGE_LO);                             // right shade

        drawMask(g, mask, x + 4, y + 4, hot ? Theme.TEXT : Theme.TEXT_HEAD);
    }

    // Draws a glyph given as rows of text, one pixel per '#', merging runs into single fills.
    private static void drawMask(class_332 g, String[] mask, int x, int y, int colour) {
        for (int row = 0; row < mask.length; row++) {
            String line = mask[row];
            int runStart = -1;
            // The loop runs one past the end, so a run of '#' that reaches the end of the line is
            // still drawn.
            for (int col = 0; col <= line.length(); col++) {
                boolean lit = col < line.length() && line.charAt(col) == '#';
                if (lit && runStart < 0) runStart = col;
                else if (!lit && runStart >= 0) {
                    g.method_25294(x + runStart, y + row, x + col, y + row + 1, colour);
                    runStart = -1;
                }
            }
        }
    }

    // ── scrollbar (drag to scroll) ──────────────────────────────────────

    private boolean hasBar() { return maxScroll() > 0; }
    private int barW() { return 3; }
    private int trackH() { return listBottom - listTop; }
    /**
     * The thumb's share of the track matches the visible share of the content, with a 12px
     * minimum. A 110px track over 337px of content gives a 35px thumb.
     */
    private int thumbH() { return Math.max(12, trackH() * trackH() / Math.max(1, contentHeight())); }
    private int thumbY() {
        // Max(1, ...) avoids dividing by zero; hasBar already keeps this from drawing when nothing
        // scrolls.
        return listTop + (trackH() - thumbH()) * scroll / Math.max(1, maxScroll());
    }

    private boolean onScrollbar(double mx, double my) {
        return hasBar() && mx >= barX() - 3 && mx < panelRight && my >= listTop && my < listBottom;
    }

    private void moveThumbTop(double top) {
        int travel = trackH() - thumbH();
        // With the thumb as tall as the track, there is no travel to map, so the list sits at the
        // top.
        if (travel <= 0) {
            scroll = 0;
            return;
        }
        // Maps the thumb's top across its travel onto 0..maxScroll, clamped so a drag past either
        // end stops there.
        scroll = Math.max(0,
                Math.min(maxScroll(), (int) Math.round((top - listTop) / travel * maxScroll())));
    }

    private void renderScrollbar(class_332 g, int mouseX, int mouseY) {
        if (!hasBar()) return;
        int bx = barX();
        int th = thumbH();
        int ty = thumbY();
        g.method_25294(bx, listTop, bx + barW(), listBottom, Theme.BAR_TRACK);
        boolean hot = draggingThumb || onScrollbar(mouseX, mouseY);
        g.method_25294(bx, ty, bx + barW(), ty + th, hot ? Theme.BAR_THUMB_HOT : Theme.BAR_THUMB);
    }

    // ── helpers ─────────────────────────────────────────────────────────

    private String trim(String s, int maxW) {
        // A non-positive width yields an empty string rather than a bare ellipsis.
        if (maxW <= 0) return "";
        if (this.field_22793.method_1727(s) <= maxW) return s;
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Keeps the longest prefix that still fits together with the ellipsis.
            if (this.field_22793.method_1727(b.toString() + c + "…") > maxW) break;
            b.append(c);
        }
        return b + "…";
    }

    /**
     * Highlights the given places that lie in the current dimension and closes the screen.
     * Places in other dimensions are skipped; if none are left, nothing happens.
     */
    private void highlight(List<Place> places) {
        String dim = currentDim();
        Set<class_2338> here = new HashSet<>();
        // Only places in the player's current dimension can be highlighted. The set also folds
        // duplicate positions into one.
        for (Place p : places) if (p.dim().equals(dim)) here.add(p.pos());
        // When nothing is left to highlight, the screen stays open.
        if (here.isEmpty()) return;

        ContainerHighlightManager.set(here);
        // Closing here returns to the parent screen, with the highlight left in place.
        method_25419();
    }

    // ── input ───────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int mx = (int) mouseX;
        int my = (int) mouseY;

        if (!searchField.method_1882().isEmpty() && overClear(mx, my)) {
            searchField.method_1852("");
            // Focus goes back to the field so typing can continue at once.
            method_25395(searchField);
            searchField.method_25365(true);
            return true;
        }

        // The view toggle. The geometry changes either way, so the open row and the scroll are reset.
        if (my >= SCOPE_Y && my < SCOPE_Y + SCOPE_H
                && mx >= viewX() && mx < viewX() + 16) {
            grid = !grid;
            ConfigManager.get().searchGridView = grid;
            ConfigManager.save();
            // Reset here as well as in rebuild-free paths, because the same row index now sits at
            // a different place.
            openRow = -1;
            scroll = 0;
            relayout();
            return true;
        }

        // The names toggle — only where grid view has cards to have names on.
        if (grid && my >= SCOPE_Y && my < SCOPE_Y + SCOPE_H
                && mx >= namesX() && mx < namesX() + 16) {
            gridNames = !gridNames;
            ConfigManager.get().searchGridNames = gridNames;
            ConfigManager.save();
            // The open row is left alone because grid view has no expansion. Card size changes, so
            // the layout is redone.
            scroll = 0;
            relayout();
            return true;
        }

        // The scope buttons.
        if (my >= SCOPE_Y && my < SCOPE_Y + SCOPE_H) {
            for (int i = 0; i < Scope.values().length; i++) {
                if (mx >= scopeX(i) && mx < scopeX(i) + scopeW()) {
                    scope = Scope.values()[i];
                    ConfigManager.get().searchScope = scope.name();
                    ConfigManager.save();
                    // A new scope is a new list, so the scroll and the open row are reset as a
                    // query change does.
                    scroll = 0;
                    openRow = -1;
                    rebuild();
                    return true;
                }
            }
        }

        // The scrollbar: grab the thumb (keeping the grab point), or jump there and grab it.
        if (onScrollbar(mx, my)) {
            int th = thumbH();
            int ty = thumbY();
            if (my >= ty && my < ty + th) {
                // Grabbing the thumb keeps the offset of the cursor within it, so the thumb does
                // not jump under the cursor.
                dragGrabOffset = my - ty;
            } else {
                // A click on the track centres the thumb on the cursor, then the drag carries on
                // from there.
                dragGrabOffset = th / 2.0;
                moveThumbTop(my - dragGrabOffset);
            }
            draggingThumb = true;
            return true;
        }

        // Grid view: a card is the whole affordance — find every place, however many there are.
        if (grid && mx >= panelX && mx < panelRight && my >= listTop && my < listBottom) {
            int i = gridHit(mx, my);
            if (i >= 0) {
                highlight(rows.get(i).places());
                return true;
            }
        }

        // Clicking in the empty space below the last row is nothing, rather than the nearest
        // thing that is a row.
        if (!grid && mx >= panelX && mx < panelRight && my >= listTop && my < listBottom) {
            Hit hit = hitAt(my);
            if (hit != null) {
                Row r = rows.get(hit.row());

                // A place line highlights just that place.
                if (hit.place() >= 0) {
                    highlight(List.of(r.places().get(hit.place())));
                    return true;
                }

                if (mx >= locateX() && mx < locateX() + 16) {
                    highlight(r.places());
                    return true;
                }

                // A second click on the open row closes it; a click on another row moves the
                // expansion there.
                openRow = openRow == hit.row() ? -1 : hit.row();
                // Opening or closing a row changes the content height, so the scroll is clamped
                // again.
                scroll = Math.max(0, Math.min(scroll, maxScroll()));
                return true;
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    private double dragGrabOffset;
    private boolean draggingThumb = false;

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) {
        if (draggingThumb) {
            moveThumbTop(mouseY - dragGrabOffset);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any release ends a drag, wherever the button was let go.
        draggingThumb = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double hAmt, double vAmt) {
        if (mouseY >= listTop && mouseY < listBottom) {
            // One notch moves one row or one card. A positive amount scrolls toward the top.
            scroll = Math.max(0, Math.min(maxScroll(),
                    scroll - (int) (vAmt * (grid ? cardH() : ROW_H))));
            return true;
        }
        return super.method_25401(mouseX, mouseY, hAmt, vAmt);
    }

    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public boolean method_25421() { return false; }
}
