package com.elmezo.client.mixin;

import com.elmezo.client.HeadlessScreenSuppressor;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public class MinecraftClientMixin {

    /**
     * Checks run in order in HeadlessScreenSuppressor and the first one that matches cancels the
     * screen; screens that are not class_465 are never touched.
     */
    @Inject(method = "method_1507(Lnet/minecraft/class_437;)V", at = @At("HEAD"), cancellable = true)
    private void suppressAutoOpenScreen(class_437 screen, CallbackInfo ci) {
        if (HeadlessScreenSuppressor.shouldSuppress(screen)) ci.cancel();
    }
}
