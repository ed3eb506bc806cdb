// Stand-in for Minecraft's BlockEntity (class_2586): the extra data of the block at a position.
package net.minecraft;

public class class_2586 {
    private final class_2338 pos;
    private class_2680 state;
    /** The world it is in, set when placed. */
    public class_1937 world;

    public class_2586(class_2338 pos, class_2680 state) {
        this.pos = pos;
        this.state = state;
    }

    /** getPos(). */
    public class_2338 method_11016() { return pos; }

    /** getCachedState(). */
    public class_2680 method_11010() { return state; }

    void setCachedState(class_2680 state) { this.state = state; }

    /** markDirty(): nothing is saved to disk here, so there is nothing to flag. */
    public void method_5431() {}

    /** readComponents(stack): takes the data a placed item carries (name, contents). */
    public final void method_58683(class_1799 stack) { readComponents(stack); }

    protected void readComponents(class_1799 stack) {}
}
