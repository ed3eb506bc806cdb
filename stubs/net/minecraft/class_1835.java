// Stand-in for Minecraft's TridentItem (class_1835): the item type of a trident.
package net.minecraft;

public class class_1835 extends class_1792 {
    public class_1835(int maxCount) { super(maxCount); }
}
