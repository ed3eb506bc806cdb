// Stand-in for Minecraft's LootableContainerBlockEntity (class_2621): a container (chest, barrel, shulker
// box) whose placed item can carry its contents. There are no loot tables here.
package net.minecraft;

import java.util.List;

public abstract class class_2621 extends class_2624 {
    protected class_2621(class_2338 pos, class_2680 state, int size, String titleKey) {
        super(pos, state, size, titleKey);
    }

    @Override protected void readComponents(class_1799 stack) {
        super.readComponents(stack);
        class_9288 contents = stack.method_57824(class_9334.field_49622);
        // Without contents the slots stay as they were; Minecraft copies an empty default over
        // them.
        if (contents == null) return;
        method_5448();
        List<class_1799> stacks = contents.method_57489().toList();
        for (int i = 0; i < stacks.size() && i < method_5439(); i++) method_5447(i, stacks.get(i));
    }
}
