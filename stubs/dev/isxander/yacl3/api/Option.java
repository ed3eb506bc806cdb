// Stand-in for YACL's Option: a named value bound to a getter and setter; edits stay pending until saved.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.class_2561;

/**
 * A value edit stays pending in Impl until applyValue writes it through the setter or
 * forgetPendingValue re-reads the binding.
 */
public interface Option<T> {
    class_2561 name();
    OptionDescription description();
    /**
     * These defaults give no controller, a null value and an ignored set, but YACL declares these
     * methods abstract.
     */
    default Controller<T> controller() { return null; }
    default T pendingValue() { return null; }
    default void requestSet(T value) {}
    /** True when the pending value was edited and differs from the bound value. */
    default boolean changed() { return false; }
    /** Writes the pending value through the binding's setter. */
    default void applyValue() {}
    /** Drops the pending edit and reads the bound value again. */
    default void forgetPendingValue() {}

    static <T> Builder<T> createBuilder() { return new Builder<>(); }

    class Impl<T> implements Option<T> {
        private final class_2561 name;
        private final OptionDescription description;
        private final T def;
        private final Supplier<T> getter;
        private final Consumer<T> setter;
        private final Controller<T> controller;
        private T pending;
        private boolean edited;

        public Impl(class_2561 name, OptionDescription description, T def, Supplier<T> getter, Consumer<T> setter,
                    Function<Option<T>, ControllerBuilder<T>> controller) {
            this.name = name;
            this.description = description;
            this.def = def;
            this.getter = getter;
            this.setter = setter;
            forgetPendingValue();
            this.controller = controller == null ? null : controller.apply(this).build();
        }

        private T bound() {
            T v = getter == null ? null : getter.get();
            return v != null ? v : def;
        }

        @Override public class_2561 name() { return name; }
        @Override public OptionDescription description() { return description; }
        @Override public Controller<T> controller() { return controller; }
        @Override public T pendingValue() { return pending; }
        @Override public void requestSet(T value) { pending = value; edited = true; }
        /**
         * A change counts only after requestSet here, so a bound value that moves by itself is
         * never a change. YACL compares pending and bound values alone.
         */
        @Override public boolean changed() { return edited && !Objects.equals(pending, bound()); }
        @Override public void applyValue() { if (setter != null) setter.accept(pending); forgetPendingValue(); }
        @Override public void forgetPendingValue() { pending = bound(); edited = false; }
    }

    final class Builder<T> {
        private class_2561 name = class_2561.method_43470("");
        private OptionDescription description = OptionDescription.EMPTY;
        private T def;
        private Supplier<T> getter;
        private Consumer<T> setter;
        private Function<Option<T>, ControllerBuilder<T>> controller;

        public Builder<T> name(class_2561 name) { this.name = name; return this; }
        public Builder<T> description(OptionDescription description) { this.description = description; return this; }

        public Builder<T> binding(T def, Supplier<T> getter, Consumer<T> setter) {
            this.def = def;
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller) { this.controller = controller; return this; }

        public Option<T> build() { return new Impl<>(name, description, def, getter, setter, controller); }
    }
}
