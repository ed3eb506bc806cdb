// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and the stack's data components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Components live in a plain map copied from the item's defaults when the stack is made, where
 * Minecraft layers a stack's changes over the item's own map. As a result, a default the item
 * gains later never reaches stacks already made.
 */
public final class class_1799 {
    /** EMPTY. */
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components;

    public class_1799(class_1792 item) { this(item, 1); }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
        this.components = item == null ? new HashMap<>() : new HashMap<>(item.components);
    }

    /** getItem(): air for an empty stack. */
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    /** isEmpty(). */
    public boolean method_7960() { return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0; }

    /** getCount(). */
    public int method_7947() { return method_7960() ? 0 : count; }

    /** setCount(count). */
    public void method_7939(int count) { if (this != field_8037) this.count = count; }

    /** increment(amount). */
    public void method_7933(int amount) { method_7939(count + amount); }

    /** decrement(amount). */
    public void method_7934(int amount) { method_7939(count - amount); }

    /** split(amount): takes up to amount off this stack and returns them as a new stack. */
    public class_1799 method_7971(int amount) {
        int n = Math.min(amount, method_7947());
        class_1799 part = method_7972();
        part.method_7939(n);
        method_7934(n);
        return n > 0 ? part : field_8037;
    }

    /** copy(): the empty stack for an empty one. */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    /** getMaxCount(). */
    public int method_7914() { return method_7909().method_7882(); }

    /** getName(): the custom name if set, else the item's name. */
    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : method_7909().method_7848();
    }

    /** isOf(item). */
    public boolean method_31574(class_1792 other) { return method_7909() == other; }

    /** getUseAction(). */
    public class_1839 method_7976() { return method_7909().method_7853(this); }

    /** get(component): null when the stack lacks it. */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) { return method_7960() ? null : (T) components.get(type); }

    /** set(component, value): returns the previous value; a null value removes the component. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** contains(component). */
    public boolean method_57826(class_9331<?> type) { return method_57824(type) != null; }

    /** areItemsEqual(a, b): same item. */
    public static boolean method_7984(class_1799 a, class_1799 b) { return a.method_31574(b.method_7909()); }

    /** areItemsAndComponentsEqual(a, b): same item and same components, counts aside. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (!a.method_31574(b.method_7909())) return false;
        return a.method_7960() && b.method_7960() || a.components.equals(b.components);
    }

    @Override public String toString() { return method_7947() + " " + class_7923.field_41178.method_10221(method_7909()); }
}
