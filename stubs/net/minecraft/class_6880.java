// Stand-in for Minecraft's RegistryEntry (class_6880): a registered value with its id.
package net.minecraft;

public interface class_6880<T> {
    /** value(). */
    T comp_349();

    /** getIdAsString(). */
    String method_55840();

    /** Stand-in for RegistryEntry.Reference (class_6883): a value known by its id. */
    record class_6883<T>(class_2960 id, T comp_349) implements class_6880<T> {
        public String method_55840() { return id.toString(); }
    }
}
