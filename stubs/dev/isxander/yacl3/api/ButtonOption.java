// Stand-in for YACL's ButtonOption: a named row whose button runs an action with the config screen.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.gui.YACLScreen;
import java.util.function.BiConsumer;
import net.minecraft.class_2561;

public interface ButtonOption extends Option<BiConsumer<YACLScreen, ButtonOption>> {
    class_2561 text();
    BiConsumer<YACLScreen, ButtonOption> action();
    @Override default BiConsumer<YACLScreen, ButtonOption> pendingValue() { return action(); }

    static Builder createBuilder() { return new Builder(); }

    record Impl(class_2561 name, OptionDescription description, class_2561 text,
                BiConsumer<YACLScreen, ButtonOption> action) implements ButtonOption {}

    final class Builder {
        private class_2561 name = class_2561.method_43470("");
        private OptionDescription description = OptionDescription.EMPTY;
        private class_2561 text = class_2561.method_43470("");
        /**
         * Name and action fall back to empty text and a no-op; YACL's build throws when either was
         * never set.
         */
        private BiConsumer<YACLScreen, ButtonOption> action = (s, o) -> {};

        public Builder name(class_2561 name) { this.name = name; return this; }
        public Builder description(OptionDescription description) { this.description = description; return this; }
        public Builder text(class_2561 text) { this.text = text; return this; }
        public Builder action(BiConsumer<YACLScreen, ButtonOption> action) { this.action = action; return this; }
        public ButtonOption build() { return new Impl(name, description, text, action); }
    }
}
