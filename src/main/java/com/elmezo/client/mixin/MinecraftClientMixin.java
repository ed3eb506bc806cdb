package com.elmezo.client.mixin;

import com.elmezo.cache.ContainerCacheManager;
import com.elmezo.client.SortedClient;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public class MinecraftClientMixin {

    /**
     * Checks run in order and the first one that matches cancels the screen; screens that are not
     * class_465 are never touched.
     */
    @Inject(method = "method_1507(Lnet/minecraft/class_437;)V", at = @At("HEAD"), cancellable = true)
    private void suppressAutoOpenScreen(class_437 screen, CallbackInfo ci) {
        if (!(screen instanceof class_465)) return;
        // Automatic open in progress — swallow the screen and flag its inventory for reading.
        if (ContainerCacheManager.autoOpenInProgress) {
            // Stores the title and flags the inventory read; the screen itself is cancelled and
            // never set.
            ContainerCacheManager.pendingAutoOpenTitle = screen.method_25440();
            ContainerCacheManager.pendingInventoryRead = true;
            ci.cancel();
            return;
        }
        if (SortedClient.suppressNearbyScreen) {
            // First container screen of a nearby operation: cancel it and signal
            // the queue that the handler exists.
            SortedClient.suppressNearbyScreen = false;
            SortedClient.nearbyHandlerReady = true;
            // Clearing the deadline keeps the window check below from catching later screens until
            // a new deadline is set.
            SortedClient.nearbySuppressUntilMs = 0L;
            ci.cancel();
            return;
        }
        // nearbySuppressUntilMs is compared with System.currentTimeMillis, so a value of 0 never
        // matches.
        if (System.currentTimeMillis() < SortedClient.nearbySuppressUntilMs) {
            // A further container screen within the suppression window — cancel
            // it and mark it to be closed.
            com.elmezo.client.SortedClient.nearbyStragglerNeedsClose = true;
            ci.cancel();
        }
    }
}
