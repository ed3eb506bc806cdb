package com.elmezo.client.mixin;

import com.elmezo.cache.ContainerCacheManager;
import com.elmezo.cache.WorldContainerCache;
import com.elmezo.client.SortedClient;
import com.elmezo.config.ConfigManager;

import net.minecraft.class_2338;
import net.minecraft.class_2623;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hears the block events that open a container's lid, which is how we notice that
 * someone <i>else</i> has opened a remembered container. When that happens the
 * cached contents are marked stale.
 *
 * <p>Only active on remote servers and when {@code invalidateOnOthersOpen} is enabled.
 */
@Mixin(class_634.class)
public class ClientPlayNetworkHandlerMixin {

	/** Block event type that carries a container's viewer count. */
	private static final int CONTAINER_VIEWER_EVENT = 1;

	/**
	 * ClientScreenOpenMixin hooks this same method at TAIL as well; nothing here orders the two,
	 * so this check must not rely on SortedClient.onBlockEvent having already run.
	 */
	@Inject(method = "method_11158(Lnet/minecraft/class_2623;)V", at = @At("TAIL"))
	private void sorted$invalidateOnContainerOpen(class_2623 packet, CallbackInfo ci) {
		// Checked first, so with the option off nothing below runs, not even consumeSelfOpen.
		if (!ConfigManager.get().invalidateOnOthersOpen) return;

		class_310 client = class_310.method_1551();
		if (client.field_1687 == null || client.method_1542()) return;
		if (packet.method_11294() != CONTAINER_VIEWER_EVENT) return;
		// Only a positive count passes; zero or below never marks anything stale.
		if (((BlockEventS2CPacketAccessor) packet).sorted$getData() <= 0) return;

		WorldContainerCache cache = ContainerCacheManager.getActive();
		if (cache == null) return;

		// This string is the key for getWorldContainer, isOwnOpen, isRecentlyCached and markStale
		// alike, so all of them must build it the same way.
		String dim = client.field_1687.method_27983().method_29177().toString();
		class_2338 pos = packet.method_11298();
		if (cache.getWorldContainer(dim, pos) == null) return;
		// consumeSelfOpen below is reached only for cached positions that isOwnOpen did not claim.
		if (SortedClient.isOwnOpen(dim, pos)) return;

		// Our own opens produce this event too.
		if (ContainerCacheManager.consumeSelfOpen(pos)) return;

		// Contents cached just now are still accurate.
		if (cache.isRecentlyCached(dim, pos, ContainerCacheManager.INVALIDATION_GRACE_MS)) return;

		// Any lid opening not explained by the checks above counts as someone else's.
		cache.markStale(dim, pos);
	}
}
