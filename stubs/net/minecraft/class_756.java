// Stand-in for Minecraft's BuiltinModelItemRenderer (class_756): draws block items whose model is built in code.
package net.minecraft;

/**
 * The render body is empty here, while the game's draws chests, banners, shields, skulls and the
 * like.
 */
public class class_756 {
    /**
     * render(stack, mode, matrices, consumers, light, overlay). The item itself is already recorded
     * by the item renderer; this is where built-in extras hook in.
     */
    public void method_3166(class_1799 stack, class_811 mode, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
    }
}
