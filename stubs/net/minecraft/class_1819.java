// Stand-in for Minecraft's ShieldItem (class_1819): the item type of a shield.
package net.minecraft;

public class class_1819 extends class_1792 {
    public class_1819(int maxCount) { super(maxCount); }
}
