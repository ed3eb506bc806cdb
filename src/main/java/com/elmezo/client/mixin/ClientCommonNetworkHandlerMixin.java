/*
 * At the head of the handler, passes the text of each kick packet the client receives to
 * ServerThrottleManager.onServerKick. The callback is never cancelled, so the normal kick handling
 * still runs afterwards.
 */
package com.elmezo.client.mixin;

import com.elmezo.server.ServerThrottleManager;

import net.minecraft.class_2661;
import net.minecraft.class_8673;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Feeds server-kick messages into the connection throttle.
 */
@Mixin(class_8673.class)
public class ClientCommonNetworkHandlerMixin {

    @Inject(method = "method_52781(Lnet/minecraft/class_2661;)V", at = @At("HEAD"))
    private void sorted$onServerKick(class_2661 packet, CallbackInfo ci) {
        ServerThrottleManager.onServerKick(packet.comp_2325().getString());
    }
}
