// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client's play connection. Made on
// joining, it makes the client world, player and interaction manager over the server's player.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;

public class class_634 extends class_8673 {
    private final class_638 world;
    private final class_746 player;
    private final class_636 interactionManager;
    private final CommandDispatcher<class_3222> commands;

    public class_634(class_3244 connection) {
        super(connection);
        class_3222 sp = connection.player;
        this.commands = connection.server.commands;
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

    /** onOpenScreen(packet): the client takes the menu and shows its screen. */
    public void method_17587(class_3944 packet) {
        player.field_7512 = packet.menu();
        class_310.method_1551().method_1507(new class_465<>(packet.menu(), player.method_31548(), packet.method_17594()));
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
