// Stand-in for YACL's ConfigCategory: a named tab holding options and groups in the order they were added.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;

public final class ConfigCategory {
    private final class_2561 name;
    private final OptionDescription tooltip;
    private final List<OptionGroup> groups;

    private ConfigCategory(class_2561 name, OptionDescription tooltip, List<OptionGroup> groups) {
        this.name = name;
        this.tooltip = tooltip;
        this.groups = List.copyOf(groups);
    }

    public static Builder createBuilder() { return new Builder(); }

    public class_2561 name() { return name; }
    public OptionDescription tooltip() { return tooltip; }
    /** The groups in order; a run of options added straight to the category forms a group without a name. */
    public List<OptionGroup> groups() { return groups; }

    public static final class Builder {
        private class_2561 name;
        private OptionDescription tooltip = OptionDescription.EMPTY;
        private final List<OptionGroup> groups = new ArrayList<>();
        private List<Option<?>> loose;

        public Builder name(class_2561 name) { this.name = name; return this; }
        public Builder tooltip(class_2561... lines) { this.tooltip = OptionDescription.of(lines); return this; }

        /**
         * A run of loose options after a group starts a new unnamed group here; YACL gathers all
         * loose options into one root group placed first.
         */
        public Builder option(Option<?> option) {
            if (loose == null) {
                loose = new ArrayList<>();
                groups.add(new OptionGroup.Impl(null, OptionDescription.EMPTY, loose));
            }
            loose.add(option);
            return this;
        }

        public Builder group(OptionGroup group) { groups.add(group); loose = null; return this; }

        public ConfigCategory build() {
            // An unset name becomes empty text; YACL's build throws instead.
            return new ConfigCategory(name != null ? name : class_2561.method_43470(""), tooltip, groups);
        }
    }
}
