// Stand-in for YACL's string controller builder: a text value edited by typing.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import net.minecraft.class_2561;

public final class StringControllerBuilder implements ControllerBuilder<String> {
    private final Option<String> option;

    private StringControllerBuilder(Option<String> option) { this.option = option; }

    public static StringControllerBuilder create(Option<String> option) { return new StringControllerBuilder(option); }

    @Override
    public Controller<String> build() {
        // Unlike YACL's controller, this one has no option() and builds no widget; text() and
        // type() stand in for on-screen editing.
        return new Controller<>() {
            @Override public class_2561 formatValue() { return class_2561.method_43470(text()); }
            @Override public boolean clickable() { return false; }
            @Override public boolean typeable() { return true; }
            @Override public String text() { String v = option.pendingValue(); return v == null ? "" : v; }
            @Override public boolean type(String text) { option.requestSet(text); return true; }
        };
    }
}
