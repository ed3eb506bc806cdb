package com.elmezo.client;

import com.elmezo.config.ConfigManager;
import com.elmezo.config.ModConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5481;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_918;

/**
 * Paints each {@link ContainerGlanceManager} entry as a panel on one face of
 * the container: an item grid, the container's custom name wrapped to at most
 * 5 lines, or both (per {@link com.elmezo.config.ModConfig.GlanceMode}).
 */
final class ContainerGlanceRenderer {
    /** Lift off the face plane. */
    private static final double PANEL_LIFT = 0.02;
    /** Unit item-grid span at full scale (rows sized as units × scale). */
    private static final float GRID_SPAN = 1.0F;
    /** Fraction of each grid cell an item fills (1 = edge-to-edge, no border). */
    private static final float ITEM_FILL = 0.95F;
    /** Fraction of the face's size the panel may use. */
    private static final float MAX_PANEL_SPAN = 0.95F;
    /** Scale of non-block items relative to block items in the grid. */
    private static final float FLAT_ITEM_SCALE = 0.85F;
    /** Upper bound on the panel-space size of one font pixel. */
    private static final float TEXT_PIXEL = 0.022F;
    /** Text-band margin on each side. */
    private static final float TEXT_PAD = 0.1F;
    /** Maximum number of wrapped text lines. */
    private static final int MAX_TEXT_LINES = 5;
    /** Wordwrap breakpoints: break AFTER these characters. */
    private static final String BREAK_AFTER = " \\/_-|,.";
    private static final int LIGHT = 15728880;
    private static final int OUTLINE_COLOR = 0xFF000000;
    private static final int OVERLAY = class_4608.field_21444;

    private ContainerGlanceRenderer() {}

    static void render(WorldRenderContext context) {
        ModConfig cfg = ConfigManager.get();
        if (!cfg.glanceAnyEnabled()) return;
        List<ContainerGlanceManager.GlanceEntry> entries = ContainerGlanceManager.get();
        if (entries.isEmpty()) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;

        class_4184 camera = context.camera();
        if (camera == null || camera.method_19326() == null) return;
        class_243 camPos = camera.method_19326();

        class_4587 matrices = context.matrixStack();
        class_4597 vertexConsumers = context.consumers();
        if (matrices == null || vertexConsumers == null) return;

        class_918 itemRenderer = mc.method_1480();
        class_327 font = mc.field_1772;
        int maxIcons = cfg.glanceItemCount;
        ModConfig.GlanceMode mode = cfg.glanceMode;
        boolean modeShowsItems = mode != ModConfig.GlanceMode.NAME;
        boolean modeShowsName = mode != ModConfig.GlanceMode.ITEMS;

        for (ContainerGlanceManager.GlanceEntry entry : entries) {
            List<class_1799> icons = entry.icons();
            // NAME mode forces n to 0. A glanceItemCount of zero or below also gives n at most 0,
            // so only the title can still qualify.
            int n = modeShowsItems ? Math.min(maxIcons, icons.size()) : 0;
            // In ITEMS_OR_NAME the name only shows when there are no items.
            boolean showTitle = modeShowsName && entry.title() != null
                    && (mode != ModConfig.GlanceMode.ITEMS_OR_NAME || n == 0);
            // The n <= 0 test also covers a negative item-count setting.
            if (n <= 0 && !showTitle) continue;
            // Items and name together: items on top, name below.
            boolean split = mode == ModConfig.GlanceMode.ITEMS_AND_NAME && n > 0 && showTitle;
            class_243 c = entry.center();
            // Pick the face to draw on.
            ContainerGlanceManager.Face face = pickFace(entry, c, camPos);
            if (face == null) continue;
            class_2350 dir = face.dir();
            // Anchor the panel at the face offset, lifted just off the face.
            double fx = dir.method_10148(), fy = dir.method_10164(), fz = dir.method_10165();
            // The lift keeps the panel 0.02 in front of the face rather than in the face plane
            // itself.
            double off = face.offset() + PANEL_LIFT;
            double ax = c.field_1352 + fx * off, ay = c.field_1351 + fy * off, az = c.field_1350 + fz * off;
            // Skip faces seen from behind.
            if (((camPos.field_1352 - ax) * fx + (camPos.field_1351 - ay) * fy + (camPos.field_1350 - az) * fz) <= 0) continue;

            // This push is popped at the end of the loop body. Nothing in between may continue or
            // return, or the stack is left unbalanced.
            matrices.method_22903();
            // Subtracting camPos makes every position relative to the camera.
            matrices.method_22904(ax - camPos.field_1352, ay - camPos.field_1351, az - camPos.field_1350);
            float areaW, areaH;
            if (dir.method_10166() == class_2350.class_2351.field_11052) {
                // Horizontal face: lay flat. Reads toward south unless
                // glanceRotate turns it toward the camera.
                class_2350 readDir = cfg.glanceRotate
                        ? cardinalTowardCamera(c, camPos) : class_2350.field_11035;
                // Yaw to the read direction, then tip flat: -90 for up, +90 for down.
                matrices.method_22907(class_7833.field_40716.rotationDegrees(cardinalYawDeg(readDir)));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(
                        dir == class_2350.field_11036 ? -90.0F : 90.0F));
                // Panel width runs across the reading direction. Reading along Z, width spans
                // sizeX and height spans sizeZ; reading along X the two swap.
                boolean alongZ = readDir.method_10166() == class_2350.class_2351.field_11051;
                areaW = alongZ ? entry.sizeX() : entry.sizeZ();
                areaH = alongZ ? entry.sizeZ() : entry.sizeX();
            } else {
                // Vertical face: upright, yawed to face outward.
                matrices.method_22907(class_7833.field_40716.rotationDegrees(cardinalYawDeg(dir)));
                // Width is the container's horizontal extent along the face, not through it.
                areaW = dir.method_10166() == class_2350.class_2351.field_11048 ? entry.sizeZ() : entry.sizeX();
                areaH = entry.sizeY();
            }
            // The panel uses 95% of the face with a floor of 0.2. For example, a size of 1.0 gives
            // 0.95, and a size of 0.1 or 0 still gives 0.2.
            areaW = Math.max(0.2F, areaW * MAX_PANEL_SPAN);
            areaH = Math.max(0.2F, areaH * MAX_PANEL_SPAN);
            renderContent(
                    matrices, vertexConsumers, itemRenderer, font, mc, icons, n, cfg.glanceDynamicSize, cfg.glanceItemCount,
                    entry.title(), showTitle, split, areaW, areaH);
            matrices.method_22909();
        }
    }

    /**
     * Paints one face's items grid, text card, or both according to the current
     * {@link com.elmezo.config.ModConfig.GlanceMode}. Items fill the top 80% (or
     * the whole area in single-mode); text fills the bottom 20%.
     */
    private static void renderContent(class_4587 matrices, class_4597 vertexConsumers,
                                      class_918 itemRenderer, class_327 font, class_310 mc,
                                      List<class_1799> icons, int n, boolean dynamicSize, int itemCountSetting,
                                      class_2561 title, boolean showTitle, boolean split,
                                      float areaW, float areaH) {
        if (split) {
            // Worked example with areaH 1.0: items are centred at 0.1 and span -0.3 to 0.5, and
            // text is centred at -0.4 and spans -0.5 to -0.3. The two bands touch but never
            // overlap.
            float itemsBand = areaH * 4f / 5f;
            float textBand = areaH / 5f;
            float top = areaH / 2f;
            renderGrid(matrices, vertexConsumers, itemRenderer, mc, icons, n, dynamicSize, itemCountSetting, top - itemsBand / 2f, areaW, itemsBand);
            renderWrappedText(matrices, vertexConsumers, font, title, -top + textBand / 2f, areaW, textBand);
        } else if (n > 0) {
            // Callers guarantee n >= 1 whenever renderGrid runs, since split also requires n > 0.
            renderGrid(matrices, vertexConsumers, itemRenderer, mc, icons, n, dynamicSize, itemCountSetting, 0f, areaW, areaH);
        } else if (showTitle) {
            renderWrappedText(matrices, vertexConsumers, font, title, 0f, areaW, areaH);
        }
    }

    /**
     * A {@code cols×rows} item grid (sized from live {@code n}) centred in a
     * vertical band of the panel. The reference grid ({@code refDim}) is derived from
     * {@code itemCountSetting} and drives {@code cell}, so the same
     * item has a fixed size regardless of how many distinct items a container holds;
     * {@code dynamicSize} instead sizes cells off the live grid.
     */
    private static void renderGrid(class_4587 matrices, class_4597 vertexConsumers,
                                   class_918 itemRenderer, class_310 mc, List<class_1799> icons, int n,
                                   boolean dynamicSize, int itemCountSetting,
                                   float centerY, float bandW, float bandH) {
        // A near-square grid with columns first. n=5 gives 3 columns by 2 rows, and n=9 gives 3 by
        // 3. n must be at least 1, or cols is 0.
        int cols = (int) Math.ceil(Math.sqrt(n));
        int rows = (int) Math.ceil(n / (double) cols);
        // Cell = side of one item cell, from the reference or live grid, then
        // shrunk so the grid never overflows the band.
        int refN = Math.max(1, itemCountSetting);
        int refCols = (int) Math.ceil(Math.sqrt(refN));
        // A setting of zero or below counts as 1. A setting of 6 gives refCols 3, 2 rows, refDim
        // 3, so cell is 1/3.
        int refDim = Math.max(refCols, (int) Math.ceil(refN / (double) refCols));
        // With dynamicSize, 4 items give a 2×2 grid and cell 0.5, where a fixed setting of 9 would
        // keep cell at 1/3.
        int sizeDim = dynamicSize ? Math.max(1, Math.max(cols, rows)) : refDim;
        float cell = GRID_SPAN / sizeDim;
        // This only ever shrinks. If bandH is 0.76 and rows*cell is 1.0, gridFit is 0.76 and the
        // grid fits exactly.
        float gridFit = Math.min(1f, Math.min(bandW / (cols * cell), bandH / (rows * cell)));
        cell *= gridFit;
        float itemScale = cell * ITEM_FILL;
        // x0 and yTop are the centres of the first cell, so the grid is centred on x=0 and on
        // centerY. For example, 3 columns with cell 0.3 give x0 = -0.3.
        float x0 = -(cols - 1) / 2f * cell;
        float yTop = centerY + (rows - 1) / 2f * cell;
        for (int i = 0; i < n; i++) {
            class_1799 stack = icons.get(i);
            // A skipped stack still keeps its cell, so later items do not shift.
            if (stack == null || stack.method_7960()) continue;
            int col = i % cols, row = i / cols;
            // Block items fill the cell; other items are scaled down.
            float s = itemScale * (stack.method_7909() instanceof class_1747 ? 1f : FLAT_ITEM_SCALE);
            matrices.method_22903();
            matrices.method_22904(x0 + col * cell, yTop - row * cell, 0);
            // Turn the item around to face out of the panel.
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180f));
            matrices.method_22905(s, s, s);
            itemRenderer.method_23178(stack, class_811.field_4319, LIGHT, OVERLAY, matrices,
                    vertexConsumers, mc.field_1687, 0);
            matrices.method_22909();
        }
    }

    /**
     * Wordwrap the custom name into at most {@link #MAX_TEXT_LINES} lines, aiming
     * for a block shaped like the band, then render them centred at one shared
     * scale that fits the band and never exceeds {@link #TEXT_PIXEL}.
     */
    private static void renderWrappedText(class_4587 matrices, class_4597 vertexConsumers,
                                          class_327 font, class_2561 title, float centerY, float bandW, float bandH) {
        String line = title.getString();
        if (line == null || line.isBlank()) return;
        line = line.strip();
        // Usable width net of the side margins.
        float innerW = Math.max(0.05f, bandW - TEXT_PAD * 2f);
        int lineH = font.field_2000;
        // Line count whose block best matches the band's aspect ratio.
        int totalW = Math.max(1, font.method_1727(line));
        // k lines make a block about totalW/k wide and k*lineH tall. Matching the band's aspect
        // gives k² = totalW*bandH/(lineH*innerW). For example, totalW 180, lineH 9, innerW 0.75
        // and bandH 0.19 give about 2.25, so maxLines is 3.
        double targetLines = Math.sqrt(((double) totalW * bandH) / (lineH * (double) innerW));
        int maxLines = Math.max(1, Math.min(MAX_TEXT_LINES, (int) Math.ceil(targetLines)));
        // Wrap width for an even spread, widened so the widest piece fits on one line.
        int targetWrapPx = (int) Math.round(totalW / Math.max(1.0, targetLines));
        List<String> pieces = splitPieces(line);
        int widest = 1;
        for (String p : pieces) widest = Math.max(widest, font.method_1727(p.strip()));
        // Without this, a piece wider than the target would sit alone on a line that overflows it.
        int wrapPx = Math.max(targetWrapPx, widest);
        List<String> lines = wrapPieces(font, pieces, wrapPx, maxLines);
        // This fallback is used when every piece was stripped away, e.g. a name made only of
        // backslashes.
        if (lines.isEmpty()) lines = List.of(line);

        int blockHpx = lines.size() * lineH;
        int blockWpx = 1;
        for (String l : lines) blockWpx = Math.max(blockWpx, font.method_1727(l));
        // Scale to fill the band, never above TEXT_PIXEL.
        float scale = Math.min(TEXT_PIXEL, Math.min(innerW / blockWpx, bandH / blockHpx));
        matrices.method_22903();
        matrices.method_22904(0, centerY, 0);
        // Font coordinates grow downward, so Y is negated to keep the lines upright in panel
        // space.
        matrices.method_22905(scale, -scale, scale);
        // Centre the block vertically on zero.
        float yTopPx = -blockHpx / 2f;
        // Optional outline (config: glanceTextOutline).
        boolean outline = ConfigManager.get().glanceTextOutline;
        for (int li = 0; li < lines.size(); li++) {
            String l = lines.get(li);
            int w = font.method_1727(l);
            class_5481 ordered = class_2561.method_43470(l).method_30937();
            // Each line is centred on its own width, not on the widest line.
            float x = -w / 2f;
            float y = yTopPx + li * lineH;
            if (outline) {
                font.method_37296(ordered, x, y, 0xFFFFFFFF, OUTLINE_COLOR, matrices.method_23760().method_23761(),
                        vertexConsumers, LIGHT);
            } else {
                font.method_22942(ordered, x, y, 0xFFFFFFFF, false,
                        matrices.method_23760().method_23761(), vertexConsumers,
                        class_327.class_6415.field_33995, 0, LIGHT);
            }
        }
        matrices.method_22909();
    }

    /** Split into wrap pieces, each breaking AFTER any BREAK_AFTER character:
     *  runs don't cross breakpoints and no spaces are dropped, so the pieces
     *  reassemble into the original name. */
    private static List<String> splitPieces(String s) {
        List<String> pieces = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            cur.append(c);
            // The break character stays at the end of its piece. "Iron Ingots/Misc" gives "Iron ",
            // "Ingots/" and "Misc".
            if (BREAK_AFTER.indexOf(c) >= 0) { pieces.add(cur.toString()); cur.setLength(0); }
        }
        if (cur.length() > 0) pieces.add(cur.toString());
        return pieces;
    }

    /** Greedy wrap: append pieces to the current line until the next one would
     *  overflow {@code maxWidthPx}, then start a new line; once {@code maxLines}
     *  is reached the rest goes on the last line. Pieces are never split, and
     *  leading spaces and backslashes are dropped at the start of a line. */
    private static List<String> wrapPieces(class_327 font, List<String> pieces, int maxWidthPx, int maxLines) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String p : pieces) {
            // Space-only piece first on a fresh line strips to "" and is dropped.
            if (line.length() == 0) { line.append(p.replaceAll("^[ \\\\]+", "")); continue; }
            // The maxLines - 1 guard keeps the last line open. Overflow is appended there, so
            // lines never exceed maxLines, but the last line may exceed maxWidthPx.
            if (font.method_1727((line.toString() + p).strip()) > maxWidthPx && lines.size() < maxLines - 1) {
                lines.add(line.toString().strip());
                line = new StringBuilder(p.replaceAll("^[ \\\\]+", ""));
            } else {
                line.append(p);
            }
        }
        if (line.length() > 0) lines.add(line.toString().strip());
        return lines;
    }

    /**
     * The single face where this entry's icons and text render: the face bonus,
     * plus, when the entry follows the camera, how directly the face's offset
     * centre points at it.
     */
    private static ContainerGlanceManager.Face pickFace(ContainerGlanceManager.GlanceEntry entry,
                                                        class_243 c, class_243 camPos) {
        ContainerGlanceManager.Face best = null;
        // Starting at -Double.MAX_VALUE lets the first face win even with a negative score. With
        // no faces the result is null, and the caller skips the entry.
        double bestScore = -Double.MAX_VALUE;
        for (ContainerGlanceManager.Face f : entry.faces()) {
            class_2350 d = f.dir();
            double off = f.offset();
            double sx = camPos.field_1352 - (c.field_1352 + d.method_10148() * off);
            double sy = camPos.field_1351 - (c.field_1351 + d.method_10164() * off);
            double sz = camPos.field_1350 - (c.field_1350 + d.method_10165() * off);
            double len = Math.sqrt(sx * sx + sy * sy + sz * sz);
            // A camera sitting at the face centre has no direction and scores 0.
            double dot = len < 1.0e-6 ? 0.0
                    : (sx * d.method_10148() + sy * d.method_10164() + sz * d.method_10165()) / len;
            double score = (entry.follow() ? dot : 0.0) + f.bonus();
            // The strict comparison keeps the earliest face on a tie.
            if (score > bestScore) { bestScore = score; best = f; }
        }
        return best;
    }

    /** Nearest horizontal cardinal (N/S/E/W) pointing from the container centre to the camera. */
    private static class_2350 cardinalTowardCamera(class_243 center, class_243 camPos) {
        double dx = camPos.field_1352 - center.field_1352, dz = camPos.field_1350 - center.field_1350;
        // A tie with |dx| == |dz| goes to the X-axis cardinal, and dx == 0 counts as positive.
        if (Math.abs(dx) >= Math.abs(dz)) return dx >= 0 ? class_2350.field_11034 : class_2350.field_11039;
        return dz >= 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    /** Yaw (degrees about +Y) for the given N/S/E/W direction: S=0, E=90, N=180, W=270. */
    private static float cardinalYawDeg(class_2350 d) {
        return switch (d) {
            case field_11035 -> 0F;
            case field_11034 -> 90F;
            case field_11043 -> 180F;
            case field_11039 -> 270F;
            // Non-horizontal directions fall back to the south yaw.
            default -> 0F;
        };
    }
}
