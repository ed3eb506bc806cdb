// Stand-in for Minecraft's BlockState (class_2680): a block with a value for each of its properties.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** getBlock(). */
    public class_2248 method_26204() { return block; }

    /**
     * Only plain air counts here; Minecraft's states count cave air and void air as air too.
     */
    public boolean isAir() { return block == class_2246.field_10124; }

    /** get(property); throws when the state has no such property. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return (T) v;
    }

    /** with(property, value); throws for a property the state lacks or a value it does not allow. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        if (!property.method_11898().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        // Each call builds a new state, equal to but not the same object as one with the same
        // values; Minecraft hands out shared states, so == works there.
        Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(property, value);
        return new class_2680(block, m);
    }

    /** contains(property). */
    public boolean method_28498(class_2769<?> property) { return values.containsKey(property); }

    /** createScreenHandlerFactory(world, pos): what opens when the block is used, or null. */
    public class_3908 method_26196(class_1937 world, class_2338 pos) { return block.screenFactory(this, world, pos); }

    /** isSolidBlock(world, pos). */
    public boolean method_26212(class_1922 world, class_2338 pos) { return block.fullCube; }

    /** isOpaqueFullCube(world, pos). */
    public boolean method_26216(class_1922 world, class_2338 pos) { return block.fullCube; }

    /** isReplaceable(). */
    public boolean method_45474() { return block.replaceable; }

    @Override public boolean equals(Object o) { return o instanceof class_2680 s && s.block == block && s.values.equals(values); }

    @Override public int hashCode() { return 31 * System.identityHashCode(block) + values.hashCode(); }

    @Override public String toString() {
        StringJoiner j = new StringJoiner(",", "[", "]");
        j.setEmptyValue("");
        values.forEach((p, v) -> j.add(p.method_11899() + "=" + v.toString().toLowerCase()));
        return class_7923.field_41175.method_10221(block) + j.toString();
    }
}
