// Stand-in for Minecraft's TranslatableTextContent (class_2588): a translation key with arguments,
// turned into English from the mod's language file (the key itself, or the fallback, when missing).
package net.minecraft;

import java.util.Arrays;
import java.util.Objects;

public final class class_2588 implements class_7417 {
    private final String key, fallback;
    private final Object[] args;

    public class_2588(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    /** getKey(). */
    public String method_11022() { return key; }

    /** getArgs(). */
    public Object[] method_11023() { return args; }

    /** The translation with each %s (or %n$s) replaced by the matching argument; %% is a percent sign. */
    @Override public String asString() {
        String pattern = class_1074.lookup(key);
        if (pattern == null) pattern = fallback != null ? fallback : key;
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) { out.append(c); continue; }
            char n = pattern.charAt(i + 1);
            int end = i + 1;
            while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) end++;
            // Other specifiers such as %d pass through as written; Minecraft instead shows the
            // whole pattern unformatted.
            if (n == '%') { out.append('%'); i++; }
            else if (n == 's') { out.append(arg(next++)); i++; }
            else if (end > i + 1 && pattern.startsWith("$s", end)) {
                out.append(arg(Integer.parseInt(pattern.substring(i + 1, end)) - 1));
                i = end + 1;
            } else out.append(c);
        }
        return out.toString();
    }

    private String arg(int i) {
        // An index outside the arguments gives an empty string; Minecraft instead shows the
        // pattern unformatted.
        if (i < 0 || i >= args.length) return "";
        Object a = args[i];
        return a instanceof class_2561 t ? t.getString() : String.valueOf(a);
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_2588 t && t.key.equals(key) && Objects.equals(t.fallback, fallback) && Arrays.equals(t.args, args);
    }

    @Override public int hashCode() { return 31 * key.hashCode() + Arrays.hashCode(args); }

    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
