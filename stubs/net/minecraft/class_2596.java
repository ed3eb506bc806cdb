// Stand-in for Minecraft's Packet (class_2596): a message between client and server, applied to the
// receiving side's handler (T).
package net.minecraft;

public interface class_2596<T> {
    /** apply(listener). */
    void method_11054(T listener);
}
