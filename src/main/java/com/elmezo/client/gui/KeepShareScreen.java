/*
 * Shows the player's keep-rules as a shareable text code, and reads a code from the clipboard to
 * preview and apply it. The code is built by encoding the current rules in id order and wrapped to
 * the panel's width. Read decodes the clipboard into pending and compares each entry with the
 * current rules to build the incoming rows. Merge and Replace are active only while pending holds
 * at least one rule; applying writes to KeepRules, re-encodes the code and repeats the read.
 * Layout fields are set in method_25426 and used by every draw call.
 */
package com.elmezo.client.gui;

import com.elmezo.config.KeepCode;
import com.elmezo.config.KeepRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_1074;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;
import net.minecraft.class_7923;

/**
 * Shares keep-rules as a text code: copy your own code to the clipboard, or read one from
 * the clipboard, preview what it would change, and then merge it into or replace your rules.
 */
public class KeepShareScreen extends class_437 {

    /**
     * PANEL_W is an upper bound; method_25426 shrinks the panel on narrow screens. ROW_H is the
     * height of one text row, and GAP is the space between neighbouring buttons.
     */
    private static final int PANEL_W = 420;
    private static final int TITLE_Y = 18;
    private static final int ROW_H = 11;
    private static final int GAP = 2;

    private final class_437 parent;

    private int panelX;
    private int panelRight;
    private int panelW;

    /**
     * Vertical bounds of the code panel and the incoming list, set in method_25426 and used by
     * both drawing and button placement.
     */
    private int codeTop;
    private int codeBottom;
    private int listTop;
    private int listBottom;

    /** Your code's text, already wrapped to the panel's width. */
    private List<String> codeLines = List.of();

    /** The code you would give away. */
    private String code = "";

    /** What the code you read would change, computed before you commit to anything. */
    private List<Incoming> incoming = List.of();

    /** Set after "Read", or null. Comes from somebody else. */
    private Map<String, Integer> pending = null;

    /**
     * Message drawn under the list, null until the first action; the colour travels with it
     * through say().
     */
    private class_2561 notice = null;
    private int noticeColour = Theme.TEXT_FAINT;

    /**
     * Kept as fields so refreshButtons can switch them on and off.
     */
    private class_4185 replaceButton;
    private class_4185 mergeButton;

    public KeepShareScreen(class_437 parent) {
        super(class_2561.method_43471("sorted.screen.keep_share"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Example: a 300-wide screen gives panelW 280, panelX 10 and panelRight 290, while a
        // 1000-wide screen gives 420, 290 and 710.
        panelW = Math.min(PANEL_W, this.field_22789 - 20);
        panelX = (this.field_22789 - panelW) / 2;
        panelRight = panelX + panelW;

        // The TreeMap hands the rules to encode in id order; if an id appears twice, the later
        // entry wins in toMap.
        code = KeepCode.encode(new TreeMap<>(toMap(KeepRules.entries())));
        // Width minus 12 matches the 6-pixel inset on each side where the lines are drawn.
        codeLines = wrap(code, panelW - 12);

        codeTop = 40;
        // Example: 3 wrapped lines give 40 + 6 + 33 + 4 = 83; an empty code gives no lines and a
        // 10-pixel panel.
        codeBottom = codeTop + 6 + codeLines.size() * ROW_H + 4;

        // The 30 pixels hold the Copy/Read row at codeBottom + 4 and the section label at listTop
        // - 12. The list stops 52 above the bottom to leave room for the notice and the bottom
        // buttons, but it is always at least one row tall.
        listTop = codeBottom + 30;
        listBottom = Math.max(listTop + ROW_H, this.field_22790 - 52);

        // Example: panelW 420 gives half = 209, so Read starts at panelX + 211 and is 209 wide.
        int half = (panelW - GAP) / 2;

        // The count in the message is read when the button is clicked, and it picks the singular
        // or plural key.
        method_37063(class_4185.method_46430(class_2561.method_43471("sorted.keep_share.copy"), btn -> {
            this.field_22787.field_1774.method_1455(code);
            say(class_2561.method_43469(KeepRules.size() == 1
                    ? "sorted.keep_share.copied.one" : "sorted.keep_share.copied.many", KeepRules.size()), Theme.GOOD);
        }).method_46434(panelX, codeBottom + 4, half, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43471("sorted.keep_share.copy.tooltip"))).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43471("sorted.keep_share.read"), btn -> read())
                .method_46434(panelX + half + GAP, codeBottom + 4, panelW - half - GAP, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43471("sorted.keep_share.read.tooltip"))).method_46431());

        // Example: panelW 420 gives third = 138; Back takes the remaining 140, so the row fills
        // the panel exactly.
        int third = (panelW - 2 * GAP) / 3;
        int y = this.field_22790 - 24;

        mergeButton = method_37063(class_4185.method_46430(class_2561.method_43471("sorted.keep_share.merge"),
                        btn -> apply(true))
                .method_46434(panelX, y, third, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43471("sorted.keep_share.merge.tooltip"))).method_46431());

        replaceButton = method_37063(class_4185.method_46430(class_2561.method_43471("sorted.keep_share.replace"),
                        btn -> apply(false))
                .method_46434(panelX + third + GAP, y, third, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43471("sorted.keep_share.replace.tooltip"))).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43471("gui.back"), btn -> method_25419())
                .method_46434(panelX + 2 * (third + GAP), y, panelW - 2 * (third + GAP), 20).method_46431());

        // Called last because both buttons must already exist. pending is not reset here, so after
        // a re-init the buttons get back the state of the last read.
        refreshButtons();
    }

    private static Map<String, Integer> toMap(List<Map.Entry<String, Integer>> entries) {
        Map<String, Integer> m = new TreeMap<>();
        for (Map.Entry<String, Integer> e : entries) m.put(e.getKey(), e.getValue());
        return m;
    }

    /**
     * A decoded code with no rules leaves both buttons disabled, the same as having nothing read.
     */
    private void refreshButtons() {
        boolean has = pending != null && !pending.isEmpty();
        mergeButton.field_22763 = has;
        replaceButton.field_22763 = has;
    }

    private void say(class_2561 message, int colour) {
        notice = message;
        noticeColour = colour;
    }

    private void read() {
        // Always reads whatever text is on the clipboard at the moment of the call.
        KeepCode.Result result = KeepCode.decode(this.field_22787.field_1774.method_1460());

        // On failure the previous read is dropped, so it can no longer be applied, and the error
        // key is shown in a warm colour.
        if (!result.ok()) {
            pending = null;
            incoming = List.of();
            say(class_2561.method_43471(result.error()), 0xFFE0A88A);
            refreshButtons();
            return;
        }

        pending = result.rules();

        // What the code would actually change, computed before anything is touched.
        List<Incoming> rows = new ArrayList<>();
        // A sorted copy lists the rows in id order. Example: a current rule of 64 and an incoming
        // 64 gives SAME; an incoming 32 gives CHANGE with was = 64; an id whose current value is
        // KEEP_NONE gives NEW.
        for (Map.Entry<String, Integer> e : new TreeMap<>(pending).entrySet()) {
            int was = KeepRules.keep(e.getKey());
            Change change = was == KeepRules.KEEP_NONE ? Change.NEW
                    : (was == e.getValue() ? Change.SAME : Change.CHANGE);
            rows.add(new Incoming(e.getKey(), e.getValue(), stackFor(e.getKey()), change, was));
        }
        incoming = rows;

        // fresh counts NEW and CHANGE rows. When it is zero, the ".nothing_new" suffix picks a
        // different message key; both counts are passed as arguments.
        long fresh = rows.stream().filter(i -> i.change() != Change.SAME).count();
        say(class_2561.method_43469((rows.size() == 1 ? "sorted.keep_share.read.one" : "sorted.keep_share.read.many")
                        + (fresh == 0 ? ".nothing_new" : ""), rows.size(), fresh),
                Theme.GOOD);
        refreshButtons();
    }

    private void apply(boolean merge) {
        // Guards against applying when nothing usable has been read.
        if (pending == null || pending.isEmpty()) return;

        // The earlier rule count is kept so the final message can show it next to the new count.
        int before = KeepRules.size();
        if (merge) KeepRules.merge(pending);
        else KeepRules.replaceAll(pending);

        // The code on screen now describes what you actually have.
        code = KeepCode.encode(new TreeMap<>(toMap(KeepRules.entries())));
        codeLines = wrap(code, panelW - 12);
        // This decodes the clipboard again, so with the same code still on it, each row is now
        // compared with the updated rules.
        read(); // re-diff

        // Said after the re-diff, whose own notice would otherwise replace it.
        say(class_2561.method_43469((merge ? "sorted.keep_share.merged" : "sorted.keep_share.replaced")
                        + (KeepRules.size() == 1 ? ".one" : ".many"), KeepRules.size(), before),
                Theme.GOOD);
    }

    /**
     * An id that fails to parse, or has no registry entry, gives the empty stack; renderIncoming
     * then shows the raw id in a warm colour.
     */
    private static class_1799 stackFor(String id) {
        class_2960 key = class_2960.method_12829(id);
        if (key == null) return class_1799.field_8037;
        return class_7923.field_41178.method_17966(key)
                .map(item -> new class_1799(item))
                .orElse(class_1799.field_8037);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);

        ctx.method_51433(this.field_22793, class_1074.method_4662("sorted.screen.keep_share"), panelX, TITLE_Y, Theme.TEXT, false);

        // Your code.
        section(ctx, class_1074.method_4662("sorted.keep_share.your_code"), codeTop - 12);
        panel(ctx, codeTop, codeBottom);
        // Each line is drawn 5 pixels below the previous row's start, inside the panel drawn just
        // above.
        for (int i = 0; i < codeLines.size(); i++) {
            String line = codeLines.get(i);
            int y = codeTop + 5 + i * ROW_H;
            // Only the first line can hold the prefix. If wrapping split it, startsWith fails and
            // the line is drawn in a single colour.
            if (i == 0 && line.startsWith(KeepCode.PREFIX)) {
                ctx.method_51433(this.field_22793, KeepCode.PREFIX, panelX + 6, y, Theme.ACCENT, false);
                ctx.method_51433(this.field_22793, line.substring(KeepCode.PREFIX.length()),
                        panelX + 6 + this.field_22793.method_1727(KeepCode.PREFIX), y, Theme.TEXT_DIM, false);
            } else {
                ctx.method_51433(this.field_22793, line, panelX + 6, y, Theme.TEXT_DIM, false);
            }
        }

        // What the code you read would change.
        section(ctx, class_1074.method_4662("sorted.keep_share.incoming"), listTop - 12);
        panel(ctx, listTop, listBottom);

        if (incoming.isEmpty()) {
            String msg = class_1074.method_4662("sorted.keep_share.incoming.empty");
            ctx.method_51433(this.field_22793, msg, panelX + (panelW - this.field_22793.method_1727(msg)) / 2,
                    listTop + (listBottom - listTop) / 2 - 4, Theme.TEXT_FAINT, false);
        } else {
            // Example: a list 100 pixels tall fits (100 - 8) / 11 = 8 rows; with 12 incoming
            // rules, the overflow line reports 4 more.
            int rows = Math.max(1, (listBottom - listTop - 8) / ROW_H);
            for (int i = 0; i < Math.min(rows, incoming.size()); i++) {
                renderIncoming(ctx, incoming.get(i), i);
            }
            if (incoming.size() > rows) {
                String more = class_1074.method_4662("sorted.more", incoming.size() - rows);
                ctx.method_51433(this.field_22793, more, panelX + 6, listTop + 4 + rows * ROW_H, Theme.TEXT_FAINT, false);
            }
        }

        if (notice != null) {
            // Drawn in the gap between the list and the bottom buttons.
            ctx.method_51433(this.field_22793, notice.getString(), panelX, listBottom + 5, noticeColour, false);
        }
    }

    /**
     * Right-aligned columns: the status label sits flush with panelRight - 6, and the value text
     * ends 10 pixels to its left. KEEP_ALL is shown as the localised "all", and a CHANGE row shows
     * "old → new".
     */
    private void renderIncoming(class_332 ctx, Incoming in, int i) {
        int y = listTop + 4 + i * ROW_H;

        String name = in.stack().method_7960() ? in.id() : in.stack().method_7964().getString();
        ctx.method_51433(this.field_22793, name, panelX + 6, y + 1,
                in.stack().method_7960() ? 0xFFE0A88A : Theme.TEXT_DIM, false);

        String all = class_1074.method_4662("sorted.keep_list.all");
        String keep = in.keep() == KeepRules.KEEP_ALL ? all : String.valueOf(in.keep());
        String mark = in.change() == Change.CHANGE
                ? (in.was() == KeepRules.KEEP_ALL ? all : String.valueOf(in.was())) + " \u2192 " + keep
                : keep;
        String label = class_1074.method_4662(in.change().label);

        int markX = panelRight - 6 - this.field_22793.method_1727(label) - 10;
        ctx.method_51433(this.field_22793, mark, markX - this.field_22793.method_1727(mark), y + 1, Theme.TEXT_HEAD, false);
        ctx.method_51433(this.field_22793, label, panelRight - 6 - this.field_22793.method_1727(label), y + 1, in.change().colour, false);
    }

    private void section(class_332 ctx, String label, int y) {
        ctx.method_51433(this.field_22793, label, panelX, y, Theme.TEXT_FAINT, false);
    }

    private void panel(class_332 ctx, int top, int bottom) {
        ctx.method_25294(panelX, top, panelRight, bottom, Theme.PANEL);
        ctx.method_25294(panelX, top, panelRight, top + 1, Theme.BORDER);
        ctx.method_25294(panelX, bottom - 1, panelRight, bottom, Theme.BORDER);
    }

    /**
     * Breaks before any character that would push the line past maxW, measured with the screen's
     * font, so the code is split mid-text with no regard for word boundaries. An empty string
     * yields an empty list.
     */
    private List<String> wrap(String s, int maxW) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (this.field_22793.method_1727(line.toString() + c) > maxW) {
                out.add(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        if (line.length() > 0) out.add(line.toString());
        return out;
    }

    @Override
    public void method_25419() {
        // Shows the parent screen again instead of just closing.
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Each status carries the translation key and the colour used for the right-hand column.
     */
    private enum Change {
        NEW("sorted.keep_share.change.new", Theme.GOOD),
        CHANGE("sorted.keep_share.change.changes", Theme.ACCENT),
        SAME("sorted.keep_share.change.same", Theme.TEXT_FAINT);

        final String label;
        final int colour;

        Change(String label, int colour) {
            this.label = label;
            this.colour = colour;
        }
    }

    /**
     * was holds the rule's current value at read time (KEEP_NONE for NEW); stack may be empty for
     * unknown ids.
     */
    private record Incoming(String id, int keep, class_1799 stack, Change change, int was) { }
}
