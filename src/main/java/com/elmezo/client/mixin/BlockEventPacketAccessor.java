/*
 * Applies a mixin interface to the block event packet that declares no members.
 */
package com.elmezo.client.mixin;

import net.minecraft.network.protocol.game.ClientboundBlockEventPacket;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ClientboundBlockEventPacket.class)
public interface BlockEventPacketAccessor {
}
