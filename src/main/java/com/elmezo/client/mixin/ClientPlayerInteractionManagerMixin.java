/*
 * Hooks the start of method_2897 on class_636, so SortedClient.onBlockUse sees every block use
 * before the game handles it. The use is passed along with the value method_41942 returns from the
 * world's sorted$pendingUpdates().
 */
package com.elmezo.client.mixin;

import com.elmezo.client.SortedClient;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_310;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Feeds each block use of the player, with the sequence the client gave it, into the click
 * attribution.
 */
@Mixin(class_636.class)
public class ClientPlayerInteractionManagerMixin {

    @Inject(method = "method_2897(Lnet/minecraft/class_746;Lnet/minecraft/class_1268;Lnet/minecraft/class_3965;)Lnet/minecraft/class_1269;", at = @At("HEAD"))
    private void sorted$onBlockUse(class_746 player, class_1268 hand, class_3965 hit, CallbackInfoReturnable<class_1269> cir) {
        class_638 world = class_310.method_1551().field_1687;
        // With no world the call is skipped and the use goes unreported.
        if (world != null) SortedClient.onBlockUse(hit, ((ClientWorldAccessor) world).sorted$pendingUpdates().method_41942());
    }
}
