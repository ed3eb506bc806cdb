// Stand-in for YACL's OptionGroup: a named run of options inside a category.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;

public interface OptionGroup {
    /** Null for the unnamed group of options added straight to a category. */
    class_2561 name();
    OptionDescription description();
    List<Option<?>> options();

    static Builder createBuilder() { return new Builder(); }

    record Impl(class_2561 name, OptionDescription description, List<Option<?>> options) implements OptionGroup {}

    /**
     * YACL's group builder also has collapsed, which this builder lacks.
     */
    final class Builder {
        private class_2561 name = class_2561.method_43470("");
        private OptionDescription description = OptionDescription.EMPTY;
        private final List<Option<?>> options = new ArrayList<>();

        public Builder name(class_2561 name) { this.name = name; return this; }
        public Builder description(OptionDescription description) { this.description = description; return this; }
        public Builder option(Option<?> option) { options.add(option); return this; }
        public OptionGroup build() { return new Impl(name, description, List.copyOf(options)); }
    }
}
