// Stand-in for Minecraft's MaceItem (class_9362): the item type of a mace.
package net.minecraft;

public class class_9362 extends class_1792 {
    public class_9362(int maxCount) { super(maxCount); }
}
