/*
 * Registers the client-side /sorted command tree and carries out each subcommand: turning the menu
 * guard on or off and reporting it, opening the keep list and settings screens, and reporting or
 * saving the last opened storage menu or chest. Screen-opening subcommands do not open anything
 * themselves; they store a factory in a shared static field, and an end-of-tick listener installed
 * by the static initializer takes it from there and opens it. Storage subcommands read the last
 * menu id and chest block from StorageMenus, and any additions go into the config and are saved
 * straight away. Every feedback line starts with the same prefix.
 */
package com.elmezo.client;

import com.elmezo.client.gui.KeepListScreen;
import com.elmezo.client.gui.SettingsScreen;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.ModConfig;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_5250;

/**
 * Client-side chat commands.
 *
 * <p>{@code /sorted menuguard on|off|status} — turns the menu guard on or
 * off for the current server, or reports its state.
 * {@code /sorted keep} and {@code /sorted config} open the keep list and
 * settings screens; {@code /sorted storage [add]} reports on or registers
 * the last opened storage menu or chest.
 */
public final class SortedCommand {
    /**
     * Only static members are used, so instances are never created.
     */
    private SortedCommand() {}

    /**
     * A screen queued to open on the next client tick, or {@code null} when
     * nothing is pending. Commands queue screens here and the end-of-tick
     * listener below opens them.
     */
    private static Supplier<class_437> pendingScreen;

    static {
        // The listener is installed when the class is initialized, which happens at the latest
        // when register() is first called. From then on it runs at the end of every client tick.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // The field is copied to a local and cleared before the factory runs, so each queued
            // factory is opened only once. A factory that queues another screen while it is
            // building would not have that request wiped.
            Supplier<class_437> open = pendingScreen;
            if (open == null) return;
            pendingScreen = null;
            mc.method_1507(open.get());
        });
    }

    /**
     * In the tree, a bare "menuguard" does the same as "menuguard status", and a bare "storage"
     * reports while "storage add" saves. Every executor returns 1 whatever happened, including the
     * cases that only send an error line.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess) -> dispatcher.register(
                        ClientCommandManager.literal("sorted")
                                .then(ClientCommandManager.literal("menuguard")
                                        .executes(ctx -> { status(ctx.getSource()); return 1; })
                                        .then(ClientCommandManager.literal("on")
                                                .executes(ctx -> { set(ctx.getSource(), true); return 1; }))
                                        .then(ClientCommandManager.literal("off")
                                                .executes(ctx -> { set(ctx.getSource(), false); return 1; }))
                                        .then(ClientCommandManager.literal("status")
                                                .executes(ctx -> { status(ctx.getSource()); return 1; })))
                                .then(ClientCommandManager.literal("keep")
                                        .executes(ctx -> { openKeepList(); return 1; }))
                                .then(ClientCommandManager.literal("config")
                                        .executes(ctx -> { openSettings(); return 1; }))
                                .then(ClientCommandManager.literal("storage")
                                        .executes(ctx -> { storageStatus(ctx.getSource()); return 1; })
                                        .then(ClientCommandManager.literal("add")
                                                .executes(ctx -> { storageAdd(ctx.getSource()); return 1; })))));
    }

    private static void openKeepList() {
        // The factory runs only when the tick listener fires, so the screen is built at the end of
        // the tick and not while the command is being handled.
        openNextTick(() -> new KeepListScreen(null));
    }

    private static void openSettings() {
        openNextTick(() -> SettingsScreen.create(null));
    }

    /** Queues a screen factory to open at the end of the next client tick. */
    private static void openNextTick(Supplier<class_437> screen) {
        // A second request before the next tick replaces the first, so only the most recent screen
        // opens.
        pendingScreen = screen;
    }

    private static void set(FabricClientCommandSource src, boolean enabled) {
        // A false result gets the no_server line and no confirmation, so the player sees no claim
        // that the guard changed.
        if (!MenuDetector.setGuardForCurrentServer(enabled)) {
            src.sendFeedback(prefix()
                    .method_10852(class_2561.method_43471("sorted.command.menuguard.no_server")
                            .method_27692(class_124.field_1080)));
            return;
        }
        // The set key gets two arguments: the enabled or disabled label, styled with field_1060 or
        // field_1061 to match the new state, and the current host. For example, "/sorted menuguard
        // off" picks the disabled key with field_1061.
        src.sendFeedback(prefix()
                .method_10852(class_2561.method_43469(
                                "sorted.command.menuguard.set",
                                class_2561.method_43471(enabled
                                                ? "sorted.command.menuguard.enabled"
                                                : "sorted.command.menuguard.disabled")
                                        .method_27692(enabled
                                                ? class_124.field_1060
                                                : class_124.field_1061),
                                MenuDetector.currentHost())
                        .method_27692(class_124.field_1080)));
    }

    private static void status(FabricClientCommandSource src) {
        String host = MenuDetector.currentHost();
        // A null host gets the singleplayer line, and the guard state is never read in that case.
        if (host == null) {
            src.sendFeedback(prefix()
                    .method_10852(class_2561.method_43471("sorted.command.menuguard.singleplayer")
                            .method_27692(class_124.field_1080)));
            return;
        }
        // The report shows the state label and host, then two spaces and a clickable-looking hint
        // giving the on/off syntax in field_1054 style.
        boolean on = MenuDetector.isGuardEnabled();
        src.sendFeedback(prefix()
                .method_10852(class_2561.method_43469(
                                "sorted.command.menuguard.status",
                                class_2561.method_43471(on
                                                ? "sorted.command.menuguard.on"
                                                : "sorted.command.menuguard.off")
                                        .method_27692(on ? class_124.field_1060 : class_124.field_1061),
                                host)
                        .method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470("  "))
                .method_10852(class_2561.method_43470("/sorted menuguard on|off")
                        .method_27692(class_124.field_1054)));
    }

    /**
     * Reports how the last opened menu is classified. The last chest the
     * player right-clicked takes precedence and is judged by the block list;
     * otherwise the last opened menu's id is checked against the registry,
     * built-in containers and the saved list.
     */
    private static void storageStatus(FabricClientCommandSource src) {
        String id = StorageMenus.lastOpenedId();
        // The menu id is checked before the chest block. So when no menu id is recorded, the
        // report asks the player to open one first even if a chest block is recorded; storageAdd
        // checks the block first instead.
        if (id == null) {
            src.sendFeedback(prefix().method_10852(class_2561.method_43471("sorted.command.storage.open_first")
                    .method_27692(class_124.field_1080)));
            return;
        }
        // A right-clicked chest takes precedence and is judged by the block list.
        String block = StorageMenus.lastOpenedChestBlock();
        if (block != null) {
            storageBlockStatus(src, block);
            return;
        }
        // The common head ("last" line plus a dash) is built once, and exactly one of the endings
        // below is appended to it.
        class_5250 msg = prefix()
                .method_10852(class_2561.method_43469(
                                "sorted.command.storage.last", class_2561.method_43470(id).method_27692(class_124.field_1068))
                        .method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(" — ").method_27692(class_124.field_1080));
        // The checks run in order and the first match wins. For example, an id that is both
        // registered and in the saved list reports "registered", and an id that fails acceptable
        // never reaches the registry check.
        if (!StorageMenus.acceptable(id)) {
            msg.method_10852(class_2561.method_43471("sorted.command.storage.vanilla").method_27692(class_124.field_1080));
        } else if (StorageMenus.isRegistered(id)) {
            msg.method_10852(class_2561.method_43471("sorted.command.storage.registered")
                    .method_27692(class_124.field_1080));
        } else if (StorageMenus.isBuiltInMenu(id)) {
            msg.method_10852(class_2561.method_43471("sorted.command.storage.built_in")
                    .method_27692(class_124.field_1080));
        } else if (StorageMenus.isStorageId(id)) {
            msg.method_10852(class_2561.method_43471("sorted.command.storage.listed")
                    .method_27692(class_124.field_1080));
        } else {
            // Only the unmatched case adds the "/sorted storage add" hint, since every other
            // ending means the menu is already covered.
            msg.method_10852(class_2561.method_43471("sorted.command.storage.none")
                    .method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470("  "))
                    .method_10852(class_2561.method_43470("/sorted storage add").method_27692(class_124.field_1054));
        }
        src.sendFeedback(msg);
    }

    /** Block-list status report for a right-clicked chest, by block id. */
    private static void storageBlockStatus(FabricClientCommandSource src, String block) {
        class_5250 msg = prefix()
                .method_10852(class_2561.method_43469(
                                "sorted.command.storage.last_block",
                                class_2561.method_43470(block).method_27692(class_124.field_1068))
                        .method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(" — ").method_27692(class_124.field_1080));
        // Built-in blocks are checked before the config block list, so a built-in block that the
        // player also listed reports block_built_in.
        if (StorageMenus.isBuiltInBlock(block)) {
            msg.method_10852(class_2561.method_43471("sorted.command.storage.block_built_in")
                    .method_27692(class_124.field_1080));
        } else if (StorageMenus.listed(block, ConfigManager.get().storageBlockList)) {
            msg.method_10852(class_2561.method_43471("sorted.command.storage.block_listed")
                    .method_27692(class_124.field_1080));
        } else {
            msg.method_10852(class_2561.method_43471("sorted.command.storage.block_none")
                    .method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470("  "))
                    .method_10852(class_2561.method_43470("/sorted storage add").method_27692(class_124.field_1054));
        }
        src.sendFeedback(msg);
    }

    /**
     * Adds the last opened storage menu to the saved list. A right-clicked
     * chest wins over the menu id and is added to the block list instead.
     */
    private static void storageAdd(FabricClientCommandSource src) {
        String id = StorageMenus.lastOpenedId();
        // Both values are read up front, and the block is tested first. A right-clicked chest is
        // therefore added to the block list even when no menu id has been recorded.
        String block = StorageMenus.lastOpenedChestBlock();

        if (block != null) {
            storageAddBlock(src, block);
            return;
        }

        // A missing id and an unacceptable id share this exit, but they get different keys:
        // open_first when nothing has been opened, and vanilla_add when the menu may not be added.
        if (id == null || !StorageMenus.acceptable(id)) {
            src.sendFeedback(prefix()
                    .method_10852(class_2561.method_43471(
                                    id == null ? "sorted.command.storage.open_first" : "sorted.command.storage.vanilla_add")
                            .method_27692(class_124.field_1080)));
            return;
        }
        // An id that isStorageId already recognizes is not added again, which keeps the saved list
        // free of duplicates; nothing is saved in that case.
        if (StorageMenus.isStorageId(id)) {
            src.sendFeedback(prefix()
                    .method_10852(class_2561.method_43469("sorted.command.storage.already", id)
                            .method_27692(class_124.field_1080)));
            return;
        }
        // The config is saved right after the list changes, so the addition lasts beyond this
        // session.
        ConfigManager.get().storageMenus.add(id);
        ConfigManager.save();
        src.sendFeedback(prefix()
                .method_10852(class_2561.method_43469("sorted.command.storage.added", id)
                        .method_27692(class_124.field_1080)));
    }

    /** Adds a right-clicked chest's block id to the saved block list. */
    private static void storageAddBlock(FabricClientCommandSource src, String block) {
        ModConfig cfg = ConfigManager.get();
        // The same two checks as the block report are used, so a block that the report calls built
        // in or listed is never added twice.
        if (StorageMenus.isBuiltInBlock(block) || StorageMenus.listed(block, cfg.storageBlockList)) {
            src.sendFeedback(prefix()
                    .method_10852(class_2561.method_43469("sorted.command.storage.block_already", block)
                            .method_27692(class_124.field_1080)));
            return;
        }
        // The block id is added as given, and the file is saved before the confirmation is sent.
        cfg.storageBlockList.add(block);
        ConfigManager.save();
        src.sendFeedback(prefix()
                .method_10852(class_2561.method_43469("sorted.command.storage.block_added", block)
                        .method_27692(class_124.field_1080)));
    }

    /**
     * Builds the "[Sorted] " lead-in that every feedback line sent by this class begins with.
     */
    private static class_5250 prefix() {
        return class_2561.method_43470("[Sorted] ").method_27692(class_124.field_1065);
    }
}
