/*
 * Draws a preview item on top of shulker box items once the built-in item renderer has drawn them,
 * unless the mod is disabled. Only stacks whose item is a class_1747 whose method_7711() is a
 * class_2480 qualify. ShulkerLidPreview chooses the item to show and does the drawing, so this
 * mixin only filters and passes on the renderer's matrices, vertex consumers and light.
 */
package com.elmezo.client.mixin;

import com.elmezo.ModState;
import com.elmezo.client.ShulkerLidPreview;

import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2480;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_756;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the lid preview for shulker box <em>items</em>.
 */
@Mixin(value = class_756.class, priority = 1100)
public abstract class BuiltinModelItemRendererMixin {

    /**
     * Injecting at RETURN means the preview is drawn after the stack's own model rather than
     * before it.
     */
    @Inject(method = "method_3166(Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;II)V", at = @At("RETURN"))
    private void sorted$renderShulkerLidPreview(class_1799 stack, class_811 mode, class_4587 matrices,
                                                class_4597 vertexConsumers, int light, int overlay,
                                                CallbackInfo ci) {
        if (ModState.isDisabled()) return;
        if (!(stack.method_7909() instanceof class_1747 blockItem)
                || !(blockItem.method_7711() instanceof class_2480)) return;
        class_1799 display = ShulkerLidPreview.displayItem(stack);
        // A null display item means there is nothing to preview, so nothing extra is drawn.
        if (display == null) return;
        ShulkerLidPreview.renderOnLid(display, matrices, vertexConsumers, light);
    }
}
