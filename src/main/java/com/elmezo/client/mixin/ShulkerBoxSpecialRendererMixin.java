/*
 * Overrides how the shulker box item renderer extracts its argument and submits geometry, adding a
 * preview item on the lid. extractArgument picks the display item from the stack, and submit draws
 * the vanilla box first and then that item, so the preview sits on top.
 */
package com.elmezo.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.elmezo.ModState;
import com.elmezo.client.ShulkerLidPreview;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.ShulkerBoxSpecialRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Renders the vanilla shulker box, then draws the preview item from
 * {@link ShulkerLidPreview} on its lid.
 */
@Mixin(value = ShulkerBoxSpecialRenderer.class, priority = 1100)
public abstract class ShulkerBoxSpecialRendererMixin implements SpecialModelRenderer {

    /**
     * The vanilla argument-less submit, which draws the box itself; the override below delegates
     * to it.
     */
    @Shadow
    public abstract void submit(PoseStack matrix, SubmitNodeCollector queue, int lightCoords,
                                int overlayCoords, boolean hasFoil, int outlineColor);

    @Override
    public Object extractArgument(ItemStack stack) {
        // Returning null when the mod is disabled makes submit draw only the plain box.
        if (ModState.isDisabled()) return null;
        return ShulkerLidPreview.displayItem(stack);
    }

    @Override
    public void submit(Object argument, PoseStack matrix, SubmitNodeCollector queue,
                       int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        // The box is submitted before the lid item, so the preview renders over it.
        submit(matrix, queue, lightCoords, overlayCoords, hasFoil, outlineColor);
        // Any argument that is not an ItemStack, including null, skips the preview.
        if (argument instanceof ItemStack display)
            ShulkerLidPreview.renderOnLid(display, matrix, queue, lightCoords);
    }
}
