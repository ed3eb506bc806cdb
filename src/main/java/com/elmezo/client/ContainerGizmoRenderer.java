/*
 * Draws a pulsing, always-on-top outlined and filled cuboid around each highlighted container,
 * tinted by block type and scaled by a global fade alpha. For each position it builds a box,
 * merging both halves of a double chest into one box, then sizes the box and sets its opacity from
 * the player's distance and a shared sine pulse. All drawing happens inside a gizmo scope from
 * McCompat.beginGizmos, which the finally block always closes; when no scope is returned, nothing
 * is drawn.
 */
package com.elmezo.client;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Renders container highlight cuboids via Mojang's Gizmo system. */
final class ContainerGizmoRenderer {

    private ContainerGizmoRenderer() {}

    static void render(LevelRenderer levelRenderer) {
        float baseAlpha = ContainerHighlightManager.getAlpha();
        if (baseAlpha <= 0f) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        Vec3 playerPos = new Vec3(mc.player.getX(), mc.player.getY(), mc.player.getZ());
        // The pulse runs from 0 to 1 with a period of 2π·1500 ms, about 9.4 seconds, and is the
        // same for every box in a frame.
        float pulse = (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 1500.0));

        Set<BlockPos> highlights = ContainerHighlightManager.get();
        AutoCloseable scope = McCompat.beginGizmos(levelRenderer);
        if (scope == null) return;
        try {
            for (BlockPos pos : highlights) {
                // A double chest is drawn once, from the half that is not the secondary one.
                if (DoubleChestUtil.isSecondaryHalf(mc.level, pos) && highlights.contains(DoubleChestUtil.partner(mc.level, pos))) continue;

                int rgb = baseColor(pos);
                AABB box = buildBox(pos);
                Vec3 center = new Vec3(
                        (box.minX + box.maxX) / 2, (box.minY + box.maxY) / 2, (box.minZ + box.maxZ) / 2);
                double dist = playerPos.distanceTo(center);
                // The distance factor is clamped at 25 blocks; for example, 10 blocks gives 0.4.
                float distFactor = (float) Math.min(1.0, dist / 25.0);

                float baseExp = lerp(0.00f, 0.25f, distFactor);
                float pulseDepth = lerp(0.06f, 0.03f, distFactor);
                // With a factor of 0.4, baseExp is 0.1 and pulseDepth is 0.048, so at pulse 0.5
                // the expansion is 0.076. Up close with pulse 0, the expansion is -0.06, so the
                // box shrinks slightly inside the block.
                float expansion = baseExp - (1.0f - pulse) * pulseDepth;

                AABB expanded = box.inflate(expansion);
                // At full alpha, fill opacity swings between 85 and 127 and stroke opacity between
                // 170 and 221.
                int fillAlpha   = (int) (baseAlpha * (85f  + pulse * 42f));
                int strokeAlpha = (int) (baseAlpha * (170f + pulse * 51f));
                // The alpha goes into the top byte and is ORed with the 24-bit RGB value to form
                // ARGB.
                GizmoStyle style = GizmoStyle.strokeAndFill(strokeAlpha << 24 | rgb, 2.0f, fillAlpha << 24 | rgb);
                Gizmos.cuboid(expanded, style).setAlwaysOnTop();
            }
        } finally {
            McCompat.endGizmos(scope);
        }
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    private static AABB buildBox(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        BlockPos partner = DoubleChestUtil.partner(mc.level, pos);
        // A non-null partner means a double chest, so the box spans both cells at a single block's
        // height.
        if (partner != null) {
            return new AABB(
                    Math.min(pos.getX(), partner.getX()), pos.getY(), Math.min(pos.getZ(), partner.getZ()),
                    Math.max(pos.getX(), partner.getX()) + 1, pos.getY() + 1, Math.max(pos.getZ(), partner.getZ()) + 1);
        }
        return new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }


    static int baseColor(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0xF0C040;
        Block block = mc.level.getBlockState(pos).getBlock();
        if (block instanceof ShulkerBoxBlock shulker) {
            DyeColor c = shulker.getColor();
            // A shulker box with no dye colour gets the same purple as PURPLE.
            return c != null ? shulkerRgb(c) : 0xCC00FF;
        }
        if (block instanceof BarrelBlock) return 0xC88040;
        return 0xF0C040;
    }

    private static int shulkerRgb(DyeColor c) {
        return switch (c) {
            case WHITE      -> 0xEEEEEE;
            case ORANGE     -> 0xFF6600;
            case MAGENTA    -> 0xFF44FF;
            case LIGHT_BLUE -> 0x00CCFF;
            case YELLOW     -> 0xFFEE00;
            case LIME       -> 0x66FF00;
            case PINK       -> 0xFF77AA;
            case GRAY       -> 0x888888;
            case LIGHT_GRAY -> 0xCCCCCC;
            case CYAN       -> 0x00FFCC;
            case PURPLE     -> 0xCC00FF;
            case BLUE       -> 0x2255FF;
            case BROWN      -> 0xAA6622;
            case GREEN      -> 0x22AA22;
            case RED        -> 0xFF2222;
            case BLACK      -> 0x444444;
        };
    }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
}
