// Stand-in for Minecraft's ItemGroup (class_1761): a creative tab listing items in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

/**
 * updateEntries ignores its context, so enabled features and operator permissions never change the
 * listed stacks, unlike Minecraft's tabs.
 */
public final class class_1761 {
    private final class_2561 displayName;
    private final Supplier<List<class_1792>> entries;
    private List<class_1799> displayStacks = List.of();

    public class_1761(class_2561 displayName, Supplier<List<class_1792>> entries) {
        this.displayName = displayName;
        this.entries = entries;
    }

    /** getDisplayName(). */
    public class_2561 method_7737() { return displayName; }

    /** updateEntries(context): refreshes the listed stacks (empty until called). */
    public void method_47306(class_8128 context) {
        List<class_1799> stacks = new ArrayList<>();
        for (class_1792 item : entries.get()) stacks.add(new class_1799(item));
        displayStacks = List.copyOf(stacks);
    }

    /** getDisplayStacks(). */
    public Collection<class_1799> method_47313() { return displayStacks; }

    /** Stand-in for ItemGroup.DisplayContext (class_8128): enabled features, operator tab shown, registries. */
    public record class_8128(Object enabledFeatures, boolean hasPermissions, Object lookup) {}
}
