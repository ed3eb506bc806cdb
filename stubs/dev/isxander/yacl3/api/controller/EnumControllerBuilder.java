// Stand-in for YACL's enum controller builder: an enum value that a click moves to the next constant.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import java.util.function.Function;
import net.minecraft.class_2561;

public final class EnumControllerBuilder<E extends Enum<E>> implements ControllerBuilder<E> {
    private final Option<E> option;
    private Class<E> enumClass;
    private Function<E, class_2561> formatter = e -> class_2561.method_43470(e.name());

    private EnumControllerBuilder(Option<E> option) { this.option = option; }

    public static <E extends Enum<E>> EnumControllerBuilder<E> create(Option<E> option) { return new EnumControllerBuilder<>(option); }

    public EnumControllerBuilder<E> enumClass(Class<E> enumClass) { this.enumClass = enumClass; return this; }
    public EnumControllerBuilder<E> valueFormatter(Function<E, class_2561> formatter) { this.formatter = formatter; return this; }

    @Override
    public Controller<E> build() {
        return new Controller<>() {
            @Override public class_2561 formatValue() { return formatter.apply(option.pendingValue()); }

            // A click only moves forward and wraps to the first constant, whereas YACL's cycling
            // controller steps back on a right click.
            @Override public void click() {
                E v = option.pendingValue();
                E[] all = (enumClass != null ? enumClass : v.getDeclaringClass()).getEnumConstants();
                option.requestSet(all[v == null ? 0 : (v.ordinal() + 1) % all.length]);
            }
        };
    }
}
