// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client's play connection. Made on
// joining, it makes the client world, player and interaction manager over the server's player. On a
// remote server the client holds its own copy of an opened menu, filled by the server's content packets.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;

public class class_634 extends class_8673 {
    private final class_638 world;
    private final class_746 player;
    private final class_636 interactionManager;
    /**
     * This holds the server's own dispatcher, while the game's client holds a copy rebuilt from
     * the server's command tree packet.
     */
    private final CommandDispatcher<class_3222> commands;
    /** The server is a remote one (not the integrated server). */
    public final boolean remote;

    public class_634(class_3244 connection) {
        super(connection);
        class_3222 sp = connection.player;
        this.commands = connection.server.commands;
        this.remote = connection.remote();
        this.world = new class_638(sp.world.method_27983(), sp.world.store());
        this.player = new class_746(world, this, sp);
        this.interactionManager = new class_636(this);
        connection.client = this;
    }

    public class_638 world() { return world; }

    public class_746 player() { return player; }

    public class_636 interactionManager() { return interactionManager; }

    /** getCommandDispatcher(): the server's commands. */
    public CommandDispatcher<class_3222> method_2886() { return commands; }

    /** sendChatCommand(command), without the slash. */
    public void method_45730(String command) {
        if (connection != null) connection.onCommand(command);
    }

    /** onOpenScreen(packet): the client takes the menu (on a remote server an empty copy of its type) and
     *  shows its screen. */
    public void method_17587(class_3944 packet) {
        // In single player the server's menu object is taken as it is, while the game always
        // builds the client's own menu from the packet's type and sync id.
        class_1703 menu = remote ? packet.method_17593().create(packet.method_17592(), player.method_31548()) : packet.menu();
        player.field_7512 = menu;
        class_310.method_1551().method_1507(new class_465<>(menu, player.method_31548(), packet.method_17594()));
    }

    /** onInventory(packet): the open menu with that sync id takes the server's slots and cursor. */
    public void method_11153(class_2649 packet) {
        // Revision 0 is always passed here, while the game passes the packet's revision.
        if (player.field_7512.field_7763 == packet.method_11440())
            player.field_7512.method_7649(0, packet.method_11441(), packet.method_37441());
    }

    /** onBlockEvent(packet): lid animations are not modelled, so the client keeps nothing of it. */
    public void method_11158(class_2623 packet) {}

    /** onPlayerActionResponse(packet): block uses up to the sequence are acknowledged. */
    public void method_21707(class_4463 packet) { world.method_41925().acknowledge(packet.comp_633()); }

    void syncMove(class_746 p) {
        if (connection != null) connection.onMove(p);
    }

    /** Leaves: the server drops the player and the client world stops listening. */
    public void leave() {
        if (connection != null) connection.close();
        connection = null;
        world.disconnect();
    }
}
