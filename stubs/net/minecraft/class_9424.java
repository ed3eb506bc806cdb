// Stand-in for Minecraft's ToolComponent (class_9424): an item's mining speed and wear per block.
package net.minecraft;

/**
 * The game's ToolComponent also holds a list of per-block rules, while this keeps only the
 * defaults.
 */
public record class_9424(float defaultMiningSpeed, int damagePerBlock) {}
