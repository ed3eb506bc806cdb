// Stand-in for Minecraft's ClientPlayerInteractionManager (class_636): slot clicks, block uses and creative
// slot sets. In single player the menu is the server's own, so a click is applied once, to it; a remote
// server gets a click packet and answers with the menu's contents.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;

public class class_636 {
    private final class_634 network;

    public class_636(class_634 network) { this.network = network; }

    /** clickSlot(syncId, slot, button, action, player): ignored for a menu that is not open. */
    public void method_2906(int syncId, int slotId, int button, class_1713 action, class_1657 player) {
        class_1703 menu = player.field_7512;
        if (menu.field_7763 != syncId) return;
        // The game applies the click to the client's menu and also sends the packet, in single
        // player too; here only one of the two happens.
        if (network.remote) network.method_52787(new class_2813(syncId, slotId, button, action));
        else menu.method_7593(slotId, button, action, player);
    }

    /** interactBlock(player, hand, hit): the use callback first, then a new sequence and the use itself. */
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hit) {
        class_1269 r = UseBlockCallback.EVENT.invoker().interact(player, network.world(), hand, hit);
        if (r != class_1269.field_5811) return r;
        network.world().method_41925().next();
        return method_2897(player, hand, hit);
    }

    /** interactBlockInternal(player, hand, hit): the server uses the block, under the current sequence. */
    private class_1269 method_2897(class_746 player, class_1268 hand, class_3965 hit) {
        int sequence = network.world().method_41925().method_41942();
        return network.connection() == null ? class_1269.field_5811 : network.connection().useBlock(hand, hit, sequence);
    }

    /** clickCreativeStack(stack, slot): sets a slot of the player's own menu (creative only). */
    public void method_2909(class_1799 stack, int slotId) {
        // This has no creative-mode check, while the game sends the slot only in creative mode.
        if (network.connection() != null) network.connection().creativeSlot(slotId, stack);
    }
}
