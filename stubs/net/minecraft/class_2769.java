// Stand-in for Minecraft's block state Property (class_2769): a named property and the values it may take.
package net.minecraft;

import java.util.Collection;
import java.util.List;

/**
 * Without equals, properties match only by identity; Minecraft's compare name and type.
 */
public class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    public class_2769(String name, Class<T> type, Collection<T> values) {
        this.name = name;
        this.type = type;
        this.values = List.copyOf(values);
    }

    /** getName(). */
    public String method_11899() { return name; }

    /** getType(). */
    public Class<T> method_11902() { return type; }

    /** getValues(). */
    public Collection<T> method_11898() { return values; }

    @Override public String toString() { return name + values; }
}
