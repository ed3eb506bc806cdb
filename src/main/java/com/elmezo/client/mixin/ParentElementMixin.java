/*
 * Gives an element that implements KeepScrollTarget the first chance at a scroll event, passing it
 * only the vertical amount. If it returns true, the call ends with true and the default scroll
 * handling is skipped; otherwise the default runs as usual.
 */
package com.elmezo.client.mixin;

import com.elmezo.client.KeepScrollTarget;

import net.minecraft.class_4069;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keep-rule marking scroll, hooked at the parent-element default so any
 * {@link KeepScrollTarget} gets the scroll first.
 */
@Mixin(class_4069.class)
public interface ParentElementMixin {

    /**
     * require = 0 lets the mixin apply without failing if this target method is not found.
     */
    @Inject(method = "method_25401(DDDD)Z", at = @At("HEAD"), cancellable = true, require = 0)
    private void sorted$keepRuleScroll(double mouseX, double mouseY, double horizontal, double vertical,
                                       CallbackInfoReturnable<Boolean> cir) {
        Object self = this;
        if (self instanceof KeepScrollTarget target && target.sorted$handleKeepScroll(vertical)) {
            cir.setReturnValue(true);
        }
    }
}
