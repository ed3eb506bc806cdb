// Stand-in for YACL's LabelOption: a row that only shows a line of text.
package dev.isxander.yacl3.api;

import net.minecraft.class_2561;

/**
 * Only create is offered here; YACL's LabelOption also has createBuilder.
 */
public interface LabelOption extends Option<class_2561> {
    static LabelOption create(class_2561 label) { return new Impl(label); }

    record Impl(class_2561 name) implements LabelOption {
        @Override public OptionDescription description() { return OptionDescription.EMPTY; }
        @Override public class_2561 pendingValue() { return name; }
    }
}
