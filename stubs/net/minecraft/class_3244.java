// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): the server's end of a player's
// connection: block uses, menu closing, creative slots, commands, moves, messages and kicks.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;

public class class_3244 {
    public final MinecraftServer server;
    public final class_3222 player;
    class_634 client;
    /** Block events raised while a use is handled; the game sends them in its next tick, after the screen. */
    private java.util.List<class_2596<?>> heldEvents;

    public class_3244(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
        player.field_13987 = this;
    }

    /** sendPacket(packet): applied by the client at once. */
    @SuppressWarnings("unchecked")
    public void sendPacket(class_2596<?> packet) {
        if (heldEvents != null && packet instanceof class_2623) heldEvents.add(packet);
        else if (client != null) ((class_2596<class_634>) packet).method_11054(client);
    }

    public class_746 clientPlayer() { return client == null ? null : client.player(); }

    /** A remote server (not the integrated one): its client keeps copies of menus, synced by packets. */
    boolean remote() { return !(server instanceof class_1132); }

    /** Sends the menu's slots and cursor to a remote client. */
    void sendContents(class_1703 menu) {
        if (remote()) sendPacket(new class_2649(menu));
    }

    /** onClickSlot: a click in the open menu, then its contents go back to the client. */
    void method_12076(class_2813 packet) {
        class_1703 menu = player.field_7512;
        if (menu.field_7763 != packet.method_12194()) return;
        // No canUse or slot-index check is made here, unlike Minecraft, which ignores a click on
        // an invalid slot or in a menu the player can no longer use.
        menu.method_7593(packet.method_12192(), packet.method_12193(), packet.method_12195(), player);
        sendContents(menu);
    }

    void message(class_2561 text, boolean overlay) {
        class_746 p = clientPlayer();
        if (p != null) p.method_7353(text, overlay);
    }

    /** onCloseHandledScreen: whatever menu is open closes. */
    void onCloseHandledScreen(class_2815 packet) { player.method_7346(); }

    /** Uses the clicked block (unless sneaking with something in hand), else places a held block item;
     *  then sends the block events it raised and acknowledges the sequence (the game's order). */
    public class_1269 useBlock(class_1268 hand, class_3965 hit, int sequence) {
        heldEvents = new java.util.ArrayList<>();
        try { return use(hand, hit); } finally {
            java.util.List<class_2596<?>> held = heldEvents;
            heldEvents = null;
            held.forEach(this::sendPacket);
            sendPacket(new class_4463(sequence));
        }
    }

    private class_1269 use(class_1268 hand, class_3965 hit) {
        class_1937 world = player.world;
        class_2680 state = world.method_8320(hit.method_17777());
        boolean skip = player.method_5715() && (!player.method_6047().method_7960() || !player.method_6079().method_7960());
        class_1269 r = skip ? class_1269.field_5811 : state.method_26204().onUse(state, world, hit.method_17777(), player, hit);
        class_1799 held = player.method_5998(hand);
        // Only a block item acts when the block passes the use; in Minecraft any held item's
        // useOnBlock runs then.
        if (r == class_1269.field_5811 && held.method_7909() instanceof class_1747 item) r = place(item, held, hit);
        return r;
    }

    private class_1269 place(class_1747 item, class_1799 held, class_3965 hit) {
        class_1937 world = player.world;
        class_2338 pos = world.method_8320(hit.method_17777()).method_45474() ? hit.method_17777() : hit.method_17777().method_10093(hit.method_17780());
        class_2248 block = item.method_7711();
        // Only replaceability is checked here; Minecraft's block item also checks that the
        // placement state can stand at the spot and that no entity is in the way, and it plays the
        // place sound.
        if (block == class_2246.field_10124 || !world.method_8320(pos).method_45474()) return class_1269.field_5814;
        world.method_8501(pos, block.placementState(world, pos, player, hit));
        class_2586 be = world.method_8321(pos);
        if (be != null) {
            be.method_58683(held);
            be.method_5431();
        }
        if (!player.method_7337()) held.method_7934(1);
        return class_1269.field_5812;
    }

    /** A creative client sets a slot (1-45) of its own menu. */
    public void creativeSlot(int slot, class_1799 stack) {
        // The stack's count is not checked here, and a negative slot does nothing; Minecraft
        // rejects an oversized stack and drops a stack that is sent for a negative slot.
        if (player.method_7337() && slot >= 1 && slot < player.field_7498.field_7761.size())
            player.field_7498.method_7611(slot).method_53512(stack.method_7972());
    }

    /** Runs a command typed by the player (without the slash). */
    public void onCommand(String command) {
        try {
            server.commands.execute(command, player);
        } catch (CommandSyntaxException e) {
            player.method_7353(class_2561.method_43470(e.getMessage()).method_27692(class_124.field_1061), false);
        }
    }

    void onMove(class_746 p) {
        // The client's position and angles are taken as they are; Minecraft checks the move
        // (speed, collisions) and may send the player back.
        player.setPos(p.method_23317(), p.method_23318(), p.method_23321());
        player.method_36456(p.method_36454());
        player.method_36457(p.method_36455());
    }

    /** Kicks the player with a reason. */
    public void disconnect(class_2561 reason) {
        sendPacket(new class_2661(reason));
        close();
    }

    /** The connection ends: the player leaves the server. */
    void close() {
        if (player.field_7512 != player.field_7498) player.method_7346();
        server.method_3760().remove(player);
        player.field_13987 = null;
        client = null;
    }
}
