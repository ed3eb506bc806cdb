// Stand-in for Minecraft's BundleItem (class_5537): the item type of a bundle.
package net.minecraft;

public class class_5537 extends class_1792 {
    public class_5537(int maxCount) { super(maxCount); }
}
