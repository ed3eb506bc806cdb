/*
 * Mixin generates an invoker so callers can cast a client world to this interface and call its
 * method_41925 directly.
 */
package com.elmezo.client.mixin;

import net.minecraft.class_638;
import net.minecraft.class_7202;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_638.class)
public interface ClientWorldAccessor {
	@Invoker("method_41925")
	class_7202 sorted$pendingUpdates();
}
