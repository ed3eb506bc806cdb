// Stand-in for Minecraft's DrawContext (class_332): records what a screen draws (fills, text, items,
// sprites, tooltips) with screen positions, so a console can print it. Nothing is rasterised.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.joml.Vector3f;

public class class_332 {
    /** One drawn thing: kind is fill, text, item, sprite, texture or tooltip; the box is in screen pixels. */
    public record Op(String kind, int x, int y, int w, int h, int color, String text) {
        @Override
        public String toString() {
            return String.format("%s %s(%d,%d %dx%d) #%08X", kind, text == null ? "" : "\"" + text + "\" ", x, y, w, h, color);
        }
    }

    public final List<Op> ops = new ArrayList<>();
    private final class_4587 matrices = new class_4587();
    /** vertexConsumers: what the item renderer draws into. */
    private final class_4597.class_4598 vertexConsumers = new class_4597.class_4598();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /** getMatrices. */
    public class_4587 method_51448() { return matrices; }

    private void add(String kind, int x1, int y1, int x2, int y2, int color, String text) {
        var pose = matrices.method_23760().method_23761();
        Vector3f a = pose.transformPosition(x1, y1, 0, new Vector3f()), b = pose.transformPosition(x2, y2, 0, new Vector3f());
        int ax = Math.round(Math.min(a.x, b.x)), ay = Math.round(Math.min(a.y, b.y));
        int bx = Math.round(Math.max(a.x, b.x)), by = Math.round(Math.max(a.y, b.y));
        int[] s = scissors.peek();
        // Only the innermost box is tested, and a draw that is partly inside is kept whole;
        // Minecraft intersects nested boxes and cuts pixels at the edge.
        if (s != null && (bx <= s[0] || ax >= s[2] || by <= s[1] || ay >= s[3])) return; // clipped away
        ops.add(new Op(kind, ax, ay, bx - ax, by - ay, color, text));
    }

    /** fill(x1, y1, x2, y2, color). */
    public void method_25294(int x1, int y1, int x2, int y2, int color) { add("fill", x1, y1, x2, y2, color, null); }

    /** drawText(font, string, x, y, color, shadow): returns the end x. */
    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        // A null string gives x here, where Minecraft's drawText gives 0.
        if (text == null || text.isEmpty()) return x;
        int w = font.method_1727(text);
        add("text", x, y, x + w, y + font.field_2000, color, text);
        return x + w;
    }

    /** drawText(font, text, x, y, color, shadow). */
    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text.getString(), x, y, color, shadow);
    }

    /** drawTextWithShadow(font, text, x, y, color). */
    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return method_51439(font, text, x, y, color, true);
    }

    /** drawCenteredTextWithShadow(font, text, centerX, y, color). */
    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        String s = text.getString();
        method_51433(font, s, centerX - font.method_1727(s) / 2, y, color, true);
    }

    /** drawItem(stack, x, y): a 16x16 item icon, drawn by the item renderer into this context's buffers
     *  (built-in models, such as a shulker box's, go through class_756); an item drawn on it is recorded too. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        add("item", x, y, x + 16, y + 16, 0xFFFFFFFF, class_7923.field_41178.method_10221(stack.method_7909()).toString());
        class_310 mc = class_310.method_1551();
        matrices.method_22903();
        matrices.method_46416(x + 8, y + 8, 150);
        matrices.method_22905(16, -16, 16);
        mc.method_1480().method_23178(stack, class_811.field_4317, 0xF000F0, class_4608.field_21444, matrices, vertexConsumers, mc.field_1687, 0);
        matrices.method_22909();
        for (String s : vertexConsumers.drawn)
            if (s.contains(" on ")) add("item", x, y, x + 16, y + 16, 0xFFFFFFFF, s.substring(5, s.lastIndexOf(" at (")));
        vertexConsumers.drawn.clear();
    }

    /** drawItemInSlot(font, stack, x, y): the stack's count, bottom right, when above one. */
    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        // Only the count is drawn here; Minecraft also draws the durability bar of a damaged item
        // and the cooldown overlay.
        if (stack.method_7960() || stack.method_7947() == 1) return;
        String n = String.valueOf(stack.method_7947());
        method_51433(font, n, x + 19 - 2 - font.method_1727(n), y + 6 + 3, 0xFFFFFFFF, true);
    }

    /** drawTooltip(font, lines, x, y): the lines joined by " | ", placed right of the mouse. */
    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
        if (lines.isEmpty()) return;
        StringBuilder sb = new StringBuilder();
        int w = 0;
        for (class_2561 l : lines) {
            String s = l.getString();
            sb.append(sb.length() == 0 ? "" : " | ").append(s.replace("\n", " | "));
            w = Math.max(w, font.method_1727(s));
        }
        // The box stays 12 px right of and above the mouse even past the screen edge; Minecraft
        // moves a tooltip that would leave the screen.
        add("tooltip", x + 12, y - 12, x + 12 + w, y - 12 + lines.size() * 10, 0xF0100010, sb.toString());
    }

    /** drawGuiTexture(sprite, x, y, width, height). */
    public void method_52706(class_2960 sprite, int x, int y, int width, int height) { method_52706(sprite, x, y, width, height, 0xFFFFFFFF); }

    /** drawGuiTexture(sprite, x, y, width, height, color): a tinted sprite. */
    public void method_52706(class_2960 sprite, int x, int y, int width, int height, int color) {
        add("sprite", x, y, x + width, y + height, color, sprite.toString());
    }

    /** drawTexture(texture, x, y, u, v, width, height, textureWidth, textureHeight). */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        add("texture", x, y, x + width, y + height, 0xFFFFFFFF, texture.toString());
    }

    /** enableScissor(x1, y1, x2, y2): later draws fully outside the box are dropped. */
    public void method_44379(int x1, int y1, int x2, int y2) { scissors.push(new int[]{x1, y1, x2, y2}); }

    /** disableScissor. */
    public void method_44380() { scissors.pop(); }
}
