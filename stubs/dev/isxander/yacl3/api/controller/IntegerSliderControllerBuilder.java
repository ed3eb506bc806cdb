// Stand-in for YACL's integer slider builder: a whole number in a range that a click steps up (wrapping) or typed text sets.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import java.util.function.Function;
import net.minecraft.class_2561;

public final class IntegerSliderControllerBuilder implements ControllerBuilder<Integer> {
    private final Option<Integer> option;
    private int min = 0, max = 100, step = 1;
    private Function<Integer, class_2561> formatter = v -> class_2561.method_43470(String.valueOf(v));

    private IntegerSliderControllerBuilder(Option<Integer> option) { this.option = option; }

    public static IntegerSliderControllerBuilder create(Option<Integer> option) { return new IntegerSliderControllerBuilder(option); }

    public IntegerSliderControllerBuilder range(Integer min, Integer max) { this.min = min; this.max = max; return this; }
    public IntegerSliderControllerBuilder step(Integer step) { this.step = Math.max(1, step); return this; }
    public IntegerSliderControllerBuilder formatValue(Function<Integer, class_2561> formatter) { this.formatter = formatter; return this; }

    @Override
    public Controller<Integer> build() {
        return new Controller<>() {
            @Override public class_2561 formatValue() { return formatter.apply(value()); }
            // A click steps up and wraps past max to min, whereas YACL's slider is dragged and
            // never wraps.
            @Override public void click() { int v = value() + step; option.requestSet(v > max ? min : v); }
            @Override public boolean typeable() { return true; }
            @Override public String text() { return String.valueOf(value()); }

            @Override public boolean type(String text) {
                int v;
                try { v = Integer.parseInt(text.trim()); } catch (NumberFormatException e) { return false; }
                v = Math.max(min, Math.min(max, v));
                v = min + Math.round((v - min) / (float) step) * step; // snap to the step grid
                option.requestSet(v > max ? v - step : v);
                return true;
            }

            private int value() { Integer v = option.pendingValue(); return v == null ? min : v; }
        };
    }
}
