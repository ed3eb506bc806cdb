// Stand-in for Minecraft's block class class_2478, a thin sign-like block hung on another block's face.
package net.minecraft;

public class class_2478 extends class_2248 {
    public class_2478() { super(false, false); }
}
