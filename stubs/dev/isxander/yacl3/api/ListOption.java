// Stand-in for YACL's ListOption: a bound list shown as a group of entries that can be edited, added and removed.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.class_2561;

/**
 * Entry options are made fresh on each entry call and edit the list by index. YACL's options()
 * returns the entries, but this one returns an empty list.
 */
public interface ListOption<T> extends OptionGroup, Option<List<T>> {
    /** The value a newly added entry starts with. */
    T initial();
    /** The entry at index i of the pending list, as an option with its own controller. */
    Option<T> entry(int i);
    @Override default List<Option<?>> options() { return List.of(); }

    static <T> Builder<T> createBuilder() { return new Builder<>(); }

    final class Impl<T> extends Option.Impl<List<T>> implements ListOption<T> {
        private final Function<Option<T>, ControllerBuilder<T>> entryController;
        private final T initial;

        Impl(class_2561 name, OptionDescription description, List<T> def, Supplier<List<T>> getter,
             Consumer<List<T>> setter, Function<Option<T>, ControllerBuilder<T>> entryController, T initial) {
            super(name, description, def, getter, setter, null);
            this.entryController = entryController;
            this.initial = initial;
        }

        @Override public T initial() { return initial; }
        @Override public Option<T> entry(int i) { return new Entry<>(this, i, entryController); }
    }

    final class Entry<T> implements Option<T> {
        private final ListOption<T> list;
        private final int index;
        private final Controller<T> controller;

        Entry(ListOption<T> list, int index, Function<Option<T>, ControllerBuilder<T>> controller) {
            this.list = list;
            this.index = index;
            this.controller = controller.apply(this).build();
        }

        @Override public class_2561 name() { return list.name(); }
        @Override public OptionDescription description() { return list.description(); }
        @Override public Controller<T> controller() { return controller; }
        @Override public T pendingValue() { return list.pendingValue().get(index); }

        @Override public void requestSet(T value) {
            List<T> copy = new ArrayList<>(list.pendingValue());
            copy.set(index, value);
            list.requestSet(copy);
        }
    }

    final class Builder<T> {
        private class_2561 name = class_2561.method_43470("");
        private OptionDescription description = OptionDescription.EMPTY;
        private List<T> def = List.of();
        private Supplier<List<T>> getter;
        private Consumer<List<T>> setter;
        private Function<Option<T>, ControllerBuilder<T>> controller;
        private T initial;

        public Builder<T> name(class_2561 name) { this.name = name; return this; }
        public Builder<T> description(OptionDescription description) { this.description = description; return this; }

        public Builder<T> binding(List<T> def, Supplier<List<T>> getter, Consumer<List<T>> setter) {
            this.def = def;
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller) { this.controller = controller; return this; }
        public Builder<T> initial(T initial) { this.initial = initial; return this; }

        /**
         * build checks nothing here, whereas YACL's builders reject a missing binding or
         * controller.
         */
        public ListOption<T> build() { return new Impl<>(name, description, def, getter, setter, controller, initial); }
    }
}
