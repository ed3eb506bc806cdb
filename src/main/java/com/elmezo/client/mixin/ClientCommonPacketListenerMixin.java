/*
 * Hands the plain text of every server disconnect reason to ServerThrottleManager before vanilla
 * processes the disconnect.
 */
package com.elmezo.client.mixin;

import com.elmezo.server.ServerThrottleManager;

import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.protocol.common.ClientboundDisconnectPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Passes the server's disconnect reason to {@link ServerThrottleManager}.
 */
@Mixin(ClientCommonPacketListenerImpl.class)
public class ClientCommonPacketListenerMixin {

    /**
     * Injects at HEAD without cancelling, so vanilla's disconnect handling still runs afterward.
     */
    @Inject(method = "handleDisconnect", at = @At("HEAD"))
    private void sorted$onServerKick(ClientboundDisconnectPacket packet, CallbackInfo ci) {
        // getString flattens the reason Component to plain text, dropping its styling.
        ServerThrottleManager.onServerKick(packet.reason().getString());
    }
}
