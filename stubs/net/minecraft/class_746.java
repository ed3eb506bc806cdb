// Stand-in for Minecraft's ClientPlayerEntity (class_746): the local player. It shares inventory and menus
// with its server side (in-process), shows chat and action-bar lines on the HUD, and reports its moves.
package net.minecraft;

public class class_746 extends class_1657 {
    /** networkHandler. */
    public final class_634 field_3944;

    public class_746(class_638 world, class_634 network, class_3222 twin) {
        super(world, twin.method_5667(), twin.name(), twin);
        this.field_3944 = network;
        setPos(twin.method_23317(), twin.method_23318(), twin.method_23321());
    }

    @Override public void method_7353(class_2561 text, boolean overlay) {
        class_329 hud = class_310.method_1551().field_1705;
        if (overlay) hud.method_1758(text, false);
        else hud.method_1743().method_1812(text);
    }

    /** closeHandledScreen(): tells the server, takes back the own menu and closes the screen. */
    @Override public void method_7346() {
        field_3944.method_52787(new class_2815(field_7512.field_7763));
        super.method_7346();
        class_310.method_1551().method_1507(null);
    }

    @Override protected void moved() {
        if (field_3944 != null) field_3944.syncMove(this);
    }
}
