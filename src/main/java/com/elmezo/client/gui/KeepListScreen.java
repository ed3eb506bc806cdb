/*
 * Shows the keep rules from KeepRules as a scrollable table and lets the player edit or add them.
 * rebuild() is the single point that recomputes state: it reads the filter text, builds one Rule
 * per visible entry with an inventory count from KeepBudget, ranks up to six not-yet-kept
 * catalogue items as offer rows below the rules, and clamps the scroll. Every edit (row plates,
 * offer clicks, Enter, reset, clear, typing) changes KeepRules or the filter and then calls
 * rebuild(). Drawing and hit-testing share the same geometry helpers, which derive from the edges
 * computed in method_25426, so those edges must be set before any render or input.
 */
package com.elmezo.client.gui;

import com.elmezo.client.KeepBudget;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.KeepRules;
import com.elmezo.config.ModConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;
import net.minecraft.class_7923;

/** The keep list: every rule with how many matching stacks are held, plus a search bar that offers items to add. */
public class KeepListScreen extends class_437 {
    /**
     * Upper bound on the panel width; narrower windows get their width minus 20 so a 10px margin
     * stays on each side.
     */
    private static final int PANEL_W = 420;
    private static final int TITLE_Y = 20;
    private static final int TOOL_Y = 34;
    private static final int TOOL_H = 18;
    private static final int COL_HEAD_H = 14;
    private static final int ROW_H = 22;
    private static final int BTN = 16; // every per-row control is a 16px icon plate
    private static final int GAP = 2;
    private static final int COL_GAP = 18; // clear air between the keep-count and the +/- nudge
    private static final int KEEP_W = 22; // the keep-count is right-aligned in this strip
    private static final int HOLD_W = 58; // the holding column is right-aligned in this strip
    /**
     * Caps the offer rows however many catalogue items match the query.
     */
    private static final int MAX_OFFERS = 6;

    /**
     * Screen that method_25419 reopens instead of leaving this one with nothing shown.
     */
    private final class_437 parent;

    /**
     * Layout edges, all zero until method_25426 runs; every geometry, hit-test and scroll helper
     * reads them.
     */
    private int panelX, panelRight, listTop, listBottom, rowsTop;

    /**
     * Null until method_25426 builds it, which is why rebuild() guards for it.
     */
    private class_342 filterBox;

    /** What one list row shows; {@code carried} is how many we can see in the inventory right now. */
    private record Rule(String id, int keep, class_1799 stack, int carried) {
        /**
         * An empty stack means stackFor could not turn the id into a registered item, so the row
         * draws a "?" and the raw id in the bad colour.
         */
        boolean orphaned() { return stack.method_7960(); }
        /**
         * Switches the holding column from a dash to a stack count.
         */
        boolean active() { return carried > 0; }
    }
    /**
     * Replaced wholesale by rebuild(), never edited in place; row indices below rules.size()
     * address it and higher ones address offers.
     */
    private List<Rule> rules = List.of();

    /** Add-here shortcuts: not-yet-kept items matched by the filter text. */
    private List<class_1792> offers = List.of();

    /** First visible row; both the rules and the offers count as rows. */
    private int scroll = 0;
    /**
     * Set by a press on the scrollbar and cleared by any mouse release; while set, every drag
     * event moves the thumb.
     */
    private boolean draggingThumb = false;
    /**
     * Distance from the thumb's top edge to the grab point, so the thumb does not jump under the
     * cursor; grabbing 5px below the top and dragging to y=100 places the top at 95.
     */
    private double dragGrabOffset;

    /** Transient confirmation under the list ("Added …", "X removed", "Defaults restored"). */
    private class_2561 notice = null;

    /**
     * The title comes from a translation key; the parent is kept for closing.
     */
    public KeepListScreen(class_437 parent) {
        super(class_2561.method_43471("sorted.screen.keep"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // A 300px-wide window gives w=280, panelX=10, panelRight=290; a 1000px window gives the
        // full 420 with panelX=290.
        int w = Math.min(PANEL_W, field_22789 - 20);
        panelX = (field_22789 - w) / 2;
        panelRight = panelX + w;
        // The list starts 6px below the filter row: 34+18+6 = 58, and rows begin after the 14px
        // column header at 72.
        listTop = TOOL_Y + TOOL_H + 6;
        rowsTop = listTop + COL_HEAD_H;
        // Reserves the bottom 74px for the notice, toggle row and action row, but never lets the
        // list shrink below one row (rowsTop+22 = 94).
        listBottom = Math.max(rowsTop + ROW_H, field_22790 - 74);

        filterBox = new class_342(field_22793, panelX, TOOL_Y, w, TOOL_H, class_2561.method_43473());
        filterBox.method_1880(128);
        filterBox.method_47404(class_2561.method_43471("sorted.keep_list.hint"));
        // Any text change drops the old notice and returns to the top, since the previous scroll
        // position belongs to a different row set.
        filterBox.method_1863(t -> { notice = null; scroll = 0; rebuild(); });
        method_37063(filterBox);
        method_48265(filterBox); // a fresh-opened list is for typing into

        // The toggles sit 48px and the actions 24px above the bottom, each 20px tall, leaving a
        // 4px gap between them.
        int togglesY = field_22790 - 48;
        // Three cells with two gaps; the last cell takes the remainder so the row ends exactly at
        // panelRight, e.g. w=420 gives third=138 and a last cell of 140 starting at panelX+280.
        int third = (w - GAP * 2) / 3;
        // The toggles' lambdas read and write the fields of this one config object, and each click
        // saves it through ConfigManager.
        ModConfig cfg = ConfigManager.get();
        method_37063(toggle(panelX, togglesY, third, "sorted.keep_list.tools", () -> cfg.protectAllTools, v -> cfg.protectAllTools = v, "sorted.keep_list.tools.tooltip"));
        method_37063(toggle(panelX + third + GAP, togglesY, third, "sorted.keep_list.enchanted", () -> cfg.protectEnchanted, v -> cfg.protectEnchanted = v, "sorted.keep_list.enchanted.tooltip"));
        method_37063(toggle(panelX + 2 * (third + GAP), togglesY, w - 2 * (third + GAP), "sorted.keep_list.named", () -> cfg.protectNamed, v -> cfg.protectNamed = v, "sorted.keep_list.named.tooltip"));

        int actionsY = field_22790 - 24;
        // Four equal cells with Done flush at the right edge, so the row reads as one family.
        int quarter = (w - GAP * 3) / 4;
        method_37063(class_4185.method_46430(class_2561.method_43471("sorted.keep_list.share"),
                        b -> class_310.method_1551().method_1507(new KeepShareScreen(this)))
                .method_46434(panelX, actionsY, quarter, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43471("sorted.keep_list.share.tooltip")))
                .method_46431());
        // Reset and clear both rebuild right away so the table shows the new rule set without
        // waiting for another input.
        method_37063(class_4185.method_46430(class_2561.method_43471("sorted.keep_list.defaults"), b -> {
            KeepRules.resetToDefaults();
            notice = class_2561.method_43471("sorted.keep_list.defaults.done");
            rebuild();
        }).method_46434(panelX + quarter + GAP, actionsY, quarter, 20)
          .method_46436(class_7919.method_47407(class_2561.method_43471("sorted.keep_list.defaults.tooltip")))
          .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("sorted.keep_list.clear_all"), b -> {
            KeepRules.clear();
            notice = class_2561.method_43471("sorted.keep_list.clear_all.done");
            rebuild();
        }).method_46434(panelX + 2 * (quarter + GAP), actionsY, quarter, 20)
          .method_46436(class_7919.method_47407(class_2561.method_43471("sorted.keep_list.clear_all.tooltip")))
          .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419())
                .method_46434(panelX + 3 * (quarter + GAP), actionsY, w - 3 * (quarter + GAP), 20).method_46431());

        // Runs last so the filter box exists and the row lists match the fresh layout.
        rebuild();
    }

    /**
     * The label is built from the value at creation; a click flips the value, saves, then relabels
     * from the value read back, so label and config stay in step.
     */
    private class_4185 toggle(int x, int y, int w, String nameKey, BooleanSupplier get, Consumer<Boolean> set, String tipKey) {
        return class_4185.method_46430(toggleLabel(nameKey, get.getAsBoolean()), b -> {
                    set.accept(!get.getAsBoolean()); // flip the live value on this same click
                    ConfigManager.save();
                    b.method_25355(toggleLabel(nameKey, get.getAsBoolean()));
                })
                .method_46434(x, y, w, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43471(tipKey)))
                .method_46431();
    }

    /**
     * Wraps the name and an on/off word in one translated label, with the state word coloured by
     * its value and the whole label in a single base colour.
     */
    private static class_2561 toggleLabel(String nameKey, boolean on) {
        return class_2561.method_43469("sorted.keep_list.toggle",
                        class_2561.method_43471(nameKey),
                        class_2561.method_43471(on ? "sorted.keep_list.toggle.on" : "sorted.keep_list.toggle.off")
                                .method_27692(on ? class_124.field_1060 : class_124.field_1063))
                .method_27692(class_124.field_1080);
    }

    // ---- per-row control geometry ----

    private int barX() { return panelRight - 6; }
    /** Four 16px plates with a gap between each. */
    private int buttonsLeft() { return barX() - 6 - 4 * BTN - 3 * GAP; }
    /**
     * With panelRight=710: barX=704, buttonsLeft = 704-6-64-6 = 628, so plates sit at 628, 646,
     * 664 and 682, keepRight=610 and holdRight=570.
     */
    private int btnX(int i) { return buttonsLeft() + i * (BTN + GAP); } // 0 −, 1 +, 2 ∞, 3 ✕
    private int keepRight() { return buttonsLeft() - COL_GAP; }
    private int holdRight() { return keepRight() - KEEP_W - COL_GAP; }
    private int nameX() { return panelX + 24; }
    /**
     * Whatever width is left between the name start and the holding strip; with the numbers above,
     * nameX=314 and the width is 570-58-18-314 = 180.
     */
    private int nameWidth() { return holdRight() - HOLD_W - COL_GAP - nameX(); }

    /**
     * Counts only whole rows and never fewer than one; a 300px-high window gives listBottom 226
     * and (226-72)/22 = 7 rows.
     */
    private int visibleRows() { return Math.max(1, (listBottom - rowsTop) / ROW_H); }
    /**
     * Offers are rows too, appended after the rules.
     */
    private int totalRows() { return rules.size() + offers.size(); }
    /**
     * 10 rules plus 2 offers with 7 visible rows allow scroll values 0 to 5.
     */
    private int maxScroll() { return Math.max(0, totalRows() - visibleRows()); }

    /**
     * Recomputes the rule rows, the offers and a valid scroll from the current filter, KeepRules
     * and inventory; callers run it after every change.
     */
    private void rebuild() {
        // Before the filter box exists the query counts as empty, which shows every rule and no
        // offers.
        String q = filterBox == null ? "" : filterBox.method_1882().trim().toLowerCase(Locale.ROOT);
        // Fetched once and shared by every rule's count in this pass.
        Set<Integer> held = KeepBudget.heldSlots();
        // With no player there is no inventory, and every rule then shows a count of zero.
        class_1661 inv = class_310.method_1551().field_1724 != null
                ? class_310.method_1551().field_1724.method_31548() : null;

        List<Rule> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : KeepRules.entries()) {
            class_1799 stack = stackFor(e.getKey());
            // A non-empty query keeps only rules whose id, path or lowered name scores a match;
            // orphaned rules have an empty name and can only match by id or path.
            if (!q.isEmpty() && score(e.getKey(), pathOf(e.getKey()), lower(stack), q) < 0) continue;
            out.add(new Rule(e.getKey(), e.getValue(), stack, countHeld(inv, held, e.getKey())));
        }
        rules = out;

        // Shortcuts only earn their rows while a query is actually being typed.
        offers = q.length() >= 2 ? findOffers(q) : List.of();
        // The rows can collapse under a shrinking filter; never strand the view past the end.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
    }

    /** Best-first catalogue matches that aren't already on the rule list. */
    private List<class_1792> findOffers(String q) {
        // Skips items that already have a rule, scores the rest against the query, and returns at
        // most MAX_OFFERS items best-first.
        List<Scored> scored = new ArrayList<>();
        for (CatalogEntry e : catalog()) {
            // Any keep value other than KEEP_NONE counts as an existing rule.
            if (KeepRules.keep(e.id()) != KeepRules.KEEP_NONE) continue; // already a rule — it's visible in the list
            int s = score(e.id(), e.path(), e.name(), q);
            if (s >= 0) scored.add(new Scored(e.item(), s, e.name()));
        }
        // Equal scores fall back to alphabetical order of the lowered display name, so the list
        // order does not shift between rebuilds.
        scored.sort(Comparator.comparingInt(Scored::score).thenComparing(Scored::name));
        List<class_1792> out = new ArrayList<>();
        for (Scored s : scored) {
            out.add(s.item());
            if (out.size() >= MAX_OFFERS) break;
        }
        return out;
    }

    /** One catalogue entry with its searchable strings pre-lowered, built lazily once. */
    private record CatalogEntry(class_1792 item, String id, String path, String name) {}
    /**
     * Filled on the first query of two or more characters and reused for the life of this screen
     * instance.
     */
    private List<CatalogEntry> catalog = null;

    /**
     * Walks the item registry once, recording id, path and lowered name for every item that has an
     * id and yields a non-empty stack.
     */
    private List<CatalogEntry> catalog() {
        if (catalog != null) return catalog;
        List<CatalogEntry> out = new ArrayList<>();
        for (class_1792 item : class_7923.field_41178) {
            class_2960 id = class_7923.field_41178.method_10221(item);
            if (id == null) continue;
            class_1799 stack = new class_1799(item);
            if (stack.method_7960()) continue;
            out.add(new CatalogEntry(item, id.toString(), id.method_12832(), lower(stack)));
        }
        catalog = out;
        return out;
    }

    /**
     * Returns the part after the first colon, so "a:b" becomes "b"; an id without a colon is
     * returned whole.
     */
    private static String pathOf(String id) {
        int i = id.indexOf(':');
        return i < 0 ? id : id.substring(i + 1);
    }

    /**
     * Empty stacks give an empty name, so orphaned rules never match on name.
     */
    private static String lower(class_1799 stack) {
        return stack.method_7960() ? "" : plainName(stack).toLowerCase(Locale.ROOT);
    }

    /** Best match strength for the query — lower wins, -1 means no match. */
    private static int score(String id, String path, String name, String q) {
        // Tiers, lower is better: exact path or name, name prefix, path prefix, name substring,
        // path substring, then full id. Query "ston" on name "stone" scores 1; on "cobblestone" it
        // scores 3; query "stone" on path "stone" scores 0.
        if (path.equals(q) || name.equals(q)) return 0;
        if (name.startsWith(q)) return 1;
        if (path.startsWith(q)) return 2;
        if (!name.isEmpty() && name.contains(q)) return 3;
        if (path.contains(q)) return 4;
        // The last tier catches queries that only match the part before the colon.
        if (id.toLowerCase(Locale.ROOT).contains(q)) return 5;
        return -1;
    }

    private static String plainName(class_1799 stack) {
        return stack.method_7964().getString();
    }

    /**
     * How many inventory stacks this rule holds. Keep-all rules count every matching stack in the
     * 36 main slots; other rules only count the slots the budget reserved.
     */
    private static int countHeld(class_1661 inv, Set<Integer> held, String id) {
        // No inventory gives zero, which the row shows as a dash.
        if (inv == null) return 0;
        int n = 0;
        // KEEP_ALL rules scan the 36 main slots; other rules count only the slots in the budget's
        // held set, so unreserved copies of the item are not counted.
        if (KeepRules.keep(id) == KeepRules.KEEP_ALL) {
            for (int i = 0; i < 36; i++) {
                class_1799 s = inv.method_5438(i);
                if (!s.method_7960() && KeepBudget.itemId(s).equals(id)) n++;
            }
        } else {
            for (int s : held) {
                class_1799 stack = inv.method_5438(s);
                if (!stack.method_7960() && KeepBudget.itemId(stack).equals(id)) n++;
            }
        }
        return n;
    }

    /**
     * Turns a rule id into a one-item stack; an unparseable id or an id with no registered item
     * both yield the empty stack, which marks the rule orphaned.
     */
    private static class_1799 stackFor(String id) {
        class_2960 key = class_2960.method_12829(id);
        if (key == null) return class_1799.field_8037;
        return class_7923.field_41178.method_17966(key).map(class_1799::new).orElse(class_1799.field_8037);
    }

    // ---- render ----

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // The base render runs first so the text, rows and overlays drawn below appear on top of
        // it.
        super.method_25394(g, mouseX, mouseY, delta);

        g.method_51433(field_22793, class_1074.method_4662("sorted.screen.keep"), panelX, TITLE_Y, Theme.TEXT, false);
        // Picks the singular key for exactly one rule and the plural key with the count otherwise.
        String count = KeepRules.size() == 1
                ? class_1074.method_4662("sorted.keep_list.rules.one") : class_1074.method_4662("sorted.keep_list.rules.many", KeepRules.size());
        g.method_51433(field_22793, count, panelRight - field_22793.method_1727(count), TITLE_Y, Theme.TEXT_FAINT, false);

        // Panel background with a 1px border line along its top and bottom edges.
        g.method_25294(panelX, listTop, panelRight, listBottom, Theme.PANEL);
        g.method_25294(panelX, listTop, panelRight, listTop + 1, Theme.BORDER);
        g.method_25294(panelX, listBottom - 1, panelRight, listBottom, Theme.BORDER);
        renderColumnHeads(g);

        // The empty state appears only when neither rules nor offers produce a row.
        if (totalRows() == 0) {
            renderEmpty(g);
        } else {
            renderRows(g, mouseX, mouseY);
        }
        renderScrollbar(g, mouseX, mouseY);

        // The notice is trimmed to the panel width and drawn just under the list.
        if (notice != null) {
            g.method_51433(field_22793, trim(notice.getString(), panelRight - panelX), panelX, listBottom + 5, Theme.TEXT_FAINT, false);
        }
        // The filter's clear button: only while there is something to clear.
        if (!filterBox.method_1882().isEmpty()) {
            drawMask(g, RowIcons.CROSS, clearX(), clearY(),
                    overClear(mouseX, mouseY) ? Theme.TEXT : Theme.TEXT_FAINT);
        }
        renderTooltip(g, mouseX, mouseY);
    }

    /**
     * The 9px clear cross sits inside the filter row at its right end, 15px left of panelRight and
     * 4px below the row top.
     */
    private int clearX() { return panelRight - 6 - 9; }
    private int clearY() { return TOOL_Y + 4; }
    private boolean overClear(int mouseX, int mouseY) {
        // Grows the 9px glyph into a 15px square target.
        int pad = 3; // forgiving hit box
        return mouseX >= clearX() - pad && mouseX < clearX() + 9 + pad
                && mouseY >= clearY() - pad && mouseY < clearY() + 9 + pad;
    }

    /**
     * Column heads are right-aligned to the same edges the row values use, so headings line up
     * with their numbers.
     */
    private void renderColumnHeads(class_332 g) {
        int y = listTop + 4;
        String holding = class_1074.method_4662("sorted.keep_list.column.holding");
        String keep = class_1074.method_4662("sorted.keep_list.column.keep");
        g.method_51433(field_22793, class_1074.method_4662("sorted.keep_list.column.item"), nameX(), y, Theme.TEXT_FAINT, false);
        g.method_51433(field_22793, holding, holdRight() - field_22793.method_1727(holding), y, Theme.TEXT_FAINT, false);
        g.method_51433(field_22793, keep, keepRight() - field_22793.method_1727(keep), y, Theme.TEXT_FAINT, false);
        g.method_25294(panelX + 6, listTop + COL_HEAD_H - 1, panelRight - 6, listTop + COL_HEAD_H, Theme.HAIRLINE);
    }

    /**
     * Since this runs only with zero rows, existing rules mean the filter hid all of them, which
     * selects the filtered wording.
     */
    private void renderEmpty(class_332 g) {
        boolean filtered = KeepRules.size() > 0;
        String head = class_1074.method_4662(filtered ? "sorted.keep_list.empty.filtered" : "sorted.keep_list.empty");
        String sub = class_1074.method_4662(filtered ? "sorted.keep_list.empty.filtered.hint" : "sorted.keep_list.empty.hint");
        // Centres the two lines in the row area; with rowsTop 72 and listBottom 226 the heading
        // sits at 72+77-10 = 139 and the hint 12px lower.
        int cy = rowsTop + (listBottom - rowsTop) / 2 - 10;
        int w = panelRight - panelX;
        g.method_51433(field_22793, head, panelX + (w - field_22793.method_1727(head)) / 2, cy, Theme.TEXT_DIM, false);
        sub = trim(sub, w - 12); // keep the hint inside the panel on narrow windows
        g.method_51433(field_22793, sub, panelX + (w - field_22793.method_1727(sub)) / 2, cy + 12, Theme.TEXT_FAINT, false);
    }

    /**
     * Draws only the visible window of rows starting at scroll, stopping early when the rows run
     * out.
     */
    private void renderRows(class_332 g, int mouseX, int mouseY) {
        int visible = visibleRows();
        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= totalRows()) break;
            int ry = rowsTop + i * ROW_H;
            // The hover band spans the whole row, controls included.
            boolean hot = mouseX >= panelX && mouseX < panelRight && mouseY >= ry && mouseY < ry + ROW_H;
            if (hot) g.method_25294(panelX, ry, panelRight, ry + ROW_H - 1, Theme.ROW_HOVER);
            if (idx < rules.size()) {
                renderRule(g, rules.get(idx), ry, mouseX, mouseY);
            } else {
                // Offer rows are indexed after all rule rows, hence the offset by rules.size().
                renderOffer(g, offers.get(idx - rules.size()), ry, hot);
            }
        }
    }

    private void renderRule(class_332 g, Rule r, int ry, int mouseX, int mouseY) {
        int textY = ry + 7;
        // Orphaned rules have no item to draw, so a "?" stands in the icon spot.
        if (r.orphaned()) {
            g.method_51433(field_22793, "?", panelX + 8, textY, Theme.BAD, false);
        } else {
            g.method_51427(r.stack(), panelX + 4, ry + 3);
        }
        String name = r.orphaned() ? r.id() : plainName(r.stack());
        g.method_51433(field_22793, trim(name, nameWidth()), nameX(), textY,
                r.orphaned() ? Theme.BAD : Theme.TEXT, false);

        // The holding column: brighter when it reads a real count out of the inventory.
        String holding = r.active()
                ? class_1074.method_4662(r.carried() == 1 ? "sorted.keep_list.stacks.one" : "sorted.keep_list.stacks.many", r.carried())
                : "—";
        g.method_51433(field_22793, holding, holdRight() - field_22793.method_1727(holding), textY,
                r.active() ? Theme.GOOD : Theme.TEXT_FAINT, false);

        // KEEP_ALL shows the translated "all" word; any other keep value shows its number.
        String keep = r.keep() == KeepRules.KEEP_ALL
                ? class_1074.method_4662("sorted.keep_list.all") : String.valueOf(r.keep());
        g.method_51433(field_22793, keep, keepRight() - field_22793.method_1727(keep), textY, Theme.TEXT_HEAD, false);

        // Centres the 16px plate in the 22px row, 3px from the top.
        int by = ry + (ROW_H - BTN) / 2;
        plate(g, RowIcons.MINUS, btnX(0), by, mouseX, mouseY, false, false);
        plate(g, RowIcons.PLUS, btnX(1), by, mouseX, mouseY, false, false);
        // Lit while the rule keeps all of the item.
        plate(g, RowIcons.INFINITY, btnX(2), by, mouseX, mouseY, r.keep() == KeepRules.KEEP_ALL, false);
        // The remove plate is the only armed one, drawn in the destructive colour.
        plate(g, RowIcons.CROSS, btnX(3), by, mouseX, mouseY, false, true);
    }

    /**
     * Offer rows show the icon, a dimmed name and an add label right-aligned to the keep column,
     * which brightens while the row is hovered.
     */
    private void renderOffer(class_332 g, class_1792 item, int ry, boolean hot) {
        int textY = ry + 7;
        class_1799 stack = new class_1799(item);
        g.method_51427(stack, panelX + 4, ry + 3);
        g.method_51433(field_22793, trim(plainName(stack), nameWidth()), nameX(), textY, Theme.TEXT_DIM, false);
        String add = class_1074.method_4662(hot ? "sorted.keep_list.offer.hot" : "sorted.keep_list.offer");
        g.method_51433(field_22793, add, keepRight() - field_22793.method_1727(add), textY,
                hot ? Theme.ACCENT : Theme.TEXT_FAINT, false);
    }

    /**
     * Tooltip priority is the clear cross, then a row's plates, then the rule details left of the
     * plates; offer rows and blank space get none.
     */
    private void renderTooltip(class_332 g, int mouseX, int mouseY) {
        if (!filterBox.method_1882().isEmpty() && overClear(mouseX, mouseY)) {
            g.method_51434(field_22793, List.of(class_2561.method_43471("sorted.button.clear")), mouseX, mouseY);
            return;
        }
        // Below or above the drawn rows there is nothing to explain.
        if (mouseY < rowsTop || mouseY >= rowsTop + visibleRows() * ROW_H) return;
        int i = (mouseY - rowsTop) / ROW_H;
        int idx = scroll + i;
        // Covers offer rows and indices past the end.
        if (idx >= rules.size()) return;
        Rule r = rules.get(idx);

        // Recomputes the same plate position renderRule uses, so tooltips match what is drawn.
        int by = rowsTop + i * ROW_H + (ROW_H - BTN) / 2;
        for (int b = 0; b < 4; b++) {
            if (over(mouseX, mouseY, btnX(b), by)) {
                String tip = switch (b) {
                    case 0 -> "sorted.keep_list.fewer";
                    case 1 -> "sorted.keep_list.more";
                    // The ∞ tooltip names the action a click would take, which depends on whether
                    // the rule already keeps everything.
                    case 2 -> r.keep() == KeepRules.KEEP_ALL
                            ? "sorted.keep_list.back_to_one" : "sorted.keep_list.keep_all_of_them";
                    default -> "sorted.keep_list.remove";
                };
                g.method_51434(field_22793, List.of(class_2561.method_43471(tip)), mouseX, mouseY);
                return;
            }
        }
        // Details appear only left of the plates; the 6px strip between the plates and the
        // scrollbar shows nothing.
        if (mouseX >= panelX && mouseX < buttonsLeft()) {
            g.method_51434(field_22793, ruleTooltip(r), mouseX, mouseY);
        }
    }

    /** Name, id, and what the rule means in plain words — for the row under the cursor. */
    private List<class_2561> ruleTooltip(Rule r) {
        // Always four lines: name, id, what the rule keeps, and what is held now; orphaned rules
        // put the id first and an unknown-id note second.
        List<class_2561> lines = new ArrayList<>();
        lines.add(r.orphaned()
                ? class_2561.method_43470(r.id()).method_27692(class_124.field_1061)
                : class_2561.method_43470(plainName(r.stack())));
        lines.add(r.orphaned()
                ? class_2561.method_43471("sorted.keep_list.unknown_id").method_27692(class_124.field_1063)
                : class_2561.method_43470(r.id()).method_27692(class_124.field_1063));
        lines.add(r.keep() == KeepRules.KEEP_ALL
                ? class_2561.method_43471("sorted.keep_list.keep_all").method_27692(class_124.field_1060)
                : class_2561.method_43469(r.keep() == 1 ? "sorted.keep_list.keeps.one" : "sorted.keep_list.keeps.many", r.keep())
                        .method_27692(class_124.field_1060));
        lines.add(r.active()
                ? class_2561.method_43469(r.carried() == 1 ? "sorted.keep_list.holding.one" : "sorted.keep_list.holding.many", r.carried())
                        .method_27692(class_124.field_1080)
                : class_2561.method_43471("sorted.keep_list.holding.none").method_27692(class_124.field_1063));
        return lines;
    }

    /**
     * Half-open 16px box, so adjacent plates two pixels apart never both report a hover.
     */
    private boolean over(int mouseX, int mouseY, int x, int y) {
        return mouseX >= x && mouseX < x + BTN && mouseY >= y && mouseY < y + BTN;
    }

    /** One button plate: raised, hover-lit, coloured by how destructive it is. */
    private void plate(class_332 g, String[] mask, int x, int y, int mouseX, int mouseY, boolean on, boolean armed) {
        boolean hot = over(mouseX, mouseY, x, y);
        int x1 = x + BTN, y1 = y + BTN;
        // Armed takes precedence over on, so a destructive plate stays red whatever its state.
        int fill = armed
                ? (hot ? Theme.BTN_ARMED_HOT : Theme.BTN_ARMED)  // destructive: red
                : on ? (hot ? Theme.BTN_ON_HOT : Theme.BTN_ON)
                : (hot ? Theme.BTN_FILL_HOT : Theme.BTN_FILL);
        g.method_25294(x, y, x1, y1, fill);
        // Bevel: light top-left edge, brighter on hover; dark bottom-right edge.
        g.method_25294(x, y, x1 - 1, y + 1, hot ? Theme.BTN_EDGE_HI_HOT : Theme.BTN_EDGE_HI);
        g.method_25294(x, y, x + 1, y1 - 1, hot ? Theme.BTN_EDGE_HI_HOT : Theme.BTN_EDGE_HI);
        g.method_25294(x + 1, y1 - 1, x1, y1, Theme.BTN_EDGE_LO);
        g.method_25294(x1 - 1, y + 1, x1, y1, Theme.BTN_EDGE_LO);
        // The glyph is drawn 3px in from the plate's top-left corner.
        int inset = 3;
        drawMask(g, mask, x + inset, y + inset, hot ? Theme.TEXT : Theme.TEXT_HEAD);
    }

    /** Bitmap glyph: every '#' in the mask is one lit pixel. */
    private static void drawMask(class_332 g, String[] mask, int x, int y, int colour) {
        // Draws each row of the mask as a few rectangles instead of one per pixel.
        for (int row = 0; row < mask.length; row++) {
            String line = mask[row];
            int runStart = -1; // coalesce horizontal runs into one fill rect
            // Running one column past the end acts as an unlit sentinel that flushes a run
            // reaching the line's end; ".##.#" yields rectangles over columns 1–2 and 4.
            for (int col = 0; col <= line.length(); col++) {
                boolean lit = col < line.length() && line.charAt(col) == '#';
                if (lit && runStart < 0) {
                    runStart = col;
                } else if (!lit && runStart >= 0) {
                    g.method_25294(x + runStart, y + row, x + col, y + row + 1, colour);
                    runStart = -1;
                }
            }
        }
    }

    /**
     * The bar appears only when the rows overflow the visible window.
     */
    private boolean hasBar() { return maxScroll() > 0; }
    private int barW() { return 3; }
    private int trackH() { return listBottom - rowsTop; }
    /**
     * The thumb is proportional to the visible share with a 12px minimum; track 154, 7 of 12 rows
     * gives 154*7/12 = 89.
     */
    private int thumbH() { return Math.max(12, trackH() * visibleRows() / Math.max(1, totalRows())); }
    /**
     * With those numbers and scroll 5 of 5, the thumb top is 72 + 65*5/5 = 137; the max(1, …)
     * avoids dividing by zero when there is no scroll.
     */
    private int thumbY() { return rowsTop + (trackH() - thumbH()) * scroll / Math.max(1, maxScroll()); }

    private boolean onScrollbar(double mx, double my) {
        // The hit area reaches 3px left of the bar to make the thin bar easier to grab.
        return hasBar() && mx >= barX() - 3 && mx < panelRight && my >= rowsTop && my < listBottom;
    }

    /** Grab or track-click: map the thumb's top edge to a scroll position. */
    private void moveThumbTop(double top) {
        // Inverse of thumbY: a top of 98 with travel 65 and maxScroll 5 maps to round(26/65*5) =
        // 2.
        int travel = trackH() - thumbH();
        // A thumb that fills the track leaves no travel, so the only position is the top.
        if (travel <= 0) { scroll = 0; return; }
        scroll = Math.max(0, Math.min(maxScroll(), (int) Math.round((top - rowsTop) / travel * maxScroll())));
    }

    private void renderScrollbar(class_332 g, int mouseX, int mouseY) {
        if (!hasBar()) return;
        int bx = barX(), th = thumbH(), ty = thumbY();
        g.method_25294(bx, rowsTop, bx + barW(), listBottom, Theme.BAR_TRACK);
        boolean hot = draggingThumb || onScrollbar(mouseX, mouseY);
        g.method_25294(bx, ty, bx + barW(), ty + th, hot ? Theme.BAR_THUMB_HOT : Theme.BAR_THUMB);
    }

    /**
     * Cuts the string to fit and appends an ellipsis, measuring each candidate with the ellipsis
     * included; a width at or below zero gives an empty string, and if not even one character fits
     * the result is the ellipsis alone.
     */
    private String trim(String s, int maxW) {
        if (maxW <= 0) return "";
        if (field_22793.method_1727(s) <= maxW) return s;
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (field_22793.method_1727(b.toString() + c + "…") > maxW) break;
            b.append(c);
        }
        return b + "…";
    }

    // ---- input ----

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Truncated to ints so they match the integer geometry of the hit tests.
        int mx = (int) mouseX, my = (int) mouseY;
        // The clear cross is tested first because it sits over the filter box, which would
        // otherwise take the click.
        if (!filterBox.method_1882().isEmpty() && overClear(mx, my)) {
            filterBox.method_1852("");
            method_25395(filterBox); // typing continues into the now-empty box
            filterBox.method_25365(true);
            return true;
        }
        // The scrollbar lies inside the row band's width, so it must be tested before rows or its
        // clicks would hit row controls.
        if (onScrollbar(mx, my)) {
            int th = thumbH(), ty = thumbY();
            // Grabbing the thumb keeps the grab offset; clicking the bare track centres the thumb
            // on the cursor at once and the same press can go on dragging.
            if (my >= ty && my < ty + th) dragGrabOffset = my - ty;
            else { dragGrabOffset = th / 2.0; moveThumbTop(my - dragGrabOffset); }
            draggingThumb = true;
            return true;
        }
        // Clicks within the drawn rows are resolved to a row, then to a plate or an offer.
        if (mx >= panelX && mx < panelRight && my >= rowsTop && my < rowsTop + visibleRows() * ROW_H) {
            int i = (my - rowsTop) / ROW_H;
            int idx = scroll + i;
            if (idx < rules.size()) {
                Rule r = rules.get(idx);
                int by = rowsTop + i * ROW_H + (ROW_H - BTN) / 2;
                for (int b = 0; b < 4; b++) {
                    if (over(mx, my, btnX(b), by)) {
                        switch (b) {
                            // Steps the keep count down or up; the limits are enforced by
                            // stepClamped.
                            case 0 -> KeepRules.stepClamped(r.id(), false);
                            case 1 -> KeepRules.stepClamped(r.id(), true);
                            // Toggle between keeping all and keeping one.
                            case 2 -> KeepRules.set(r.id(), r.keep() == KeepRules.KEEP_ALL ? 1 : KeepRules.KEEP_ALL);
                            // Removal sets KEEP_NONE and names the removed rule in the notice, by
                            // id when the rule is orphaned.
                            default -> {
                                KeepRules.set(r.id(), KeepRules.KEEP_NONE);
                                notice = class_2561.method_43469("sorted.keep_list.removed",
                                        r.orphaned() ? r.id() : plainName(r.stack()));
                            }
                        }
                        // Rebuilt so the row shows its new value, or disappears and may come back
                        // as an offer.
                        rebuild();
                        return true;
                    }
                }
                return true; // swallow misses inside a row
            }
            // Remaining indices within totalRows are offer rows; clicking anywhere on one adds it.
            if (idx < totalRows()) {
                keep(offers.get(idx - rules.size()));
                return true;
            }
        }
        // Clicks outside the list reach the base handling, which includes the buttons and the
        // filter box.
        return super.method_25402(mouseX, mouseY, button);
    }

    /** Adds a rule keeping one of the item and confirms it under the list. */
    private void keep(class_1792 item) {
        // Builds a stack only to get the display name for the notice.
        class_1799 stack = new class_1799(item);
        // The rule is keyed by the item's registry id string and starts at keeping one.
        KeepRules.set(class_7923.field_41178.method_10221(item).toString(), 1);
        notice = class_2561.method_43469("sorted.keep_list.added", plainName(stack));
        rebuild(); // the item leaves the offers and shows up among the rules
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) {
        // While dragging, the cursor minus the grab offset is the new thumb top.
        if (draggingThumb) { moveThumbTop(mouseY - dragGrabOffset); return true; }
        return super.method_25403(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Cleared on any release so a drag cannot stick after the button is let go.
        draggingThumb = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double hAmt, double vAmt) {
        // Wheel events over the list move exactly one row each, whatever their size, clamped to
        // the valid range; outside the list they pass on.
        if (mouseY >= listTop && mouseY < listBottom) {
            scroll = Math.max(0, Math.min(maxScroll(), scroll + (vAmt > 0 ? -1 : vAmt < 0 ? 1 : 0)));
            return true;
        }
        return super.method_25401(mouseX, mouseY, hAmt, vAmt);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter adds the top shortcut.
        boolean enter = keyCode == 257 || keyCode == 335; // main / numpad enter
        // Enter is taken only when there is an offer to add; otherwise the key goes to the base
        // handling.
        if (enter && !offers.isEmpty()) {
            keep(offers.get(0));
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Closing returns to the screen this one was opened from.
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
