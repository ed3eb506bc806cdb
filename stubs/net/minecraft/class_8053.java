// Stand-in for Minecraft's ArmorTrim (class_8053): a trim's material and pattern entries.
package net.minecraft;

public final class class_8053 {
    private final class_6880<?> material, pattern;

    public class_8053(class_6880<?> material, class_6880<?> pattern) {
        this.material = material;
        this.pattern = pattern;
    }

    /** getMaterial(). */
    public class_6880<?> method_48431() { return material; }

    /** getPattern(). */
    public class_6880<?> method_48424() { return pattern; }

    @Override public boolean equals(Object o) {
        return o instanceof class_8053 t && t.material.equals(material) && t.pattern.equals(pattern);
    }

    @Override public int hashCode() { return 31 * material.hashCode() + pattern.hashCode(); }
}
