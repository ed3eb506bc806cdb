package com.elmezo.client.mixin;

import com.elmezo.client.SortedClient;

import net.minecraft.class_2623;
import net.minecraft.class_3944;
import net.minecraft.class_4463;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forwards server-sent signals to {@link SortedClient}.
 *
 * <ul>
 *   <li>Screen open — the sync id of the screen the server opened.</li>
 *   <li>Block event — position, type and data, e.g. a container lid opening.</li>
 *   <li>Player action response — the sequence number confirming a block use.</li>
 * </ul>
 */
@Mixin(class_634.class)
public class ClientScreenOpenMixin {

	/**
	 * Runs at TAIL, so SortedClient gets the sync id only after the handler has finished with the
	 * packet.
	 */
	@Inject(method = "method_17587(Lnet/minecraft/class_3944;)V", at = @At("TAIL"))
	private void sorted$screenOpened(class_3944 packet, CallbackInfo ci) {
		SortedClient.onServerScreen(packet.method_17592());
	}

	@Inject(method = "method_11158(Lnet/minecraft/class_2623;)V", at = @At("TAIL"))
	private void sorted$lidOpened(class_2623 packet, CallbackInfo ci) {
		// Every block event is forwarded as is, whatever its type or data, including ones
		// ClientPlayNetworkHandlerMixin ignores.
		SortedClient.onBlockEvent(packet.method_11298(), packet.method_11294(), packet.method_11296());
	}

	@Inject(method = "method_21707(Lnet/minecraft/class_4463;)V", at = @At("TAIL"))
	private void sorted$clickConfirmed(class_4463 packet, CallbackInfo ci) {
		SortedClient.onBlockUseConfirmed(packet.comp_633());
	}
}
