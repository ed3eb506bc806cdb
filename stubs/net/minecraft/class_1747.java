// Stand-in for Minecraft's BlockItem (class_1747): the item form of the block registered under the same id.
package net.minecraft;

public class class_1747 extends class_1792 {
    public class_1747(int maxCount) { super(maxCount); }

    /** getBlock(). */
    public class_2248 method_7711() {
        return class_7923.field_41175.method_10223(class_7923.field_41178.method_10221(this));
    }

    @Override public String method_7876() { return key("block"); }
}
