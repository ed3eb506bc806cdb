// Stand-in for Minecraft's DataComponentTypes (class_9334): the component kinds the mod reads and writes.
package net.minecraft;

public final class class_9334 {
    private class_9334() {}

    public static final class_9331<class_8053> field_49607 = new class_9331<>("trim");
    public static final class_9331<class_9296> field_49617 = new class_9331<>("profile");
    public static final class_9331<class_9288> field_49622 = new class_9331<>("container");
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name");
    public static final class_9331<class_9290> field_49632 = new class_9331<>("lore");
    public static final class_9331<class_9304> field_49633 = new class_9331<>("enchantments");
    public static final class_9331<class_9276> field_49650 = new class_9331<>("bundle_contents");
    public static final class_9331<class_4174> field_50075 = new class_9331<>("food");
    public static final class_9331<class_9424> field_50077 = new class_9331<>("tool");
}
