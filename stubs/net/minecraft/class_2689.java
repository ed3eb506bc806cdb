// Stand-in for Minecraft's StateManager (class_2689): the properties a block's states have.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2689<O, S> {
    private final Map<String, class_2769<?>> properties = new LinkedHashMap<>();

    public class_2689(class_2769<?>... properties) {
        for (class_2769<?> p : properties) this.properties.put(p.method_11899(), p);
    }

    /** getProperty(name), or null. */
    public class_2769<?> method_11663(String name) { return properties.get(name); }

    /** getProperties(). */
    public Collection<class_2769<?>> method_11659() { return properties.values(); }
}
