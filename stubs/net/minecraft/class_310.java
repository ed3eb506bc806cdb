// Stand-in for Minecraft's MinecraftClient (class_310): the one client. It holds the player, world,
// screen, HUD, options, input and renderers. tick() runs queued tasks, the screen's tick, the
// inventory key, END_CLIENT_TICK and a frame; a frame draws the screen into a recording draw
// context (lastFrame) and fires the world render events into a recording buffer (buffers.drawn).
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    /** player, world, currentScreen, interactionManager. */
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public class_636 field_1761;
    /** textRenderer, options, inGameHud, keyboard. */
    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690 = new class_315();
    public final class_329 field_1705 = new class_329();
    public final class_309 field_1774 = new class_309();

    /** Set on joining: the integrated server (single-player), the connection, the server list entry (multiplayer). */
    public class_1132 server;
    public class_634 networkHandler;
    public class_642 serverEntry;

    public final class_4184 camera = new class_4184();
    public final class_4597.class_4598 buffers = new class_4597.class_4598();
    public class_332 lastFrame = new class_332();
    /** Where the mouse is, in GUI pixels; screens are drawn with it. */
    public double mouseX, mouseY;

    private final class_1041 window = new class_1041();
    private final class_1144 soundManager = new class_1144();
    private final class_918 itemRenderer = new class_918(new class_756());
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private class_310() {}

    /** getInstance. */
    public static class_310 method_1551() { return INSTANCE; }

    /** setScreen: the old screen is told it was removed, the new one is laid out for the window. */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        field_1755 = screen;
        if (old != null) old.method_25432();
        // A null screen stays null here, even with no world loaded or the player dead; Minecraft
        // then opens the title screen or the death screen instead.
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** isInSingleplayer: the integrated server runs. */
    public boolean method_1542() { return server != null; }

    /** getCurrentServerEntry. */
    public class_642 method_1558() { return serverEntry; }

    /** getNetworkHandler. */
    public class_634 method_1562() { return networkHandler; }

    /** getServer. */
    public class_1132 method_1576() { return server; }

    /** getWindow. */
    public class_1041 method_22683() { return window; }

    /** getItemRenderer. */
    public class_918 method_1480() { return itemRenderer; }

    /** getSoundManager. */
    public class_1144 method_1483() { return soundManager; }

    /** Queues a task for the client thread; it runs at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** One client tick, ending with END_CLIENT_TICK and a frame. */
    public void tick() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        if (field_1755 != null) field_1755.method_25393();
        while (field_1690.field_1822.method_1436()) {
            if (field_1755 == null && field_1724 != null) method_1507(new class_490(field_1724));
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        // Minecraft's tick draws nothing; its frames come from the separate render loop, which can
        // run several times per tick, so a frame after every tick is this stub's own order.
        frame();
    }

    /** Draws the world (through the world render events, when in a world) and the open screen. */
    public void frame() {
        buffers.drawn.clear();
        if (field_1687 != null && field_1724 != null) {
            camera.setPos(field_1724.method_33571());
            buffers.origin = camera.method_19326();
            WorldRenderContext ctx = WorldRenderContext.of(camera, new class_4587(), buffers);
            // Only these two Fabric world render events are fired here; START, AFTER_TRANSLUCENT,
            // LAST, END and the others never are.
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(ctx);
            WorldRenderEvents.BEFORE_DEBUG_RENDER.invoker().beforeDebugRender(ctx);
            buffers.method_22993();
        }
        class_332 g = new class_332();
        if (field_1755 != null) field_1755.method_25394(g, (int) mouseX, (int) mouseY, 0f);
        lastFrame = g;
    }
}
