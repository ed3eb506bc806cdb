// Stand-in for the game's window and input: a console that reads one action a line (from a script file or
// standard input) and prints what the player would see. The README lists the actions.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

public final class Console {
    private final class_310 client = class_310.method_1551();
    private MinecraftServer server;
    /** Worlds joined this run, by address ("" = single player): a rejoin finds them as they were left. */
    private final java.util.Map<String, MinecraftServer> worlds = new java.util.HashMap<>();
    private class_634 handler;

    /** Runs every line, then leaves the world (as closing the game does). */
    public void run(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (!act(line)) break;
            } catch (RuntimeException e) {
                System.out.println("[console] " + e);
            }
        }
        if (handler != null) leave();
    }

    private boolean act(String line) {
        String[] a = line.split(" +");
        String rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1);
        switch (a[0]) {
            case "quit" -> { return false; }
            case "join" -> join(a[1].equals("mp") ? a[2] : null);
            case "leave" -> leave();
            case "place" -> place(pos(a, 1), a[4], a.length > 5 ? a[5] : null, a.length > 6 ? String.join(" ", Arrays.copyOfRange(a, 6, a.length)) : null);
            case "modblock" -> class_2378.method_10230(class_7923.field_41175, class_2960.method_12829(a[1]), new class_2281());
            case "break" -> server.method_30002().method_8501(pos(a, 1), class_2246.field_10124.method_9564());
            case "put" -> inventory(world().method_8321(pos(a, 1))).method_5447(Integer.parseInt(a[4]), stack(a, 5));
            case "pos" -> {
                player().setPos(d(a[1]), d(a[2]), d(a[3]));
                if (a.length > 5) { player().method_36456(Float.parseFloat(a[4])); player().method_36457(Float.parseFloat(a[5])); }
            }
            case "inv" -> player().method_31548().method_5447(Integer.parseInt(a[1]), stack(a, 2));
            case "creative" -> serverPlayer().setCreative(a[1].equals("on"));
            case "kill" -> serverPlayer().kill();
            case "respawn" -> serverPlayer().setHealth(20);
            case "pickup" -> player().method_31548().method_7394(stack(a, 1));
            case "use" -> use(pos(a, 1), a.length > 4 ? direction(a[4]) : class_2350.field_11036);
            case "press" -> binding(rest).ifPresentOrElse(k -> { key(k.code(), true); key(k.code(), false); },
                    () -> System.out.println("[console] no key binding " + rest));
            case "key" -> { key(keyCode(a[1]), true); key(keyCode(a[1]), false); }
            case "bind" -> binding(a[1]).orElseThrow().bind(keyCode(a[2]));
            case "hold" -> key(modifier(a[1]), true);
            case "release" -> key(modifier(a[1]), false);
            case "mouse" -> hover(d(a[1]), d(a[2]));
            case "click" -> click(rest);
            case "scroll" -> { hover(d(a[1]), d(a[2])); screen().method_25401(d(a[1]), d(a[2]), 0, d(a[3])); }
            case "type" -> client.field_1774.type(rest);
            case "clipboard" -> {
                if (a.length > 1) client.field_1774.method_1455(rest);
                else System.out.println("[clipboard] " + client.field_1774.method_1460());
            }
            case "chat" -> chat(rest);
            case "kick" -> ((class_3222) serverPlayer()).field_13987.disconnect(class_2561.method_43470(rest));
            case "other-open" -> otherOpen(pos(a, 1));
            case "wait" -> { try { Thread.sleep(Long.parseLong(a[1])); } catch (InterruptedException e) { Thread.currentThread().interrupt(); } }
            case "crash" -> { System.out.println("[console] crashed"); System.out.flush(); Runtime.getRuntime().halt(1); }
            case "server-open" -> ((class_3222) serverPlayer()).method_17355(server.method_30002().method_8320(pos(a, 1)).method_26196(server.method_30002(), pos(a, 1)));
            case "tick" -> { for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) client.tick(); }
            case "screen" -> printScreen();
            case "inventory" -> printSlots(player().field_7498.field_7761, "inventory");
            case "menu" -> {
                printSlots(player().field_7512.field_7761, "menu " + player().field_7512.getClass().getSimpleName());
                if (!player().field_7512.method_34255().method_7960()) System.out.println("  cursor: " + player().field_7512.method_34255());
            }
            case "world" -> { client.frame(); client.buffers.drawn.forEach(s -> System.out.println("[world] " + s)); }
            case "modmenu" -> client.method_1507(modMenuScreen(a[1]));
            case "block" -> System.out.println("[block] " + world().method_8320(pos(a, 1)));
            default -> System.out.println("[console] unknown action " + a[0]);
        }
        return true;
    }

    /** Joins a single-player world (address null) or a multiplayer server by address, both in-process. */
    private void join(String address) {
        if (handler != null) leave();
        server = worlds.computeIfAbsent(address == null ? "" : address, a -> a.isEmpty() ? new class_1132("New World") : new MinecraftServer(a));
        handler = server.connect(UUID.nameUUIDFromBytes("Player".getBytes()), "Player", 0.5, 64, 0.5);
        handler.onDisconnected = handler.onDisconnected.andThen(reason -> leave());   // kicked: the world is left
        client.server = address == null ? (class_1132) server : null;
        client.serverEntry = address == null ? null : new class_642("Server", address);
        client.networkHandler = handler;
        client.field_1687 = handler.world();
        client.field_1724 = handler.player();
        client.field_1761 = handler.interactionManager();
        CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, null);
        ClientCommandManager.setActiveDispatcher(commands);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, null, client);
        handler.world().loadChunks();
        System.out.println("[console] joined " + (address == null ? "single-player world" : "server " + address));
    }

    private void leave() {
        class_634 h = handler;
        client.method_1507(null);
        h.leave();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(h, client);
        client.field_1724 = null;
        client.field_1687 = null;
        client.field_1761 = null;
        client.networkHandler = null;
        client.server = null;
        client.serverEntry = null;
        handler = null;
        server = null;
        System.out.println("[console] left");
    }

    /** Sets a block in the server's world, facing a way and with a custom name where given. */
    private void place(class_2338 pos, String id, String facing, String name) {
        class_3218 w = server.method_30002();
        class_2248 block = class_7923.field_41175.method_10223(class_2960.method_12829(id));
        class_3965 hit = class_3965.method_17778(class_243.method_24953(pos), class_2350.field_11036, pos.method_10074());
        class_2680 state = block.placementState(w, pos, serverPlayer(), hit);
        class_2769<?> property = block.method_9595().method_11663("facing");
        if (facing != null && property != null) state = with(state, property, facing);
        w.method_8501(pos, state);
        if (name != null && w.method_8321(pos) instanceof class_2624 named) named.setCustomName(class_2561.method_43470(name));
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value) {
        for (T v : property.method_11898()) if (v.toString().equals(value)) return state.method_11657(property, v);
        throw new IllegalArgumentException("no " + property.method_11899() + " " + value);
    }

    /** Right-clicks the block's face through the interaction manager, as the player's use key does. */
    private void use(class_2338 pos, class_2350 face) {
        class_243 c = class_243.method_24953(pos);
        class_243 at = new class_243(c.field_1352 + face.method_10148() * 0.5, c.field_1351 + face.method_10164() * 0.5, c.field_1350 + face.method_10165() * 0.5);
        client.field_1761.method_2896(player(), class_1268.field_5808, new class_3965(at, face, pos, false));
    }

    /** Another player opens (or closes, with count 0) the container: the server's lid event. */
    private void otherOpen(class_2338 pos) {
        class_3218 w = server.method_30002();
        w.method_8427(pos, w.method_8320(pos).method_26204(), 1, 1);
    }

    private void chat(String line) {
        if (!line.startsWith("/")) {
            System.out.println("[CHAT] <Player> " + line);
            return;
        }
        String command = line.substring(1);
        CommandDispatcher<FabricClientCommandSource> commands = ClientCommandManager.getActiveDispatcher();
        if (commands != null && commands.getRoot().getChild(command.split(" ")[0]) != null) {
            try {
                commands.execute(command, FabricClientCommandSource.of(client));
            } catch (CommandSyntaxException e) {
                player().method_7353(class_2561.method_43470(e.getMessage()).method_27692(class_124.field_1061), false);
            }
        } else {
            handler.method_45730(command);
        }
    }

    private void key(int code, boolean down) {
        client.field_1774.key(code, down);
    }

    /** Moves the mouse and draws a frame, so widgets and slots know what is hovered. */
    private void hover(double x, double y) {
        client.mouseX = x;
        client.mouseY = y;
        client.frame();
    }

    /** click X Y [right], or click TEXT [right]: on the widget or drawn text that shows TEXT. */
    private void click(String rest) {
        boolean right = rest.endsWith(" right");
        if (right) rest = rest.substring(0, rest.length() - 6);
        String[] xy = rest.split(" ");
        double x, y;
        if (xy.length == 2 && xy[0].matches("-?\\d+") && xy[1].matches("-?\\d+")) {
            x = d(xy[0]);
            y = d(xy[1]);
        } else {
            String text = rest.replaceAll("^\"|\"$", "");
            client.frame();
            class_332.Op op = client.lastFrame.ops.stream().filter(o -> o.text() != null && o.text().contains(text))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("nothing shows " + text));
            x = op.x() + op.w() / 2.0;
            y = op.y() + op.h() / 2.0;
        }
        hover(x, y);
        class_437 s = screen();
        s.method_25402(x, y, right ? 1 : 0);
        if (client.field_1755 == s) s.method_25406(x, y, right ? 1 : 0);
    }

    private void printScreen() {
        client.frame();
        class_437 s = client.field_1755;
        if (s == null) {
            System.out.println("[screen] none");
            return;
        }
        System.out.println("[screen] " + s.getClass().getSimpleName() + " \"" + s.method_25440().getString() + "\"");
        for (class_332.Op op : client.lastFrame.ops) if (!op.kind().equals("fill")) System.out.println("[screen]   " + op);
        for (class_364 e : s.method_25396()) {
            if (e instanceof class_339 w && w.field_22764) System.out.println("[widget]   " + w.getClass().getSimpleName() + " \""
                    + w.method_25369().getString() + "\" (" + w.method_46426() + "," + w.method_46427() + " " + w.method_25368() + "x" + w.method_25364() + ")");
        }
    }

    private static void printSlots(List<class_1735> slots, String title) {
        System.out.println("[" + title + "]");
        for (int i = 0; i < slots.size(); i++) {
            class_1799 s = slots.get(i).method_7677();
            if (!s.method_7960()) System.out.println("  " + i + ": " + s + (s.method_57826(class_9334.field_49631) ? " \"" + s.method_7964().getString() + "\"" : ""));
        }
    }

    private java.util.Optional<class_304> binding(String key) {
        return java.util.Optional.ofNullable(class_304.byKey(key));
    }

    private static int keyCode(String key) {
        return switch (key.toLowerCase()) {
            case "escape", "esc" -> 256;
            case "enter" -> 257;
            case "tab" -> 258;
            case "backspace" -> 259;
            case "grave", "`" -> 96;
            default -> key.length() == 1 ? Character.toUpperCase(key.charAt(0)) : Integer.parseInt(key);
        };
    }

    private static int modifier(String name) {
        return switch (name) {
            case "shift" -> 340;
            case "ctrl" -> 341;
            case "alt" -> 342;
            default -> keyCode(name);
        };
    }

    private static class_2350 direction(String name) {
        for (class_2350 d : class_2350.values()) if (d.method_15434().equals(name)) return d;
        throw new IllegalArgumentException("no direction " + name);
    }

    /** ITEM [COUNT [ITEM:COUNT...]]: the ITEM:COUNT stacks after the count are the item's contents (a shulker box's). */
    private static class_1799 stack(String[] a, int i) {
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_12829(a[i]));
        class_1799 s = new class_1799(item, a.length > i + 1 ? Integer.parseInt(a[i + 1]) : 1);
        if (a.length > i + 2) s.method_57379(class_9334.field_49622, class_9288.method_57493(
                Arrays.stream(a, i + 2, a.length).map(c -> stack(c.split(":"), 0)).toList()));
        return s;
    }

    private static class_1263 inventory(class_2586 be) {
        if (be instanceof class_1263 inv) return inv;
        throw new IllegalArgumentException("no container there");
    }

    private static class_2338 pos(String[] a, int i) {
        return new class_2338(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static double d(String s) { return Double.parseDouble(s); }

    /** What Mod Menu's config button does: the mod's {@code modmenu} entrypoint makes its screen over the open one. */
    private class_437 modMenuScreen(String id) {
        try {
            for (com.google.gson.JsonObject mod : Main.readMods(getClass().getClassLoader()))
                if (mod.get("id").getAsString().equals(id)) {
                    String entry = mod.getAsJsonObject("entrypoints").getAsJsonArray("modmenu").get(0).getAsString();
                    Object api = Class.forName(entry, true, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
                    return ((com.terraformersmc.modmenu.api.ModMenuApi) api).getModConfigScreenFactory().create(client.field_1755);
                }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no mod " + id);
    }

    private class_437 screen() {
        if (client.field_1755 == null) throw new IllegalStateException("no screen open");
        return client.field_1755;
    }

    private class_746 player() {
        if (client.field_1724 == null) throw new IllegalStateException("not in a world");
        return client.field_1724;
    }

    private class_1657 serverPlayer() {
        return server.method_3760().method_14571().get(0);
    }

    private class_638 world() { return client.field_1687; }
}
