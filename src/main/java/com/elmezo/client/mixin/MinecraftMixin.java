/*
 * Hooks client screen changes: a screen that HeadlessScreenSuppressor flags is refused before
 * vanilla sets it, and any other screen is recorded in ScreenAccess once it has been set.
 */
package com.elmezo.client.mixin;

import com.elmezo.client.HeadlessScreenSuppressor;
import com.elmezo.client.ScreenAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class MinecraftMixin {

    /**
     * Both method names are listed and require = 0 lets Mixin skip either one without failing when
     * it does not exist.
     */
    @Inject(
        method = {"setScreen", "setScreenAndShow"},
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private void suppressAutoOpenScreen(Screen screen, CallbackInfo ci) {
        // Cancelling at HEAD keeps the previous screen and also skips the TAIL hook, so
        // ScreenAccess is not updated for a suppressed screen.
        if (HeadlessScreenSuppressor.shouldSuppress(screen)) {
            ci.cancel();
        }
    }

    @Inject(method = {"setScreen", "setScreenAndShow"}, at = @At("TAIL"), require = 0)
    private void sorted$trackScreen(Screen screen, CallbackInfo ci) {
        // Records whatever was passed, including null when a screen is closed.
        ScreenAccess.setCurrent(screen);
    }
}
