// Stand-in for Minecraft's ContainerComponent (class_9288): the stacks stored in an item (a shulker box's slots).
package net.minecraft;

import java.util.List;
import java.util.stream.Stream;

public final class class_9288 {
    private final List<class_1799> stacks;

    private class_9288(List<class_1799> stacks) { this.stacks = stacks; }

    /** fromStacks(stacks): copies of the stacks, slot by slot. */
    public static class_9288 method_57493(List<class_1799> stacks) {
        return new class_9288(stacks.stream().map(class_1799::method_7972).toList());
    }

    /** stream(): copies of every slot's stack, empty ones included. */
    public Stream<class_1799> method_57489() { return stacks.stream().map(class_1799::method_7972); }

    /** iterateNonEmpty(): the non-empty stacks. */
    public Iterable<class_1799> method_59714() { return stacks.stream().filter(s -> !s.method_7960()).toList(); }

    @Override public boolean equals(Object o) {
        if (!(o instanceof class_9288 c) || c.stacks.size() != stacks.size()) return false;
        for (int i = 0; i < stacks.size(); i++) {
            class_1799 a = stacks.get(i), b = c.stacks.get(i);
            if (a.method_7947() != b.method_7947() || !class_1799.method_31577(a, b)) return false;
        }
        return true;
    }

    /**
     * Only the size is hashed, so containers of equal size collide, while the game hashes each
     * stack.
     */
    @Override public int hashCode() { return stacks.size(); }
}
