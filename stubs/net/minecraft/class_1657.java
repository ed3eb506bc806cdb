// Stand-in for Minecraft's PlayerEntity (class_1657): a player with an inventory, an ender chest, its own
// menu (field_7498) and the menu it has open (field_7512).
package net.minecraft;

import java.util.UUID;

public abstract class class_1657 extends class_1297 {
    private final String name;
    private final class_1661 inventory;
    private final class_1277 enderChest;
    /** playerScreenHandler. */
    public final class_1723 field_7498;
    /** currentScreenHandler. */
    public class_1703 field_7512;
    private boolean creative;
    private float health = 20;

    /** A player of its own; {@code twin} (when given) lends its inventory, ender chest and menu, as the
     *  client and server sides of one in-process player share them. */
    protected class_1657(class_1937 world, UUID uuid, String name, class_1657 twin) {
        super(world, uuid);
        this.name = name;
        this.inventory = twin != null ? twin.inventory : new class_1661(this);
        this.enderChest = twin != null ? twin.enderChest : new class_1277(27);
        this.field_7498 = twin != null ? twin.field_7498 : new class_1723(inventory);
        this.field_7512 = field_7498;
        if (twin != null) creative = twin.creative;
    }

    public String name() { return name; }

    /** getInventory(). */
    public class_1661 method_31548() { return inventory; }

    /** getEnderChestInventory(). */
    public class_1277 method_7274() { return enderChest; }

    /** isCreative(). */
    public boolean method_7337() { return creative; }

    public void setCreative(boolean creative) { this.creative = creative; }

    /** isDead(). */
    public boolean method_29504() { return health <= 0; }

    /** getMainHandStack(), getOffHandStack(), getStackInHand(hand). */
    public class_1799 method_6047() { return inventory.method_7391(); }

    public class_1799 method_6079() { return inventory.method_5438(40); }

    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? method_6047() : method_6079(); }

    @Override protected double eyeHeight() { return method_5715() ? 1.27 : 1.62; }

    /** sendMessage(text, overlay): overlay = the action bar. */
    public abstract void method_7353(class_2561 text, boolean overlay);

    /** closeHandledScreen(): back to the player's own menu. */
    public void method_7346() { field_7512 = field_7498; }

    /** Drops a stack at the eyes as an item entity. */
    public void drop(class_1799 stack) {
        if (stack.method_7960() || world == null) return;
        class_243 eye = method_33571();
        // The item gets no velocity and no pickup delay, unlike a drop by Minecraft's player,
        // which throws the item forward.
        world.method_8649(new class_1542(world, eye.field_1352, eye.field_1351 - 0.3, eye.field_1350, stack));
    }

    /**
     * Health is not clamped here; Minecraft's LivingEntity clamps health to between 0 and the
     * maximum.
     */
    public void setHealth(float health) { this.health = health; }

    /** Dies: health 0, the open menu closes and every stack drops where the player stands. */
    public void kill() {
        health = 0;
        field_7512.method_7595(this);
        field_7512 = field_7498;
        // Everything drops here whatever the keepInventory rule says; Minecraft checks that rule
        // before it drops a dead player's items.
        for (int i = 0; i < inventory.method_5439(); i++) drop(inventory.method_5441(i));
    }

    @Override public String toString() { return "Player[" + name + "]"; }
}
