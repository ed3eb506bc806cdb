// Stand-in for Minecraft's Item (class_1792): an item type with its stack size and default
// components; its id is the one the item registry (class_7923.field_41178) holds for it.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * getName adds a fallback built from the id's words, where Minecraft's item name is the
 * translation key alone.
 */
public class class_1792 {
    private final int maxCount;
    final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1792(int maxCount) { this.maxCount = maxCount; }

    /** Gives the item a default component, which each new stack of it starts with. */
    public <T> class_1792 withComponent(class_9331<T> type, T value) {
        components.put(type, value);
        return this;
    }

    /** getMaxCount(). */
    public int method_7882() { return maxCount; }

    /** getTranslationKey(): "item.namespace.path". */
    public String method_7876() { return key("item"); }

    String key(String kind) {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return kind + "." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    /** getName(): the translated name, falling back to the id's words ("iron_ingot" gives "Iron Ingot"). */
    public class_2561 method_7848() {
        StringBuilder sb = new StringBuilder();
        for (String w : class_7923.field_41178.method_10221(this).method_12832().split("_"))
            if (!w.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return class_2561.method_48322(method_7876(), sb.toString());
    }

    /** getUseAction(stack): eating for food, nothing otherwise. */
    public class_1839 method_7853(class_1799 stack) {
        return stack.method_57826(class_9334.field_50075) ? class_1839.field_8950 : class_1839.field_8952;
    }

    @Override public String toString() { return class_7923.field_41178.method_10221(this).method_12832(); }
}
