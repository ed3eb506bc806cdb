// Stand-in for Minecraft's Enchantment (class_1887): the mod only names it as the value of registry entries.
package net.minecraft;

/**
 * Empty here; Minecraft's Enchantment carries its definition and effects.
 */
public final class class_1887 {}
