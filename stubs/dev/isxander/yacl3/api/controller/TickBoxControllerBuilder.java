// Stand-in for YACL's tick-box controller builder: a boolean shown as ON/OFF that a click flips.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import net.minecraft.class_2561;

/**
 * Shows ON or OFF as text, whereas YACL's tick box draws a checkbox.
 */
public final class TickBoxControllerBuilder implements ControllerBuilder<Boolean> {
    private final Option<Boolean> option;

    private TickBoxControllerBuilder(Option<Boolean> option) { this.option = option; }

    public static TickBoxControllerBuilder create(Option<Boolean> option) { return new TickBoxControllerBuilder(option); }

    @Override
    public Controller<Boolean> build() {
        return new Controller<>() {
            @Override public class_2561 formatValue() { return class_2561.method_43470(on() ? "ON" : "OFF"); }
            @Override public void click() { option.requestSet(!on()); }
            private boolean on() { return Boolean.TRUE.equals(option.pendingValue()); }
        };
    }
}
