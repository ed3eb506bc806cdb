// Stand-in for Minecraft's Camera (class_4184): where the world is seen from.
package net.minecraft;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);

    /** getPos. */
    public class_243 method_19326() { return pos; }

    /**
     * Public in this stub; Minecraft's Camera sets its own position in update, from the entity it
     * follows.
     */
    public void setPos(class_243 pos) { this.pos = pos; }
}
