// Stand-in for YACL's generated config screen: category tabs, one row of plain buttons/text fields per option, Save and Done.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.LabelOption;
import dev.isxander.yacl3.api.ListOption;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/**
 * Only the visible page of rows is laid out, as plain buttons, text fields and drawn text.
 * Scrolling, tab switching, Save and list edits all replace this screen with a new one at the
 * chosen category and scroll offset. YACL's screen scrolls in place and gives each option a reset
 * button, which this one lacks.
 */
public class YACLScreen extends class_437 {
    private static final int TOP = 48, ROW = 22;

    public final YetAnotherConfigLib config;
    private final class_437 parent;
    private final int category, scroll;
    private final List<Drawn> drawn = new ArrayList<>();
    private int rowCount, visible;
    private class_4185 first, done;

    /** Text drawn at a position (group headers, labels, names beside text fields). */
    private record Drawn(class_2561 text, int x, int y) {}
    /** One content row: a group header, an option, a list's add row (entry -1) or one list entry. */
    private record Row(int indent, class_2561 header, Option<?> option, int entry) {}

    public YACLScreen(YetAnotherConfigLib config, class_437 parent) { this(config, parent, 0, 0); }

    private YACLScreen(YetAnotherConfigLib config, class_437 parent, int category, int scroll) {
        super(config.title());
        this.config = config;
        this.parent = parent;
        this.category = category;
        this.scroll = scroll;
    }

    @Override
    protected void method_25426() {
        if (first != null && method_25396().contains(first)) return; // widgets from an earlier init are still there
        first = null;
        drawn.clear();
        // Pending values are re-read from their bindings on each layout unless edited, so edits
        // survive the reopen that scrolling causes.
        for (Option<?> o : config.options()) if (!o.changed()) o.forgetPendingValue();
        List<ConfigCategory> cats = config.categories();
        int n = Math.max(1, cats.size()), tw = Math.min(100, (field_22789 - 20) / n - 2), tx = (field_22789 - n * (tw + 2) + 2) / 2;
        for (int i = 0; i < cats.size(); i++) {
            int idx = i;
            button(cats.get(i).name(), cats.get(i).tooltip(), tx + i * (tw + 2), 22, tw, b -> reopen(idx, 0)).field_22763 = i != category;
        }
        List<Row> rows = rows(category < cats.size() ? cats.get(category) : null);
        int w = Math.min(360, field_22789 - 20), x0 = (field_22789 - w) / 2;
        rowCount = rows.size();
        visible = Math.max(1, (field_22790 - 34 - TOP) / ROW);
        for (int i = scroll; i < Math.min(rowCount, scroll + visible); i++) {
            Row r = rows.get(i);
            layout(r, x0 + r.indent(), TOP + (i - scroll) * ROW, w - r.indent());
        }
        button(lit("Save"), null, field_22789 / 2 - 102, field_22790 - 26, 100, b -> { config.saveAll(); reopen(category, scroll); });
        done = button(lit("Done"), null, field_22789 / 2 + 2, field_22790 - 26, 100, b -> method_25419());
        refresh();
    }

    private static List<Row> rows(ConfigCategory cat) {
        List<Row> rows = new ArrayList<>();
        if (cat == null) return rows;
        for (OptionGroup g : cat.groups()) {
            if (g instanceof ListOption<?> l) {
                rows.add(new Row(0, null, l, -1));
                for (int i = 0; i < l.pendingValue().size(); i++) rows.add(new Row(10, null, l, i));
                continue;
            }
            if (g.name() != null) rows.add(new Row(0, g.name(), null, -1));
            for (Option<?> o : g.options()) rows.add(new Row(g.name() != null ? 10 : 0, null, o, -1));
        }
        return rows;
    }

    private void layout(Row r, int x, int y, int w) {
        if (r.header() != null) drawn.add(new Drawn(r.header(), x, y + 6));
        else if (r.option() instanceof ListOption<?> l) listRow(l, r.entry(), x, y, w);
        else if (r.option() instanceof LabelOption l) drawn.add(new Drawn(l.name(), x, y + 6));
        else if (r.option() instanceof ButtonOption b) button(join(b.name(), b.text()), b.description(), x, y, w, p -> b.action().accept(this, b));
        else valueRow(r.option(), true, x, y, w);
    }

    private <T> void listRow(ListOption<T> l, int entry, int x, int y, int w) {
        if (entry < 0) {
            button(join(l.name(), lit("Add entry")), l.description(), x, y, w, b -> edit(l, v -> v.add(l.initial())));
            return;
        }
        valueRow(l.entry(entry), false, x, y, w - 104);
        button(lit("Remove #" + (entry + 1)), null, x + w - 100, y, 100, b -> edit(l, v -> v.remove(entry)));
    }

    /** Adds or removes list entries; the rows are laid out again. */
    private <T> void edit(ListOption<T> l, Consumer<List<T>> change) {
        List<T> v = new ArrayList<>(l.pendingValue());
        change.accept(v);
        l.requestSet(v);
        reopen(category, scroll);
    }

    /** A value option: a button that clicks the controller and/or a text field that types into it. */
    private <T> void valueRow(Option<T> o, boolean named, int x, int y, int w) {
        Controller<T> c = o.controller();
        if (c == null) { drawn.add(new Drawn(o.name(), x, y + 6)); return; }
        class_342 field = null;
        int fw = 0;
        if (c.typeable()) {
            fw = c.clickable() ? 46 : named ? w / 2 : w;
            field = new class_342(field_22793, x + w - fw, y + 1, fw, 18, o.name());
            field.method_1880(256);
            field.method_1852(c.text());
        }
        class_4185 btn = null;
        if (c.clickable()) {
            class_342 f = field;
            btn = button(label(o, named), o.description(), x, y, w - (fw > 0 ? fw + 4 : 0), b -> {
                c.click();
                b.method_25355(label(o, named));
                if (f != null) f.method_1852(c.text());
                refresh();
            });
        } else if (named) {
            drawn.add(new Drawn(o.name(), x, y + 6));
        }
        if (field != null) {
            class_4185 b = btn;
            field.method_1863(s -> {
                if (!c.type(s)) return;
                if (b != null) b.method_25355(label(o, named));
                refresh();
            });
            method_37063(field);
        }
    }

    private static <T> class_2561 label(Option<T> o, boolean named) {
        return named ? join(o.name(), o.controller().formatValue()) : o.controller().formatValue();
    }

    private class_4185 button(class_2561 text, OptionDescription tip, int x, int y, int w, Consumer<class_4185> press) {
        var b = class_4185.method_46430(text, p -> press.accept(p)).method_46434(x, y, w, 20);
        class_2561 t = tip == null ? null : tip.text();
        if (t != null) b = b.method_46436(class_7919.method_47407(t));
        class_4185 built = b.method_46431();
        method_37063(built);
        if (first == null) first = built;
        return built;
    }

    private static class_2561 lit(String s) { return class_2561.method_43470(s); }

    private static class_2561 join(class_2561 name, class_2561 value) { return lit(name.getString() + ": " + value.getString()); }

    /** The Done button reads Cancel while there are unsaved changes (closing drops them). */
    private void refresh() { if (done != null) done.method_25355(lit(config.changed() ? "Cancel" : "Done")); }

    /**
     * Each reopen builds a fresh screen, so widget state such as text focus is lost.
     */
    private void reopen(int cat, int sc) { class_310.method_1551().method_1507(new YACLScreen(config, parent, cat, sc)); }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        String t = method_25440().getString();
        g.method_51433(field_22793, t, (field_22789 - field_22793.method_1727(t)) / 2, 8, 0xFFFFFFFF, false);
        for (Drawn d : drawn) g.method_51433(field_22793, d.text().getString(), d.x(), d.y(), 0xFFE0E0E0, false);
        if (rowCount > visible) {
            String s = (scroll + 1) + "-" + Math.min(rowCount, scroll + visible) + " of " + rowCount + " (scroll for more)";
            g.method_51433(field_22793, s, 10, field_22790 - 20, 0xFF808080, false);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double hAmt, double vAmt) {
        // Each wheel notch moves three rows, clamped so the last page stays full.
        int to = Math.max(0, Math.min(rowCount - visible, scroll - (int) Math.round(vAmt * 3)));
        if (to != scroll) reopen(category, to);
        return true;
    }

    @Override
    public void method_25419() { class_310.method_1551().method_1507(parent); }
}
