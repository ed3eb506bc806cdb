// Stand-in for LWJGL's GLFW: no window or keyboard exists; key state is the stand-in client's keyboard.
package org.lwjgl.glfw;

import net.minecraft.class_310;

public final class GLFW {
    public static final int GLFW_RELEASE = 0, GLFW_PRESS = 1;
    public static final int GLFW_KEY_LEFT_SHIFT = 340, GLFW_KEY_LEFT_CONTROL = 341, GLFW_KEY_LEFT_ALT = 342;
    public static final int GLFW_KEY_RIGHT_SHIFT = 344, GLFW_KEY_RIGHT_CONTROL = 345, GLFW_KEY_RIGHT_ALT = 346;

    private GLFW() {}

    /** PRESS while the key is held on the client's keyboard, else RELEASE (the window handle is not checked). */
    public static int glfwGetKey(long window, int key) {
        return class_310.method_1551().field_1774.isDown(key) ? GLFW_PRESS : GLFW_RELEASE;
    }
}
