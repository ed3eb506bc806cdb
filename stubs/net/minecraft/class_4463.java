// Stand-in for Minecraft's PlayerActionResponseS2CPacket (class_4463): the server acknowledges the client's
// block uses up to a sequence number.
package net.minecraft;

public record class_4463(int comp_633) implements class_2596<class_634> {
    @Override public void method_11054(class_634 listener) { listener.method_21707(this); }
}
