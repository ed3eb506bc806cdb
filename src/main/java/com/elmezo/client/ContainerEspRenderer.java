/*
 * Draws pulsing boxes around each position from ContainerHighlightManager.get(), plus an optional
 * short-lived reach box, with the depth function switched to always pass for the duration of the
 * draw. render creates its two render layers lazily through ContainerEspRenderLayer. Each position
 * becomes one box, widened across a DoubleChestUtil partner, shifted by the camera position and
 * grown or shrunk by a distance- and time-dependent amount. The boxes are emitted as a filled pass
 * followed by an outline pass. Colour comes from baseColor, and alpha from
 * ContainerHighlightManager.getAlpha() scaled by a sine pulse.
 */
package com.elmezo.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.ModConfig;

import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1767;
import net.minecraft.class_1921;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2480;
import net.minecraft.class_310;
import net.minecraft.class_3708;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * Renders container ESP boxes with the depth test set to always pass, so they
 * are visible through walls.
 */
final class ContainerEspRenderer {

    private ContainerEspRenderer() {}

    /**
     * Layers are created on first use. If the lines layer cannot be linked, initFailed turns off
     * all rendering for the rest of the session. A missing quads layer only leaves espQuads null,
     * so the fill pass is skipped and creation is tried again on the next frame.
     */
    private static volatile class_1921 espLines;
    private static volatile class_1921 espQuads;
    private static volatile boolean initFailed;

    /**
     * A brief semi-transparent box drawn around a point.
     * Valid while {@code System.currentTimeMillis() < reachBoxEndMs}.
     */
    static volatile long reachBoxEndMs = 0L;
    /**
     * The reach box is drawn only when reachBoxEndMs is positive, reachBoxCenter is non-null and
     * the current time is still before reachBoxEndMs.
     */
    static volatile class_243 reachBoxCenter = null;
    static volatile double reachBoxRadius = 0.0;

    static void render(WorldRenderContext context) {
        if (initFailed) return;
        float alpha = ContainerHighlightManager.getAlpha();
        boolean hasReachBox = reachBoxEndMs > 0 && reachBoxCenter != null
                && System.currentTimeMillis() < reachBoxEndMs;
        // Nothing is drawn when highlight alpha is zero or below and no reach box is live.
        if (alpha <= 0f && !hasReachBox) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;

        if (espLines == null) {
            class_1921 layer = initLinesLayer();
            if (layer == null) { initFailed = true; return; }
            espLines = layer;
        }
        if (espQuads == null) {
            espQuads = initQuadsLayer();
        }

        var consumers = context.consumers();
        // The draw needs method_22994 to flush each layer at once, and only the
        // class_4597.class_4598 consumer type offers it, so any other consumer type skips the
        // frame.
        if (!(consumers instanceof class_4597.class_4598 immediate)) return;

        class_4587 matrices = context.matrixStack();
        if (matrices == null) return;

        // Every early return sits above this line, so GL depth state is only changed on the path
        // that reaches the restore to GL_LEQUAL at the end of render.
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_ALWAYS);

        class_243 camPos = context.camera().method_19326();

        // Pulse factor: 0.0 (min) → 1.0 (max) → 0.0, period ~9.4s
        float pulse = (float)(0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 1500.0));
        class_243 playerPos = new class_243(mc.field_1724.method_23317(), mc.field_1724.method_23318(),
                mc.field_1724.method_23321());

        class_4587.class_4665 entry = matrices.method_23760();

        Set<class_2338> highlights = ContainerHighlightManager.get();
        // Every style except OUTLINE also draws a fill under the outline.
        if (espQuads != null && ConfigManager.get().highlightStyle != ModConfig.HighlightStyle.OUTLINE) {
            // The fill pass is flushed before the line buffer is requested, so the outlines land
            // on top of the fills.
            class_4588 fillBuffer = immediate.getBuffer(espQuads);
            for (class_2338 pos : highlights) {
                // The secondary half of a double chest is skipped when its partner is also
                // highlighted, because buildBox already spans both blocks.
                if (isDuplicateChestHalf(mc, pos, highlights)) continue;
                int rgb = baseColor(pos);
                class_238 box = buildBox(pos).method_989(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);
                float distFactor = (float) Math.min(1.0, playerPos.method_1022(class_243.method_24953(pos)) / 25.0);
                float baseExp = lerp(0.00f, 0.25f, distFactor);
                float pulseDepth = lerp(0.06f, 0.03f, distFactor);
                // Worked example at distance 10: distFactor 0.4 gives baseExp 0.1 and pulseDepth
                // 0.048. The expansion swings from 0.052 at pulse 0 to 0.1 at pulse 1. At distance
                // 0 it runs from -0.06 to 0, so nearby boxes shrink slightly below block size.
                float expansion = baseExp - (1f - pulse) * pulseDepth;
                class_238 expanded = box.method_1014(expansion);
                // Oscillate fill alpha 85-127 (max 50%)
                int fillAlpha = (int)(alpha * (85 + pulse * 42));
                // Alpha goes in the top byte over a 24-bit rgb. This relies on baseColor never
                // setting bits above 0xFFFFFF.
                drawSolidBox(entry, fillBuffer, expanded, (fillAlpha << 24) | rgb);
            }
            immediate.method_22994(espQuads);
        }

        class_4588 buffer = immediate.getBuffer(espLines);

        for (class_2338 pos : highlights) {
            if (isDuplicateChestHalf(mc, pos, highlights)) continue;

            int rgb = baseColor(pos);
            class_238 box = buildBox(pos).method_989(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);

            // Distance-based: farther → wider outline
            float distFactor = (float) Math.min(1.0, playerPos.method_1022(class_243.method_24953(pos)) / 25.0);
            float baseExp = lerp(0.00f, 0.25f, distFactor);
            float pulseDepth = lerp(0.06f, 0.03f, distFactor);

            float expansion = baseExp - (1f - pulse) * pulseDepth;
            class_238 expanded = box.method_1014(expansion);
            // Oscillate outline alpha 170-221 (about 67%-87%)
            int strokeAlpha = (int)(alpha * (170 + pulse * 51));
            drawOutlinedBox(entry, buffer, expanded, (strokeAlpha << 24) | rgb);
        }

        // Reach box flash (orange-red, brief fade-out)
        if (hasReachBox) {
            long remaining = reachBoxEndMs - System.currentTimeMillis();
            // Worked example: with 300 ms remaining, boxAlpha is 0.5 and the alpha byte is 76.
            // Above 600 ms the alpha byte stays at its cap of 153.
            float boxAlpha = Math.min(1.0f, remaining / 600f); // fade out over last 600ms
            double r = reachBoxRadius;
            class_243 c = reachBoxCenter;
            class_238 reachBox = new class_238(
                    c.field_1352 - r, c.field_1351 - r, c.field_1350 - r,
                    c.field_1352 + r, c.field_1351 + r, c.field_1350 + r
            ).method_989(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);
            int color = ((int)(boxAlpha * 153) << 24) | 0xFF4422;
            drawOutlinedBox(entry, buffer, reachBox, color);
        }

        immediate.method_22994(espLines);

        // Puts the depth function back to GL_LEQUAL so later world rendering is depth-tested
        // normally again.
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
    }

    private static class_1921 initLinesLayer() {
        try {
            // A LinkageError, rather than an exception, is what signals that the layer cannot be
            // built on this runtime. It is turned into null so that render can react.
            return ContainerEspRenderLayer.createLines();
        } catch (LinkageError e) {
            return null;
        }
    }

    private static class_1921 initQuadsLayer() {
        try {
            return ContainerEspRenderLayer.createQuads();
        } catch (LinkageError e) {
            return null;
        }
    }

    // ---- Solid fill ----

    private static void drawSolidBox(class_4587.class_4665 entry, class_4588 buf, class_238 box, int color) {
        float x0 = (float) box.field_1323, x1 = (float) box.field_1320;
        float y0 = (float) box.field_1322, y1 = (float) box.field_1325;
        float z0 = (float) box.field_1321, z1 = (float) box.field_1324;
        // 6 faces × 4 vertices = 24 vertices
        quad(entry, buf, color, x0,y0,z0, x1,y0,z0, x1,y0,z1, x0,y0,z1); // bottom
        quad(entry, buf, color, x0,y1,z0, x0,y1,z1, x1,y1,z1, x1,y1,z0); // top
        quad(entry, buf, color, x0,y0,z0, x0,y1,z0, x1,y1,z0, x1,y0,z0); // north
        quad(entry, buf, color, x0,y0,z1, x1,y0,z1, x1,y1,z1, x0,y1,z1); // south
        quad(entry, buf, color, x0,y0,z0, x0,y0,z1, x0,y1,z1, x0,y1,z0); // west
        quad(entry, buf, color, x1,y0,z0, x1,y1,z0, x1,y1,z1, x1,y0,z1); // east
    }

    private static void quad(class_4587.class_4665 entry, class_4588 buf, int c,
                              float x1, float y1, float z1, float x2, float y2, float z2,
                              float x3, float y3, float z3, float x4, float y4, float z4) {
        // Fill quads carry no normals.
        buf.method_56824(entry, x1, y1, z1).method_39415(c);
        buf.method_56824(entry, x2, y2, z2).method_39415(c);
        buf.method_56824(entry, x3, y3, z3).method_39415(c);
        buf.method_56824(entry, x4, y4, z4).method_39415(c);
    }

    // ---- Edge outline ----

    private static void drawOutlinedBox(class_4587.class_4665 entry, class_4588 buffer, class_238 box, int color) {
        // Corners are taken as min (x1,y1,z1) and max (x2,y2,z2), and the twelve edges below join
        // them.
        float x1 = (float) box.field_1323;
        float y1 = (float) box.field_1322;
        float z1 = (float) box.field_1321;
        float x2 = (float) box.field_1320;
        float y2 = (float) box.field_1325;
        float z2 = (float) box.field_1324;

        // Bottom face
        line(entry, buffer, x1, y1, z1, x2, y1, z1, color);
        line(entry, buffer, x1, y1, z1, x1, y1, z2, color);
        line(entry, buffer, x2, y1, z1, x2, y1, z2, color);
        line(entry, buffer, x1, y1, z2, x2, y1, z2, color);

        // Top face
        line(entry, buffer, x1, y2, z1, x2, y2, z1, color);
        line(entry, buffer, x1, y2, z1, x1, y2, z2, color);
        line(entry, buffer, x2, y2, z1, x2, y2, z2, color);
        line(entry, buffer, x1, y2, z2, x2, y2, z2, color);

        // Vertical edges
        line(entry, buffer, x1, y1, z1, x1, y2, z1, color);
        line(entry, buffer, x2, y1, z1, x2, y2, z1, color);
        line(entry, buffer, x1, y1, z2, x1, y2, z2, color);
        line(entry, buffer, x2, y1, z2, x2, y2, z2, color);
    }

    private static void line(class_4587.class_4665 entry, class_4588 buffer,
                             float x1, float y1, float z1, float x2, float y2, float z2, int color) {
        // The normal is the unit direction of the segment, and both vertices get the same one. For
        // example, an edge from (0,0,0) to (2,0,0) gets the normal (1,0,0).
        Vector3f normal = new Vector3f(x2 - x1, y2 - y1, z2 - z1).normalize();
        buffer.method_56824(entry, x1, y1, z1)
                .method_39415(color)
                .method_60831(entry, normal.x, normal.y, normal.z);
        buffer.method_56824(entry, x2, y2, z2)
                .method_39415(color)
                .method_60831(entry, normal.x, normal.y, normal.z);
    }

    // ---- Utilities ----

    private static boolean isDuplicateChestHalf(class_310 mc, class_2338 pos, Set<class_2338> set) {
        // Returns true only for a secondary half whose partner is also in the set. A lone
        // secondary half is still drawn.
        if (!DoubleChestUtil.isSecondaryHalf(mc.field_1687, pos)) return false;
        class_2338 partner = DoubleChestUtil.partner(mc.field_1687, pos);
        return partner != null && set.contains(partner);
    }

    private static class_238 buildBox(class_2338 pos) {
        class_310 mc = class_310.method_1551();
        class_2338 partner = DoubleChestUtil.partner(mc.field_1687, pos);
        if (partner != null) {
            // Spans both halves on x and z but stays one block tall at pos's y. Example: pos
            // (3,64,5) with partner (4,64,5) gives a box from (3,64,5) to (5,65,6).
            return new class_238(
                    Math.min(pos.method_10263(), partner.method_10263()), pos.method_10264(),
                    Math.min(pos.method_10260(), partner.method_10260()),
                    Math.max(pos.method_10263(), partner.method_10263()) + 1, pos.method_10264() + 1,
                    Math.max(pos.method_10260(), partner.method_10260()) + 1
            );
        }
        return new class_238(pos.method_10263(), pos.method_10264(), pos.method_10260(),
                pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1);
    }

    static int baseColor(class_2338 pos) {
        class_310 mc = class_310.method_1551();
        // When mc.field_1687 is null, no block can be read, so the default gold is returned.
        if (mc.field_1687 == null) return 0xF0C040;

        class_2248 block = mc.field_1687.method_8320(pos).method_26204();
        if (block instanceof class_2480 shulker) {
            class_1767 dye = shulker.method_10528();
            // A class_2480 block with a null dye gets 0xCC00FF, the same colour as the field_7945
            // case.
            return dye != null ? shulkerRgb(dye) : 0xCC00FF;
        }
        if (block instanceof class_3708) {
            return 0xC88040;
        }
        return 0xF0C040;
    }

    private static int shulkerRgb(class_1767 dye) {
        // The switch has no default branch, so it must keep one case for every constant of
        // class_1767.
        return switch (dye) {
            case field_7952 -> 0xEEEEEE;
            case field_7946 -> 0xFF6600;
            case field_7958 -> 0xFF44FF;
            case field_7951 -> 0x00CCFF;
            case field_7947 -> 0xFFEE00;
            case field_7961 -> 0x66FF00;
            case field_7954 -> 0xFF77AA;
            case field_7944 -> 0x888888;
            case field_7967 -> 0xCCCCCC;
            case field_7955 -> 0x00FFCC;
            case field_7945 -> 0xCC00FF;
            case field_7966 -> 0x2255FF;
            case field_7957 -> 0xAA6622;
            case field_7942 -> 0x22AA22;
            case field_7964 -> 0xFF2222;
            case field_7963 -> 0x444444;
        };
    }

    private static float lerp(float a, float b, float t) {
        // Linear interpolation: t = 0 gives a, t = 1 gives b. render keeps t within 0 to 1 by
        // capping distFactor at 1.
        return a + (b - a) * t;
    }
}
