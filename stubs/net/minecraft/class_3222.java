// Stand-in for Minecraft's ServerPlayerEntity (class_3222): the server side of a player; opens menus and
// tells its client.
package net.minecraft;

import java.util.OptionalInt;
import java.util.UUID;

public class class_3222 extends class_1657 {
    /** networkHandler: the connection to the client, null while none. */
    public class_3244 field_13987;
    private int syncId;

    public class_3222(class_3218 world, UUID uuid, String name) {
        super(world, uuid, name, null);
    }

    /** openHandledScreen(factory): closes an open menu, opens the factory's and tells the client. */
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return OptionalInt.empty();
        if (field_7512 != field_7498) method_7346();
        syncId = syncId % 100 + 1;
        class_1703 menu = factory.createMenu(syncId, method_31548(), this);
        // A null menu just gives empty here; Minecraft also tells a spectator that the container
        // can't be opened.
        if (menu == null) return OptionalInt.empty();
        field_7512 = menu;
        if (field_13987 != null) {
            field_13987.sendPacket(new class_3944(menu, factory.method_5476()));
            field_13987.sendContents(menu);
        }
        return OptionalInt.of(syncId);
    }

    /** closeHandledScreen(): the open menu is closed (the cursor comes back, the container hears it). */
    @Override public void method_7346() {
        field_7512.method_7595(this);
        super.method_7346();
    }

    @Override public void method_7353(class_2561 text, boolean overlay) {
        if (field_13987 != null) field_13987.message(text, overlay);
    }

    @Override public void setHealth(float health) {
        super.setHealth(health);
        // The client's health is set at once here; Minecraft sends a health update packet from the
        // player's next tick, once it sees the health changed.
        if (field_13987 != null && field_13987.clientPlayer() != null) field_13987.clientPlayer().setHealth(health);
    }

    /** The game mode is the server's to set; the client hears it. */
    @Override public void setCreative(boolean creative) {
        super.setCreative(creative);
        if (field_13987 != null && field_13987.clientPlayer() != null) field_13987.clientPlayer().setCreative(creative);
    }

    @Override public void kill() {
        super.kill();
        setHealth(0);
    }
}
