// Stand-in for Minecraft's Window (class_1041): no real window; a handle and a GUI size (854x480 at GUI scale 2).
package net.minecraft;

public class class_1041 {
    /**
     * These are fixed here; Minecraft derives them from the window size.
     */
    public int scaledWidth = 427, scaledHeight = 240;

    /** getHandle: stands for the one window; GLFW's stand-in reads the client's keyboard for it. */
    public long method_4490() { return 1L; }

    /** getScaledWidth, getScaledHeight. */
    public int method_4486() { return scaledWidth; }
    public int method_4502() { return scaledHeight; }
}
