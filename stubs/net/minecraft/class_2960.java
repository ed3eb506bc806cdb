// Stand-in for Minecraft's Identifier (class_2960): a namespace and a path, "namespace:path".
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace, path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** of(namespace, path); throws on characters an identifier may not hold. */
    public static class_2960 method_60655(String namespace, String path) {
        // Throws IllegalArgumentException, where Minecraft throws its own
        // InvalidIdentifierException, so handlers for that type never see it here.
        if (!valid(namespace, false) || !valid(path, true))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in identifier: " + namespace + ":" + path);
        return new class_2960(namespace, path);
    }

    /** ofVanilla(path): the "minecraft" namespace. */
    public static class_2960 method_60656(String path) {
        return method_60655("minecraft", path);
    }

    /** tryParse("ns:path" or "path"): null when the text is no valid identifier. */
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        String ns = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        if (ns.isEmpty()) ns = "minecraft";
        return valid(ns, false) && valid(path, true) ? new class_2960(ns, path) : null;
    }

    private static boolean valid(String s, boolean slash) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || slash && c == '/'))
                return false;
        }
        return true;
    }

    public String method_12836() { return namespace; }

    public String method_12832() { return path; }

    @Override public String toString() { return namespace + ":" + path; }

    @Override public boolean equals(Object o) {
        return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override public int compareTo(class_2960 o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
