// Stand-in for Minecraft's DisconnectS2CPacket (class_2661): the server ends the connection, with a reason.
package net.minecraft;

public record class_2661(class_2561 comp_2325) implements class_2596<class_8673> {
    @Override public void method_11054(class_8673 listener) { listener.method_52781(this); }
}
