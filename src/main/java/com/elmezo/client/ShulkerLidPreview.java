package com.elmezo.client;

import com.elmezo.config.ConfigManager;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

/** Renders the most common item of a shulker box's contents on top of its lid.
 *
 * <p>Opt-in via {@code glanceInventoryShulkers}.
 */
public final class ShulkerLidPreview {

    private ShulkerLidPreview() {}

    /** Default overlay for the rendered item. */
    private static final int OVERLAY = class_4608.field_21444;

    /** Guard so we don't recurse when we draw the item through vanilla's item renderer. */
    private static boolean rendering = false;

    /** Slight lift above the lid. */
    private static final float LID_LIFT = 0.02f;
    /** Scale of the rendered item. */
    private static final float ITEM_SCALE = 0.85f;

    /** The item to show on this shulker's lid, or {@code null} to render nothing: already
     *  rendering, the feature off, not a block item, or no stored contents. */
    public static class_1799 displayItem(class_1799 shulkerStack) {
        // True only during renderOnLid's own draw call, so a shulker drawn by that call gets no
        // nested preview.
        if (rendering) return null;
        if (!ConfigManager.get().glanceInventoryShulkers) return null;
        if (!(shulkerStack.method_7909() instanceof class_1747)) return null;
        class_9288 comp = shulkerStack.method_57824(class_9334.field_49622);
        if (comp == null) return null;

        // Pick the item type with the largest total count across the stored stacks;
        // the first stack of that type is the representative.
        Map<class_1792, Integer> totals = new LinkedHashMap<>();
        Map<class_1792, class_1799> reps = new LinkedHashMap<>();
        // Empty stacks are skipped. The linked maps keep first-seen order, which decides ties
        // below.
        comp.method_57489().filter(s -> !s.method_7960()).forEach(s -> {
            totals.merge(s.method_7909(), s.method_7947(), Integer::sum);
            reps.putIfAbsent(s.method_7909(), s);
        });
        if (totals.isEmpty()) return null;
        class_1792 best = null;
        int bestCount = -1;
        for (Map.Entry<class_1792, Integer> e : totals.entrySet()) {
            // Strict ">" gives ties to the type seen first. For example, stone 32 followed by dirt
            // 16 + 16 are both 32, and stone wins.
            if (e.getValue() > bestCount) { best = e.getKey(); bestCount = e.getValue(); }
        }

        // This is a copy, so the count change below leaves the stored contents alone.
        class_1799 icon = reps.get(best).method_7972();
        icon.method_7939(1); // a single item, not the raw stack count
        return icon;
    }

    /** Renders {@code displayItem} on top of the lid in the current matrix pose. */
    public static void renderOnLid(class_1799 displayItem, class_4587 matrices,
                                   class_4597 vertexConsumers, int light) {
        class_310 mc = class_310.method_1551();

        matrices.method_22903();
        // Move to the centre of the lid top, lay the item flat, and scale it down.
        matrices.method_46416(0.5f, 1f + LID_LIFT, 0.5f);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-90f));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180f));
        matrices.method_22905(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);

        // Full brightness when no light value is given.
        int lit = light == 0 ? 0x00F000F0 : light;
        // Cleared in finally, so a throwing render does not leave every later preview suppressed.
        rendering = true;
        try {
            mc.method_1480().method_23178(displayItem, class_811.field_4319, lit, OVERLAY,
                    matrices, vertexConsumers, mc.field_1687, 0);
        } finally {
            rendering = false;
        }
        matrices.method_22909();
    }
}
