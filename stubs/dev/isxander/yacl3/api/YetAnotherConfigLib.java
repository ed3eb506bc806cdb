// Stand-in for YACL's YetAnotherConfigLib: a titled set of categories with a save callback, shown by a generated screen.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.gui.YACLScreen;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * options, changed and saveAll exist only in this class; YACL has no such methods and saves from
 * its own screen.
 */
public final class YetAnotherConfigLib {
    private final class_2561 title;
    private final List<ConfigCategory> categories;
    private final Runnable saveFunction;

    private YetAnotherConfigLib(class_2561 title, List<ConfigCategory> categories, Runnable saveFunction) {
        this.title = title;
        this.categories = List.copyOf(categories);
        this.saveFunction = saveFunction;
    }

    public static Builder createBuilder() { return new Builder(); }

    public class_2561 title() { return title; }
    public List<ConfigCategory> categories() { return categories; }

    /** Every option of every category and group, in order (a list option counts as one option). */
    public List<Option<?>> options() {
        List<Option<?>> out = new ArrayList<>();
        for (ConfigCategory c : categories) {
            for (OptionGroup g : c.groups()) {
                if (g instanceof ListOption<?> l) out.add(l);
                else out.addAll(g.options());
            }
        }
        return out;
    }

    public boolean changed() {
        for (Option<?> o : options()) if (o.changed()) return true;
        return false;
    }

    /** Writes every changed option through its binding, then runs the save callback. */
    public void saveAll() {
        for (Option<?> o : options()) if (o.changed()) o.applyValue();
        saveFunction.run();
    }

    public class_437 generateScreen(class_437 parent) { return new YACLScreen(this, parent); }

    public static final class Builder {
        private class_2561 title;
        private final List<ConfigCategory> categories = new ArrayList<>();
        private Runnable save = () -> {};

        public Builder title(class_2561 title) { this.title = title; return this; }
        public Builder category(ConfigCategory category) { categories.add(category); return this; }
        public Builder save(Runnable save) { this.save = save; return this; }

        /**
         * A missing title becomes empty text and no categories are allowed here, whereas YACL's
         * build rejects both.
         */
        public YetAnotherConfigLib build() {
            return new YetAnotherConfigLib(title != null ? title : class_2561.method_43470(""), categories, save);
        }
    }
}
