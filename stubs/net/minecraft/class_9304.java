// Stand-in for Minecraft's ItemEnchantmentsComponent (class_9304): enchantments with their levels.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class class_9304 {
    private final Map<class_6880<class_1887>, Integer> levels;

    /**
     * Iterates in insertion order, unlike the game's component, which is backed by a hash map.
     */
    public class_9304(Map<class_6880<class_1887>, Integer> levels) { this.levels = new LinkedHashMap<>(levels); }

    /** getEnchantments(). */
    public Set<class_6880<class_1887>> method_57534() { return java.util.Collections.unmodifiableSet(levels.keySet()); }

    /** getLevel(enchantment): 0 when absent. */
    public int method_57536(class_6880<class_1887> enchantment) { return levels.getOrDefault(enchantment, 0); }

    /** isEmpty(). */
    public boolean method_57543() { return levels.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof class_9304 e && e.levels.equals(levels); }

    @Override public int hashCode() { return levels.hashCode(); }
}
