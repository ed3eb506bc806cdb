package com.elmezo.client.mixin;

import net.minecraft.class_2623;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the packet's private data field so the network handler mixin can read it.
 */
@Mixin(class_2623.class)
public interface BlockEventS2CPacketAccessor {

    /** The server's open-viewer count ({@code data}) for a container block event. */
    @Accessor("field_12041")
    int sorted$getData();
}
