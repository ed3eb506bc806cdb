// Stand-in for Minecraft's Equipment interface (class_8051): marks an item worn in an equipment slot.
package net.minecraft;

public interface class_8051 {
}
