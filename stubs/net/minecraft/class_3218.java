// Stand-in for Minecraft's ServerWorld (class_3218): the integrated server's side of a dimension.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key, new class_1937.Store());
        this.server = server;
    }

    public MinecraftServer method_8503() { return server; }

    @Override public boolean method_8608() { return false; }

    /** Sends the block event to every player in this dimension. */
    @Override public void method_8427(class_2338 pos, class_2248 block, int type, int data) {
        // The event goes out at once here, to every player in the dimension, and the block's own
        // handling never runs on the server; Minecraft queues the event, runs it on the server's
        // block first, and sends it only to players within 64 blocks.
        for (class_3222 p : server.method_3760().method_14571())
            if (p.world == this && p.field_13987 != null) p.field_13987.sendPacket(new class_2623(pos, block, type, data));
    }
}
