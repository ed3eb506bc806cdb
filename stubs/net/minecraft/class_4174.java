// Stand-in for Minecraft's FoodComponent (class_4174): an item's food value.
package net.minecraft;

public record class_4174(int nutrition, float saturation) {}
