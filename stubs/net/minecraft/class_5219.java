// Stand-in for Minecraft's SaveProperties (class_5219): what a saved world says about itself.
package net.minecraft;

public interface class_5219 {
    /** getLevelName(). */
    String method_150();
}
