/*
 * Builds a sixteen-chest test scene around the player, each chest holding a designed mix of items,
 * and loads a fixed set of stacks into the player's inventory when the sortedtest command runs.
 * With an integrated server, the work is queued on the server thread and written straight into the
 * world. Otherwise buildMp fills static state that tickMpBuild consumes across client ticks,
 * either by sending setblock, data and item commands eight per tick or by placing each chest by
 * hand over two ticks. Every path maps scene index i to ring cell i mod 8 at height i / 8. The
 * multiplayer path then loads the inventory, restores the player if needed, seeds the container
 * cache and prints the guide.
 */
package com.elmezo.client;

import com.mojang.brigadier.CommandDispatcher;
import com.elmezo.cache.ContainerCacheManager;
import com.elmezo.cache.ContainerSnapshot;
import com.elmezo.cache.ContainerType;
import com.elmezo.cache.ItemEntry;
import com.elmezo.cache.WorldContainerCache;
import com.elmezo.config.ConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * All build state lives in static fields, so only one multiplayer build can run per client at a
 * time.
 */
public final class SortedTestCommand {

    /**
     * Every contents list is sized to this count, and the helpers below index slots 0 to 26
     * against it.
     */
    private static final int CHEST_SIZE = 27;

    private SortedTestCommand() {
    }

    /**
     * Each call adds another command registration and another tick listener, so this is meant to
     * be called once.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> registerOn(dispatcher));
        // The tick handler runs at the end of every client tick but does nothing unless a
        // multiplayer build has set mpActive.
        ClientTickEvents.END_CLIENT_TICK.register(SortedTestCommand::tickMpBuild);
    }

    private static void registerOn(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        // Bare sortedtest and sortedtest build run the same build, and each returns 1 even when
        // build returned early.
        dispatcher.register(ClientCommandManager.literal("sortedtest")
                .executes(ctx -> {
                    build(ctx.getSource());
                    return 1;
                })
                .then(ClientCommandManager.literal("build")
                        .executes(ctx -> {
                            build(ctx.getSource());
                            return 1;
                        })));
    }

    // ---- scene description -------------------------------------------------

    private record ChestSpec(class_124 color, String label, String note, List<class_1799> contents) {
    }

    private static final class_1792 IRON = class_1802.field_8620;
    private static final class_1792 REDSTONE = class_1802.field_8725;
    private static final class_1792 GOLD = class_1802.field_8695;
    private static final class_1792[] TARGETS = { IRON, REDSTONE, GOLD };
    /**
     * Neither JUNK nor AFFINITY appears in any chest's contents, so the loaded stacks of both have
     * no matching chest.
     */
    private static final class_1792 JUNK = class_1802.field_8477;
    private static final class_1792 AFFINITY = class_1802.field_8122;

    /** Filler that packs the TOP-UP chest. */
    private static final class_1792 FILLER = class_1802.field_20412;

    /** A spread of unrelated items for the mixed "mess" chest. */
    private static final class_1792[] MESS = {
            class_1802.field_8831, class_1802.field_20412, class_1802.field_8620, class_1802.field_8583,
            class_1802.field_8861, class_1802.field_8606, class_1802.field_8276, class_1802.field_8054,
            class_1802.field_8118, class_1802.field_8725, class_1802.field_8107, class_1802.field_8279,
            class_1802.field_8145, class_1802.field_8745, class_1802.field_8407, class_1802.field_8858
    };

    /**
     * Eight (x, z) offsets on a 5x5 ring around the player. Each scene chest takes one cell:
     * the first eight at the player's level, the next eight stacked on top of the same cells.
     */
    private static final int[][] RING = {
            {-1, -2}, {1, -2}, {2, -1}, {2, 1}, {1, 2}, {-1, 2}, {-2, 1}, {-2, -1}
    };

    /** Levels stacked on the ring: level 0 at the player's feet, level 1 on top of those. */
    private static final int LEVELS = 2;

    /** One spec per chest, in placement order. */
    private static List<ChestSpec> buildScene() {
        // Order matters: spec i goes to RING[i % 8] on level i / 8, so the first eight sit at foot
        // level and the last eight on top, and each dedicated chest is followed by its overflow in
        // the next ring cell.
        List<ChestSpec> s = new ArrayList<>();
        s.add(new ChestSpec(class_124.field_1060, "-> IRON", "dedicated, 1 free", fullExceptOne(IRON)));
        s.add(new ChestSpec(class_124.field_1075, "-> IRON", "overflow", twoStacks(IRON)));
        s.add(new ChestSpec(class_124.field_1060, "-> REDSTONE", "dedicated, 1 free", fullExceptOne(REDSTONE)));
        s.add(new ChestSpec(class_124.field_1075, "-> REDSTONE", "overflow", twoStacks(REDSTONE)));
        s.add(new ChestSpec(class_124.field_1060, "-> GOLD", "dedicated, 1 free", fullExceptOne(GOLD)));
        s.add(new ChestSpec(class_124.field_1075, "-> GOLD", "overflow", twoStacks(GOLD)));
        s.add(new ChestSpec(class_124.field_1061, "DECOY", "1 stray each", strayDecoy()));
        s.add(new ChestSpec(class_124.field_1065, "MESS", "sortable", messContents()));
        s.add(new ChestSpec(class_124.field_1054, "WOOD", "spruce, no stairs", spruceWood()));
        s.add(new ChestSpec(class_124.field_1077, "WOOD DECOY", "stairs, no spruce", otherWood()));
        s.add(new ChestSpec(class_124.field_1068, "NORMAL", "empty", emptyBox()));
        s.add(new ChestSpec(class_124.field_1080, "FULL", "iron, no room", packedWith(IRON)));
        s.add(new ChestSpec(class_124.field_1076, "PARTIAL", "half stacks", partialStacks()));
        s.add(new ChestSpec(class_124.field_1062, "TOP-UP", "63 iron, 0 free", topUpOnly()));
        s.add(new ChestSpec(class_124.field_1079, "BURIED", "targets in junk", buriedTargets()));
        s.add(new ChestSpec(class_124.field_1064, "SPARE", "1 free, no target", spareSlotOnly()));
        // The sixteen specs exactly fill the RING.length * LEVELS cells, and the build loops stop
        // at that bound, so any spec beyond it would be dropped.
        return s;
    }

    // ---- contents helpers ---------------------------------------------------

    private static List<class_1799> emptyBox() {
        // Every entry starts as the shared empty constant, and the helpers only ever replace
        // entries with set, never modifying a stack in place.
        return new ArrayList<>(Collections.nCopies(CHEST_SIZE, class_1799.field_8037));
    }

    private static List<class_1799> fullExceptOne(class_1792 m) {
        List<class_1799> c = emptyBox();
        // Slots 0 to 25 get 64 each, 1664 items, and slot 26 stays the one free slot.
        for (int s = 0; s < CHEST_SIZE - 1; s++) {
            c.set(s, new class_1799(m, 64));
        }
        return c;
    }

    private static List<class_1799> twoStacks(class_1792 m) {
        List<class_1799> c = emptyBox();
        // Two 16-stacks in slots 0 and 1 leave 25 free slots for whatever the dedicated neighbour
        // cannot take.
        c.set(0, new class_1799(m, 16));
        c.set(1, new class_1799(m, 16));
        return c;
    }

    /** mostly stray materials — a DECOY you should leave untouched */
    private static List<class_1799> strayDecoy() {
        List<class_1799> c = emptyBox();
        // Slots 0 to 2 get one of each target in TARGETS order, and slot 3 gets one of the first
        // MESS item, so the chest matches every target while holding only strays.
        for (int i = 0; i < TARGETS.length; i++) {
            c.set(i, new class_1799(TARGETS[i], 1));
        }
        c.set(TARGETS.length, new class_1799(class_1802.field_8831, 1));
        return c;
    }

    private static List<class_1799> messContents() {
        List<class_1799> c = emptyBox();
        for (int i = 0; i < MESS.length; i++) {
            // Because 7 shares no factor with 27, the 16 entries land in 16 distinct slots: i = 0
            // goes to slot 3 with 1 item, i = 4 to slot 4 with 37, and i = 5 to slot 11 with 1
            // again. MESS holds the IRON constant at index 2 (slot 17, 19 items) and REDSTONE at
            // index 9 (slot 12, 37 items).
            c.set((i * 7 + 3) % CHEST_SIZE, new class_1799(MESS[i], 1 + (i % 5) * 9));
        }
        return c;
    }

    /**
     * WOOD is full of spruce in every other shape and holds NO stairs —
     * a fresh batch of spruce stairs should stow here.
     */
    private static List<class_1799> spruceWood() {
        List<class_1799> c = emptyBox();
        class_1792[] spruce = {
                class_1802.field_8189, class_1802.field_8113, class_1802.field_8684, class_1802.field_8624,
                class_1802.field_8701, class_1802.field_8165, class_1802.field_8495, class_1802.field_8048,
                class_1802.field_8707, class_1802.field_17536, class_1802.field_8210
        };
        for (int i = 0; i < spruce.length; i++) {
            // Counts run 16 to 26 across slots 0 to 10. Slots 11 and 12 then get 8 each, leaving
            // slots 13 to 26 empty.
            c.set(i, new class_1799(spruce[i], 16 + i));
        }
        // This item is the same constant as MESS[8] and the sixth entry of otherWood's list, so
        // both WOOD chests share it.
        c.set(spruce.length, new class_1799(class_1802.field_8118, 8));
        c.set(spruce.length + 1, new class_1799(class_1802.field_8843, 8));
        return c;
    }

    /**
     * The WOOD DECOY: stairs of other woods, spruce nowhere.
     * The spruce stairs must land in the WOOD chest, never here.
     */
    private static List<class_1799> otherWood() {
        List<class_1799> c = emptyBox();
        class_1792[] other = {
                class_1802.field_8212, class_1802.field_8130, class_1802.field_8311, class_1802.field_8445,
                class_1802.field_8658, class_1802.field_8118, class_1802.field_8191, class_1802.field_8125,
                class_1802.field_8646, class_1802.field_8517, class_1802.field_8320, class_1802.field_8170
        };
        for (int i = 0; i < other.length; i++) {
            // Twelve stacks with counts 16 to 27 fill slots 0 to 11, leaving fifteen slots free.
            c.set(i, new class_1799(other[i], 16 + i));
        }
        return c;
    }

    private static List<class_1799> packedWith(class_1792 m) {
        List<class_1799> c = emptyBox();
        // All 27 slots get 64, so the chest holds the target but has no room at all.
        for (int s = 0; s < CHEST_SIZE; s++) {
            c.set(s, new class_1799(m, 64));
        }
        return c;
    }

    private static List<class_1799> partialStacks() {
        List<class_1799> c = emptyBox();
        for (int i = 0; i < TARGETS.length; i++) {
            // Targets go to slots 0, 3 and 6 with 32 each, so each stack can take 32 more before a
            // new slot is needed.
            c.set(i * 3, new class_1799(TARGETS[i], 32));
        }
        return c;
    }

    /** FILLER so the chest has NO free slot, plus 63 iron: room for exactly one iron. */
    private static List<class_1799> topUpOnly() {
        List<class_1799> c = emptyBox();
        for (int s = 0; s < CHEST_SIZE; s++) {
            // FILLER goes into every slot first so none is free. Slot 13 is then overwritten with
            // 63 iron, leaving space for exactly one more iron.
            c.set(s, new class_1799(FILLER, 64));
        }
        c.set(13, new class_1799(IRON, 63));
        return c;
    }

    /** the MESS contents with two targets buried in its last slots */
    private static List<class_1799> buriedTargets() {
        // Starts from the MESS layout. Slot 26 held MESS[11] and becomes 7 gold, and slot 23 was
        // empty and becomes 5 redstone, while the mess redstone in slot 12 stays.
        List<class_1799> c = messContents();
        c.set(CHEST_SIZE - 1, new class_1799(GOLD, 7));
        c.set(CHEST_SIZE - 4, new class_1799(REDSTONE, 5));
        return c;
    }

    /** no matching item anywhere — a free slot going to waste */
    private static List<class_1799> spareSlotOnly() {
        List<class_1799> c = emptyBox();
        // Slots 0 to 25 hold 64 of the first MESS item, which is not a target, and slot 26 stays
        // free.
        for (int s = 0; s < CHEST_SIZE - 1; s++) {
            c.set(s, new class_1799(class_1802.field_8831, 64));
        }
        return c;
    }

    /**
     * Pre-loaded inventory: a full and a partial stack of each target material,
     * plus the JUNK and AFFINITY stacks.
     */
    private static List<class_1799> inventoryLoad() {
        // Eight stacks in fixed order: 64 then 40 of each target, then JUNK and AFFINITY. Both
        // paths write them to indices 9 to 16.
        List<class_1799> load = new ArrayList<>();
        for (class_1792 m : TARGETS) {
            load.add(new class_1799(m, 64));
            load.add(new class_1799(m, 40));
        }
        load.add(new class_1799(JUNK, 5));
        load.add(new class_1799(AFFINITY, 12));
        return load;
    }

    private static void build(FabricClientCommandSource source) {
        class_310 client = source.getClient();
        // Without a local player or world there is no anchor for the scene, so the command returns
        // silently.
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        // A non-null integrated server selects direct world writes, and anything else uses the
        // network path.
        if (client.method_1576() != null) {
            buildSp(source, client.method_1576());
        } else {
            buildMp(source, client);
        }
    }

    // ---- single-player: direct world writes -------------------------------

    private static void buildSp(FabricClientCommandSource source, MinecraftServer server) {
        class_310 client = source.getClient();
        // The world key, player UUID and scene are read on the client thread and captured. The
        // lambda runs later on the server thread and looks up the server-side world and player
        // from them.
        class_5321<class_1937> worldKey = client.field_1687.method_27983();
        UUID uuid = client.field_1724.method_5667();
        List<ChestSpec> scene = buildScene();

        // server.execute queues the lambda, so this method returns before anything is built.
        server.execute(() -> {
            class_3218 sw = server.method_3847(worldKey);
            class_3222 sp = server.method_3760().method_14602(uuid);
            // If either lookup fails, everything is skipped, including the inventory load and the
            // message.
            if (sw == null || sp == null) {
                return;
            }
            class_2338 base = sp.method_24515();
            for (int i = 0; i < scene.size() && i < RING.length * LEVELS; i++) {
                int[] cell = RING[i % RING.length];
                // Height comes from integer division. For i = 9 with RING[1] = (1, -2) and the
                // player at (100, 64, -20), the chest lands at (101, 65, -22).
                class_2338 pos = base.method_10069(cell[0], i / RING.length, cell[1]);
                sw.method_8501(pos, McCompat.withFacing(class_2246.field_10034.method_9564(), inward(cell[0], cell[1])));
                // The block entity is fetched only after setting the block, because it exists only
                // once the block is placed.
                class_2586 be = sw.method_8321(pos);
                if (be != null) {
                    // This passes the same stack that makeChest builds for the hand path, so both
                    // modes produce matching chests. markDirty then re-notifies the position with
                    // an unchanged state.
                    be.method_58683(makeChest(scene.get(i)));
                    be.method_5431();
                    markDirty(sw, pos);
                }
            }

            // This overwrites server-side inventory indices 9 to 16 directly. This path does not
            // seed the container cache.
            int loadSlot = 9;
            for (class_1799 stack : inventoryLoad()) {
                sp.method_31548().method_5447(loadSlot++, stack);
            }
            sendBuiltMessage(t -> sp.method_7353(t, false));
        });
    }

    // ---- multiplayer: drive through standard vanilla packets ---------------

    private record Step(class_1799 item, class_3965 hit, float yaw) {
    }

    /** commands the server must offer before the scene is built by command */
    private static final String[] REQUIRED_COMMANDS = { "setblock", "data", "item" };

    /**
     * Stays true from buildMp until finishMpBuild or an abort, both blocking a second build and
     * gating tickMpBuild.
     */
    private static boolean mpActive = false;
    /**
     * Base and scene are kept for seedCache in finishMpBuild.
     */
    private static class_2338 mpBase;
    private static List<ChestSpec> mpScene;
    /** non-null → command path; null → creative-packet path */
    private static List<String> mpCommands;
    /**
     * The hand-build queue holds one Step per chest and is used only when mpCommands is null.
     */
    private static List<Step> mpSteps;
    private static List<class_1799> mpInvLoad;
    /**
     * A shared cursor into whichever of mpCommands or mpSteps is active.
     */
    private static int mpIndex;
    /**
     * Alternates on the hand path: false means the next tick aims, true means it places.
     */
    private static boolean mpAimed;
    private static int mpDelay;
    /**
     * The hotbar index the hand build overwrites with each chest, restored from mpSavedHeld at the
     * end.
     */
    private static int mpHeldSlot;
    private static class_1799 mpSavedHeld = class_1799.field_8037;
    private static float mpSavedYaw;
    private static float mpSavedPitch;

    private static void buildMp(FabricClientCommandSource source, class_310 client) {
        // Both checks report an error and leave any existing build state untouched.
        if (!client.field_1724.method_7337()) {
            source.sendError(class_2561.method_43470("Creative mode required to build the scene on a server."));
            return;
        }
        if (mpActive) {
            source.sendError(class_2561.method_43470("A build is already in progress."));
            return;
        }

        class_2338 base = client.field_1724.method_24515();
        List<ChestSpec> scene = buildScene();
        // Clearing both queues first guarantees exactly one becomes non-null below, which is how
        // tickMpBuild tells the paths apart.
        mpCommands = null;
        mpSteps = null;
        mpBase = base;
        mpScene = scene;
        mpInvLoad = inventoryLoad();
        mpIndex = 0;
        mpAimed = false;
        // With a delay of 3, tickMpBuild counts down for three ticks and acts on the fourth.
        mpDelay = 3;
        mpActive = true;

        // If the server knows the commands we need, ask it to build;
        // otherwise fall back to simulating creative placements from here.
        boolean byCommand = queueCommandBuild(client, base, scene);
        // queueCommandBuild leaves mpCommands null whenever it returns false, so only then is the
        // hand queue filled.
        if (!byCommand) {
            queueHandBuild(client, base, scene);
        }
        String how = byCommand ? "/setblock" : "creative packets";
        source.sendFeedback(class_2561.method_43470("[Sorted] ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470("Building test scene via " + how + "\u2026").method_27692(class_124.field_1080)));
    }

    private static boolean queueCommandBuild(class_310 client, class_2338 base, List<ChestSpec> scene) {
        // No connection, no dispatcher or a missing root command each make this return false, and
        // the caller then falls back to hand placement. Only the presence of each command node is
        // checked.
        class_634 connection = client.method_1562();
        if (connection == null) {
            return false;
        }
        CommandDispatcher<?> dispatcher = connection.method_2886();
        if (dispatcher == null) {
            return false;
        }
        for (String name : REQUIRED_COMMANDS) {
            if (dispatcher.getRoot().getChild(name) == null) {
                return false;
            }
        }
        List<String> commands = new ArrayList<>();
        // per chest: place it, name it, then fill each non-empty slot
        for (int i = 0; i < scene.size() && i < RING.length * LEVELS; i++) {
            ChestSpec cs = scene.get(i);
            int[] cell = RING[i % RING.length];
            // The first two operands are ints, so addition happens before concatenation. With base
            // (100, 64, -20) and i = 9 the result is 101 65 -22.
            String at = base.method_10263() + cell[0] + " " + (base.method_10264() + i / RING.length) + " " + (base.method_10260() + cell[1]);
            commands.add("setblock " + at + " minecraft:chest[facing=" + inward(cell[0], cell[1]).method_15434() + "]");
            // Each chest costs two commands plus one per non-empty slot. A fullExceptOne chest
            // alone yields 28 commands, which takes four ticks at eight per tick.
            commands.add("data merge block " + at + " {CustomName:" + labelSnbt(cs) + "}");
            for (int slot = 0; slot < cs.contents.size(); slot++) {
                class_1799 stack = cs.contents.get(slot);
                if (!stack.method_7960()) {
                    // Slots are written as container.N with the registry id and count. The
                    // components makeChest sets are not used on this path.
                    commands.add("item replace block " + at + " container." + slot + " with "
                            + String.valueOf(class_7923.field_41178.method_10221(stack.method_7909())) + " " + stack.method_7947());
                }
            }
        }
        // The list is stored only when complete, so every early return leaves mpCommands null.
        mpCommands = commands;
        return true;
    }

    private static void queueHandBuild(class_310 client, class_2338 base, List<ChestSpec> scene) {
        mpSteps = new ArrayList<>();
        // Walks level by level and cell by cell, matching the index-to-position mapping of the
        // other paths and skipping indices past the scene's end.
        for (int level = 0; level < LEVELS; level++) {
            for (int i = 0; i < RING.length; i++) {
                int index = level * RING.length + i;
                if (index < scene.size()) {
                    int[] cell = RING[i];
                    class_2338 pos = base.method_10069(cell[0], level, cell[1]);
                    // Each step holds the makeChest stack, a hit from onTopOf against the block
                    // from pos.method_10074(), and a yaw computed from the cell's inward
                    // direction.
                    mpSteps.add(new Step(makeChest(scene.get(index)), onTopOf(pos.method_10074()), inward(cell[0], cell[1]).method_10153().method_10144()));
                }
            }
        }

        // remember the selected hotbar slot, its stack and the view so they can be restored
        mpHeldSlot = client.field_1724.method_31548().field_7545;
        // A copy is kept because the hand build overwrites that slot once per chest.
        mpSavedHeld = client.field_1724.method_31548().method_5438(mpHeldSlot).method_7972();
        mpSavedYaw = client.field_1724.method_36454();
        mpSavedPitch = client.field_1724.method_36455();

        // crouch while placing
        sendSneak(client, true);
    }

    private static void tickMpBuild(class_310 client) {
        if (!mpActive) {
            return;
        }
        // If the player, world or interaction manager is gone, the build stops at once. No
        // inventory load, restore, cache seeding or message follows.
        if (client.field_1724 == null || client.field_1687 == null || client.field_1761 == null) {
            mpActive = false;
            return;
        }
        if (mpDelay > 0) {
            mpDelay--;
            return;
        }

        // The command path sends up to eight per tick, so 100 commands take 13 ticks, and it
        // finishes on the tick the last one is sent.
        if (mpCommands != null) {
            class_634 connection = client.method_1562();
            if (connection == null) {
                mpActive = false;
                return;
            }
            for (int n = 0; n < 8 && mpIndex < mpCommands.size(); n++) {
                connection.method_45730(mpCommands.get(mpIndex++));
            }
            if (mpIndex >= mpCommands.size()) {
                // The command path never touched the held item, view or sneak state, so nothing is
                // restored.
                finishMpBuild(client, false);
            }
            return;
        }

        // Each hand step takes two ticks, so 16 chests need 32 ticks and finishMpBuild runs on the
        // tick after.
        if (mpIndex < mpSteps.size()) {
            Step step = mpSteps.get(mpIndex);
            // Aiming returns early so the placement happens on the following tick with yaw and
            // pitch already set.
            if (!mpAimed) {
                client.field_1724.method_36456(step.yaw);
                client.field_1724.method_36457(0f);
                mpAimed = true;
                return;
            }
            // The chest stack goes into menu index 36 plus the hotbar index, the selected slot,
            // and is then used with the main hand against the step's hit.
            setCreativeSlot(client, 36 + mpHeldSlot, step.item);
            client.field_1761.method_2896(client.field_1724, class_1268.field_5808, step.hit);
            mpAimed = false;
            mpIndex++;
            return;
        }
        finishMpBuild(client, true);
    }

    private static void finishMpBuild(class_310 client, boolean restorePlayer) {
        // load the materials into the main inventory
        int slot = 9;
        for (class_1799 s : mpInvLoad) {
            setCreativeSlot(client, slot++, s);
        }
        if (restorePlayer) {
            setCreativeSlot(client, 36 + mpHeldSlot, mpSavedHeld);
            client.field_1724.method_36456(mpSavedYaw);
            client.field_1724.method_36457(mpSavedPitch);
            sendSneak(client, false);
        }
        // Seeding uses the planned contents, not what the world ended up holding.
        seedCache(client, mpBase, mpScene);
        // mpBase and mpInvLoad keep their values until the next build overwrites them.
        mpCommands = null;
        mpSteps = null;
        mpScene = null;
        mpActive = false;
        sendBuiltMessage(t -> client.field_1724.method_7353(t, false));
    }

    /** Records the scene we just built directly in the active container cache. */
    private static void seedCache(class_310 client, class_2338 base, List<ChestSpec> scene) {
        // Returns quietly when there is no base, scene or world, when caching is disabled in the
        // config, or when no cache is active.
        if (base == null || scene == null || client.field_1687 == null) {
            return;
        }
        if (!ConfigManager.get().containerCacheEnabled) {
            return;
        }
        WorldContainerCache cache = ContainerCacheManager.getActive();
        if (cache == null) {
            return;
        }
        // The dimension comes from the client world at finish time, not from when the build
        // started.
        String dim = client.field_1687.method_27983().method_29177().toString();
        for (int i = 0; i < scene.size() && i < RING.length * LEVELS; i++) {
            int[] cell = RING[i % RING.length];
            class_2338 pos = base.method_10069(cell[0], i / RING.length, cell[1]);
            List<ItemEntry> items = new ArrayList<>();
            // Empty stacks are skipped, so the NORMAL chest gets a snapshot with an empty item
            // list.
            for (class_1799 s : scene.get(i).contents()) {
                if (s.method_7960()) {
                    continue;
                }
                items.add(new ItemEntry(class_7923.field_41178.method_10221(s.method_7909()).toString(),
                        s.method_7947(), s.method_7964().getString()));
            }
            ContainerSnapshot snap = new ContainerSnapshot(
                    dim, pos, ContainerType.CHEST, System.currentTimeMillis(), items);
            // The snapshot name is the bare label, while the in-world name from makeChest also
            // includes the note.
            snap.name = scene.get(i).label();
            cache.recordContainer(snap, true);
        }
        // The cache is marked dirty once, after every chest is recorded.
        cache.markDirty();
    }

    /** Sets a menu slot through a creative packet and mirrors it in the local inventory. */
    private static void setCreativeSlot(class_310 client, int menuSlot, class_1799 stack) {
        client.field_1761.method_2909(stack, menuSlot);
        // Menu indices 36 to 44 map to 0 to 8 and other indices stay as they are. Only results
        // from 0 to 35 are mirrored, so 36 + 4 becomes local index 4.
        int invSlot = menuSlot >= 36 && menuSlot <= 44 ? menuSlot - 36 : menuSlot;
        if (invSlot >= 0 && invSlot < 36) {
            client.field_1724.method_31548().method_5447(invSlot, stack.method_7972());
        }
    }

    private static void sendBuiltMessage(Consumer<class_2561> sink) {
        // The first line's figures restate what buildScene and inventoryLoad produce. Changing
        // either without this text leaves the guide inaccurate.
        sink.accept(class_2561.method_43470("[Sorted] ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470("Test scene built: 16 chests, two high around a 5x5 ring; inventory loaded with IRON, REDSTONE, GOLD, 5 DIAMOND and 12 SPRUCE STAIRS.").method_27692(class_124.field_1080)));
        sink.accept(class_2561.method_43470("  Quick-Stack (click): ").method_27692(class_124.field_1075)
                .method_10852(class_2561.method_43470("fills each green dedicated chest's free slot, spills the rest into its aqua overflow. The red DECOY and the DIAMONDS must stay untouched.").method_27692(class_124.field_1080)));
        sink.accept(class_2561.method_43470("  Smart-Empty (shift-click): ").method_27692(class_124.field_1075)
                .method_10852(class_2561.method_43470("also sweeps the un-homed DIAMONDS into the mixed MESS chest (a foreign item avoids the dedicated chests).").method_27692(class_124.field_1080)));
        sink.accept(class_2561.method_43470("  Near-misses: ").method_27692(class_124.field_1075)
                .method_10852(class_2561.method_43470("FULL, TOP-UP and SPARE \u2014 a target with no room, room for exactly one, and room but no target.").method_27692(class_124.field_1080)));
        sink.accept(class_2561.method_43470("  Affinity: ").method_27692(class_124.field_1075)
                .method_10852(class_2561.method_43470("no chest holds a spruce stair. WOOD is full of spruce in every other shape, WOOD DECOY is full of stairs in every other wood \u2014 the stairs should go to WOOD.").method_27692(class_124.field_1080)));
    }

    // ---- builders ----------------------------------------------------------

    private static class_1799 makeChest(ChestSpec cs) {
        class_1799 s = new class_1799(class_1802.field_8106);
        // One component holds the 27-entry contents list and the other a name such as -> IRON
        // (overflow), styled with the spec's color.
        s.method_57379(class_9334.field_49622, class_9288.method_57493(cs.contents));
        s.method_57379(class_9334.field_49631, class_2561.method_43470(cs.label + " (" + cs.note + ")").method_27692(cs.color));
        return s;
    }

    /** SNBT string literal for `data merge block ... {CustomName:...}`. */
    private static String labelSnbt(ChestSpec cs) {
        // Label and note are inserted unescaped, which holds only because none in buildScene
        // contains a quote or backslash. The color is the format constant's lower-cased enum name.
        return "'{\"text\":\"" + cs.label + " (" + cs.note + ")\",\"color\":\""
                + cs.color.name().toLowerCase(Locale.ROOT) + "\"}'";
    }

    private static void sendSneak(class_310 client, boolean sneaking) {
        // The local flag is always set, and the packet is sent only if McCompat.sneakPacket
        // returns one and a connection exists.
        client.field_1724.method_5660(sneaking);
        class_634 connection = client.method_1562();
        class_2596<?> packet = McCompat.sneakPacket(client.field_1724, sneaking);
        if (connection != null && packet != null) {
            connection.method_52787(packet);
        }
    }

    private static class_3965 onTopOf(class_2338 against) {
        // The hit point is x + 0.5, y + 1.0, z + 0.5 of the given block, with face field_11036 and
        // the final flag false.
        return new class_3965(new class_243(against.method_10263() + 0.5, against.method_10264() + 1.0, against.method_10260() + 0.5),
                class_2350.field_11036, against, false);
    }

    /** Horizontal direction pointing from a cell toward the build position. */
    private static class_2350 inward(int dx, int dz) {
        // The larger offset picks the axis, with ties going to x. (2, -1) takes the x branch with
        // dx > 0 and (-1, -2) the z branch with dz < 0, and no RING cell has equal offsets.
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx > 0 ? class_2350.field_11039 : class_2350.field_11034;
        }
        return dz > 0 ? class_2350.field_11043 : class_2350.field_11035;
    }

    private static void markDirty(class_3218 sw, class_2338 pos) {
        // The current state is passed as both the old and new state, so only the notification
        // changes, not the block.
        sw.method_8413(pos, sw.method_8320(pos), sw.method_8320(pos), 3);
    }
}
