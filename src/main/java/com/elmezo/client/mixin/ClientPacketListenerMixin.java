package com.elmezo.client.mixin;

import com.elmezo.cache.ContainerCacheManager;
import com.elmezo.cache.WorldContainerCache;
import com.elmezo.client.McCompat;
import com.elmezo.client.SortedClient;
import com.elmezo.config.ConfigManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEventPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks a cached container stale when a block event shows another player has it open.
 */
@Mixin(ClientPacketListener.class)
public class ClientPacketListenerMixin {

    private static final int CONTAINER_VIEWER_EVENT = 1;

    /**
     * At TAIL, so vanilla has already applied the block event.
     */
    @Inject(method = "handleBlockEvent", at = @At("TAIL"))
    private void sorted$invalidateOnContainerOpen(ClientboundBlockEventPacket packet, CallbackInfo ci) {
        if (!ConfigManager.get().invalidateOnOthersOpen) return;
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;
        // Singleplayer is skipped entirely; only remote servers mark containers stale.
        if (McCompat.hasSingleplayerServer(client)) return;
        // getB0() is the event type; getB1() is the viewer count, so only react while
        // at least one viewer is present.
        if (packet.getB0() != CONTAINER_VIEWER_EVENT) return;
        if (packet.getB1() <= 0) return;

        WorldContainerCache cache = ContainerCacheManager.getActive();
        if (cache == null) return;
        String dim = client.level.dimension().identifier().toString();
        BlockPos pos = packet.getPos();
        // Only containers already in the cache can be marked stale.
        if (cache.getWorldContainer(dim, pos) == null) return;

        // A viewer event for a container this client has open, or has just opened itself, is not
        // treated as another player.
        if (SortedClient.isLocallyOpen(dim, pos)) return;
        if (ContainerCacheManager.consumeSelfOpen(pos)) return;
        // Skip containers cached within the last three seconds.
        if (cache.isRecentlyCached(dim, pos, ContainerCacheManager.INVALIDATION_GRACE_MS)) return;
        cache.markStale(dim, pos);
    }
}
