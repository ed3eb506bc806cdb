// Stand-in for Minecraft's PlayerInputC2SPacket (class_2851): steering input, sneaking among it.
package net.minecraft;

public class class_2851 implements class_2596<class_3244> {
    private final boolean sneaking;

    /**
     * Steering and jumping are dropped, unlike Minecraft's packet.
     */
    public class_2851(float sideways, float forward, boolean jumping, boolean sneaking) { this.sneaking = sneaking; }

    @Override public void method_11054(class_3244 listener) { listener.player.method_5660(sneaking); }
}
