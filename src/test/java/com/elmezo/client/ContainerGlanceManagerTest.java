/*
 * Runs ContainerGlanceManager's scan against a real integrated world. A server is started and a
 * client player is connected to it, containers are placed in the server world, and then each
 * published GlanceEntry is checked, rendered as a short string. The config and the glance managers
 * are global, so every test restores them afterward; otherwise later tests would see these
 * settings and panels.
 */
package com.elmezo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elmezo.config.ConfigManager;
import com.elmezo.config.ModConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1132;
import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2624;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_634;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What a glance scan publishes in single player, read live from the integrated server's world. */
class ContainerGlanceManagerTest {
    private final class_310 mc = class_310.method_1551();
    private final ModConfig cfg = ConfigManager.get();
    /**
     * The config values are saved here so that leave can put back whatever the tests change.
     */
    private final boolean chests = cfg.glanceChests, barrels = cfg.glanceBarrels;
    private final int count = cfg.glanceItemCount;
    private class_3218 world;

    @BeforeEach
    void join() {
        class_1132 server = new class_1132("Glance");
        // The player stands at 0.5, 64, 0.5, which puts every placed container within scan range.
        class_634 h = server.connect(UUID.randomUUID(), "P", 0.5, 64, 0.5);
        // The client's server and world fields point at this session, so the scan reads from it.
        mc.server = server;
        mc.field_1687 = h.world();
        mc.field_1724 = h.player();
        world = server.method_30002();
        cfg.glanceChests = true;
    }

    @AfterEach
    void leave() {
        mc.server = null;
        mc.field_1687 = null;
        mc.field_1724 = null;
        // Panels and claims are static, so they are cleared to keep them out of the next test.
        ContainerGlanceManager.clear();
        GlanceClaims.clear();
        cfg.glanceChests = chests;
        cfg.glanceBarrels = barrels;
        cfg.glanceItemCount = count;
    }

    private static class_1799 stack(String id, int n) {
        return new class_1799(class_7923.field_41178.method_10223(class_2960.method_60656(id)), n);
    }

    /**
     * A shulker_box stack holding 8 of the given item, which is how the icons below show a box's
     * content.
     */
    private static class_1799 box(String content) {
        class_1799 s = stack("shulker_box", 1);
        s.method_57379(class_9334.field_49622, class_9288.method_57493(List.of(stack(content, 8))));
        return s;
    }

    /**
     * Sets the block, marks it as one half of a double chest when a type is given, and fills slots
     * from 0 in order.
     */
    private class_1263 place(class_2338 pos, String block, class_2745 type, class_1799... items) {
        class_2680 state = class_7923.field_41175.method_10223(class_2960.method_60656(block)).method_9564();
        if (type != null) state = state.method_11657(class_2281.field_10770, type);
        world.method_8501(pos, state);
        class_1263 inv = (class_1263) world.method_8321(pos);
        for (int i = 0; i < items.length; i++) inv.method_5447(i, items[i]);
        return inv;
    }

    /** Each published panel as "x,y,z title: icon ids" (a shulker box icon with its content). */
    private List<String> scan() {
        ContainerGlanceManager.scan(mc);
        mc.tick();   // the server's answer is published on the client thread
        List<String> out = new ArrayList<>();
        for (ContainerGlanceManager.GlanceEntry e : ContainerGlanceManager.get()) {
            // The panel's center, then its title, or "-" when it has none.
            StringBuilder b = new StringBuilder(e.center().field_1352 + "," + e.center().field_1351 + "," + e.center().field_1350
                    + " " + (e.title() == null ? "-" : e.title().getString()) + ":");
            for (class_1799 s : e.icons()) {
                b.append(' ').append(class_7923.field_41178.method_10221(s.method_7909()).method_12832());
                class_9288 c = s.method_57824(class_9334.field_49622);
                // A shulker box's content is added after it in brackets, which lets boxes with
                // different content be told apart.
                if (c != null) c.method_57489().forEach(in -> b.append('[').append(class_7923.field_41178.method_10221(in.method_7909()).method_12832()).append(']'));
            }
            out.add(b.toString());
        }
        return out;
    }

    /** Top items: totals over all slots (and both halves of a double chest), most first, ties in
     *  the order first seen, cut at glanceItemCount; shulker boxes stay apart by their main content. */
    @Test
    void topItemsByTotalCount() {
        ((class_2624) place(new class_2338(2, 64, 0), "chest", null, stack("dirt", 5), stack("oak_log", 10), stack("iron_ingot", 5),
                stack("oak_log", 1), box("redstone"), box("wheat"), box("redstone"), stack("diamond", 1)))
                .setCustomName(class_2561.method_43470("Mixed"));
        // The totals are oak_log 11, dirt 5, iron_ingot 5. Dirt and iron_ingot tie, so dirt comes
        // first because it was seen first.
        cfg.glanceItemCount = 3;
        assertEquals(List.of("2.5,64.5,0.5 Mixed: oak_log dirt iron_ingot"), scan());
        cfg.glanceItemCount = 9;
        // Only six distinct entries exist, so a limit of 9 shows them all. The redstone box counts
        // 2 and comes before the wheat box and diamond, which count 1 each.
        assertEquals(List.of("2.5,64.5,0.5 Mixed: oak_log dirt iron_ingot shulker_box[redstone] shulker_box[wheat] diamond"), scan());

        // A double chest is one panel on the seam, its halves' stacks counted together.
        world.method_8501(new class_2338(2, 64, 0), net.minecraft.class_2246.field_10124.method_9564());
        place(new class_2338(0, 64, 3), "chest", class_2745.field_12574, stack("dirt", 3));
        place(new class_2338(1, 64, 3), "chest", class_2745.field_12571, stack("oak_log", 2), stack("dirt", 1), stack("oak_log", 1));
        // Dirt totals 4 and oak_log 3 across both halves, and x 1.0 is the seam between the two
        // blocks.
        assertEquals(List.of("1.0,64.5,3.5 -: dirt oak_log"), scan());
    }

    /** Which containers get a panel: kinds switched off in the settings, containers another mod
     *  claims and buried ones get none; an empty unnamed one gets a panel with nothing on it. */
    @Test
    void containersLeftWithoutAPanel() {
        place(new class_2338(2, 64, 0), "barrel", null, stack("dirt", 1));
        place(new class_2338(-2, 64, 0), "chest", null, stack("dirt", 2));
        place(new class_2338(0, 64, 4), "chest", null);
        class_2338 buried = new class_2338(0, 60, 0);
        place(buried, "chest", null, stack("diamond", 1));
        // All six neighbours are stone, so the chest is buried and must not get a panel.
        for (net.minecraft.class_2350 d : net.minecraft.class_2350.values()) place(buried.method_10093(d), "stone", null);
        cfg.glanceBarrels = false;
        // With barrels off and the buried chest left out, only the dirt chest and the empty one
        // get panels.
        assertEquals(List.of("-1.5,64.5,0.5 -: dirt", "0.5,64.5,4.5 -:"), scan());

        // Another mod claims the chest at -2, given as its long position, which removes that
        // chest's panel even though barrels are back on.
        GlanceClaims.set("other", "minecraft:overworld", List.of(new class_2338(-2, 64, 0).method_10063()));
        cfg.glanceBarrels = true;
        assertEquals(List.of("0.5,64.5,4.5 -:", "2.5,64.5,0.5 -: dirt"), scan());
    }
}
