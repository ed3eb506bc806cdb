// Stand-in for Minecraft's RenderSystem: no GPU here; it keeps the depth state the mod sets.
package com.mojang.blaze3d.systems;

import org.lwjgl.opengl.GL11;

public final class RenderSystem {
    public static boolean depthTest;
    public static int depthFunc = GL11.GL_LEQUAL;

    private RenderSystem() {}

    /**
     * Only sets the field; Minecraft's version enables the depth test through OpenGL.
     */
    public static void enableDepthTest() { depthTest = true; }

    public static void depthFunc(int func) { depthFunc = func; }
}
