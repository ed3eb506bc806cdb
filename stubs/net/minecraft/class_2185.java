// Stand-in for Minecraft's block class class_2185, a banner-like block hung on another block's face.
package net.minecraft;

public class class_2185 extends class_2248 {
    public class_2185() { super(false, false); }
}
