// Stand-in for Minecraft's BowItem (class_1811): the item type of a bow.
package net.minecraft;

public class class_1811 extends class_1792 {
    public class_1811(int maxCount) { super(maxCount); }
}
