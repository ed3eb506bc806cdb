/*
 * Builds the mod's settings screen with YetAnotherConfigLib. It is a tree of five categories
 * (sorting, transfers, world labels, container cache, servers), and every option binds straight to
 * fields of the live ModConfig returned by ConfigManager.get(). Each binding pairs a default value
 * with a getter and a setter. YACL reads the getters when the screen opens and calls the setters
 * when the user applies changes, then runs ConfigManager.save as the save callback. A few buttons
 * act at once instead: they clear caches, reset keep rules or drop learned server rates, and some
 * of them persist by themselves. The learned-rate rows are built from a snapshot of the config map
 * taken when the screen is created.
 */
package com.elmezo.client.gui;

import com.elmezo.cache.ContainerCacheManager;
import com.elmezo.cache.WorldContainerCache;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.KeepRules;
import com.elmezo.config.ModConfig;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.LabelOption;
import dev.isxander.yacl3.api.ListOption;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.EnumControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.StringControllerBuilder;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Settings screen built on YetAnotherConfigLib.
 *
 * Source of truth is {@link ConfigManager#get()}. Every binder reads/writes
 * the live field directly; the config is persisted via the save callback.
 */
public final class SettingsScreen {

    /**
     * Private so the class cannot be instantiated; it only holds static builder helpers, and
     * callers go through create.
     */
    private SettingsScreen() {}

    /**
     * Builds a new screen that returns to parent when closed. A fresh YACL instance is built on
     * every call, so reopening the screen rereads current config values and rebuilds the
     * learned-throttle rows from the map as it stands then.
     */
    public static class_437 create(class_437 parent) {
        // Fetched once and captured by every binder lambda below. If ConfigManager.get() later
        // returns a different object, a screen already open keeps reading and writing the instance
        // captured here.
        ModConfig cfg = ConfigManager.get();

        // The order of the category calls is the tab order the user sees. The save callback only
        // persists the file. Field values reach cfg through each option's setter when YACL applies
        // changes, so the persisted state is whatever those setters wrote.
        return YetAnotherConfigLib.createBuilder()
                .title(class_2561.method_43471("sorted.config.title"))
                .category(buildSortingCategory(cfg))
                .category(buildTransfersCategory(cfg))
                .category(buildWorldCategory(cfg))
                .category(buildCacheCategory(cfg))
                .category(buildServersCategory(cfg))
                .save(ConfigManager::save)
                .build()
                .generateScreen(parent);
    }

    /**
     * Turns an enum constant into a text component for a translation key made of prefix plus the
     * lowercased constant name. For example, prefix "sorted.config.container_click_sort." with
     * AUTO gives the key "sorted.config.container_click_sort.auto". New enum constants therefore
     * need a matching lowercase key.
     */
    private static class_2561 enumName(String prefix, Enum<?> value) {
        return class_2561.method_43471(prefix + value.name().toLowerCase(Locale.ROOT));
    }

    // -----------------------------------------------------------------------
    // Sorting
    // -----------------------------------------------------------------------

    private static ConfigCategory buildSortingCategory(ModConfig cfg) {
        // Each binding lists the reset default first, then getter and setter on cfg. The two list
        // groups at the end hand YACL a fresh ArrayList copy from the getter, so edits in the
        // screen do not touch cfg until the setter stores the list YACL passes back. New list
        // entries start as an empty string. The tick-rate slider accepts 0 to 20 in steps of 1,
        // with 15 as its default.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43471("sorted.config.sorting"))
                .tooltip(class_2561.method_43471("sorted.config.sorting.tooltip"))
                .option(Option.<ModConfig.ContainerClickSort>createBuilder()
                        .name(class_2561.method_43471("sorted.config.container_click_sort"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.container_click_sort.desc")))
                        .binding(ModConfig.ContainerClickSort.AUTO,
                                () -> cfg.containerClickSort,
                                v -> cfg.containerClickSort = v)
                        .controller(opt -> EnumControllerBuilder.create(opt)
                                .enumClass(ModConfig.ContainerClickSort.class)
                                .valueFormatter(m -> enumName("sorted.config.container_click_sort.", m)))
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.merge_stacks"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.merge_stacks.desc")))
                        .binding(true, () -> cfg.mergeStacks, v -> cfg.mergeStacks = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.auto_sort_container"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.auto_sort_container.desc")))
                        .binding(false, () -> cfg.autoSortOnContainerOpen, v -> cfg.autoSortOnContainerOpen = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.death_restore"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.death_restore.desc")))
                        .binding(true, () -> cfg.deathInventoryRestore, v -> cfg.deathInventoryRestore = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.auto_sort_inventory"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.auto_sort_inventory.desc")))
                        .binding(false, () -> cfg.autoSortInventory, v -> cfg.autoSortInventory = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Integer>createBuilder()
                        .name(class_2561.method_43471("sorted.config.actions_per_tick"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.actions_per_tick.desc")))
                        .binding(15, () -> cfg.sortActionsPerTick, v -> cfg.sortActionsPerTick = v)
                        .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                                .range(0, 20)
                                .step(1)
                                .formatValue(value -> {
                                    // Unboxes the slider's Integer once so the zero check and the
                                    // multiplication below work on a plain int.
                                    int v = value;
                                    // Zero is shown with its own label rather than as a number;
                                    // the value itself is still stored as 0 in sortActionsPerTick.
                                    if (v == 0) return class_2561.method_43471("sorted.config.actions_per_tick.unlimited");
                                    // Passes two arguments to the label: the per-tick value and
                                    // that value times 20. At Minecraft's 20 ticks per second this
                                    // is a per-second figure, so the default 15 displays 15 and
                                    // 300, and the maximum 20 displays 20 and 400.
                                    return class_2561.method_43469("sorted.config.actions_per_tick.value", v, v * 20);
                                }))
                        .build())
                // Storage block menu / storage block lists.
                .group(ListOption.<String>createBuilder()
                        .name(class_2561.method_43471("sorted.config.storage_menus"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.storage_menus.desc")))
                        .binding(new ArrayList<>(),
                                () -> new ArrayList<>(cfg.storageMenus),
                                v -> cfg.storageMenus = v)
                        .controller(StringControllerBuilder::create)
                        .initial("")
                        .build())
                .group(ListOption.<String>createBuilder()
                        .name(class_2561.method_43471("sorted.config.storage_blocks"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.storage_blocks.desc")))
                        .binding(new ArrayList<>(),
                                () -> new ArrayList<>(cfg.storageBlockList),
                                v -> cfg.storageBlockList = v)
                        .controller(StringControllerBuilder::create)
                        .initial("")
                        .build())
                .build();
    }

    // -----------------------------------------------------------------------
    // Transfers
    // -----------------------------------------------------------------------

    private static ConfigCategory buildTransfersCategory(ModConfig cfg) {
        // Protection toggles all default to off. The three buttons act as soon as they are pressed
        // rather than through the save callback. The editor button opens KeepListScreen with the
        // current config screen as its parent, so closing it returns here. Reset and clear call
        // KeepRules directly, and the bound keep-list group is not refreshed by them. The
        // keep-list group's reset default is ender chest plus elytra. New entries are prefilled
        // with the "minecraft:" namespace. Its setter stores the edited copy in stackBlacklist and
        // then calls KeepRules.invalidate(), in that order, so KeepRules is only signalled after
        // the new list is in place.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43471("sorted.config.transfers"))
                .tooltip(class_2561.method_43471("sorted.config.transfers.tooltip"))
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.skip_ender_chests"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.skip_ender_chests.desc")))
                        .binding(false, () -> cfg.skipEnderChestBlocks, v -> cfg.skipEnderChestBlocks = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.protect_tools"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.protect_tools.desc")))
                        .binding(false, () -> cfg.protectAllTools, v -> cfg.protectAllTools = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.protect_enchanted"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.protect_enchanted.desc")))
                        .binding(false, () -> cfg.protectEnchanted, v -> cfg.protectEnchanted = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.protect_named"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.protect_named.desc")))
                        .binding(false, () -> cfg.protectNamed, v -> cfg.protectNamed = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(ButtonOption.createBuilder()
                        .name(class_2561.method_43471("sorted.config.keep_editor"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.keep_editor.desc")))
                        .text(class_2561.method_43471("sorted.config.button.open"))
                        .action((screen, opt) -> class_310.method_1551().method_1507(new KeepListScreen(screen)))
                        .build())
                .option(ButtonOption.createBuilder()
                        .name(class_2561.method_43471("sorted.config.keep_reset"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.keep_reset.desc")))
                        .text(class_2561.method_43471("sorted.config.button.reset"))
                        .action((screen, opt) -> KeepRules.resetToDefaults())
                        .build())
                .option(ButtonOption.createBuilder()
                        .name(class_2561.method_43471("sorted.config.keep_clear"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.keep_clear.desc")))
                        .text(class_2561.method_43471("sorted.config.button.clear"))
                        .action((screen, opt) -> KeepRules.clear())
                        .build())
                .group(ListOption.<String>createBuilder()
                        .name(class_2561.method_43471("sorted.config.keep_list"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.keep_list.desc")))
                        .binding(new ArrayList<>(java.util.Arrays.asList(
                                        "minecraft:ender_chest",
                                        "minecraft:elytra")),
                                () -> new ArrayList<>(cfg.stackBlacklist),
                                v -> { cfg.stackBlacklist = v; KeepRules.invalidate(); })
                        .controller(StringControllerBuilder::create)
                        .initial("minecraft:")
                        .build())
                .build();
    }

    // -----------------------------------------------------------------------
    // World Glance (3D overlay labels)
    // -----------------------------------------------------------------------

    private static ConfigCategory buildWorldCategory(ModConfig cfg) {
        // Label toggles, display mode, item-count slider (0 to 9, default 4) and range slider (1
        // to 32 blocks, default 16) all bind directly to cfg. Two nested OptionGroups collect the
        // per-type follow toggles and the highlight style and highlight-used settings. The range
        // getter rounds glanceRadius with Math.round and casts it to int for the integer slider,
        // so a stored 16.4 shows as 16 and a stored 16.5 as 17. The setter writes back the whole
        // number chosen on the slider.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43471("sorted.config.world"))
                .tooltip(class_2561.method_43471("sorted.config.world.tooltip"))
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.labels.shulkers"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.labels.shulkers.desc")))
                        .binding(true, () -> cfg.glanceShulkers, v -> cfg.glanceShulkers = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.labels.chests"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.labels.chests.desc")))
                        .binding(false, () -> cfg.glanceChests, v -> cfg.glanceChests = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.labels.barrels"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.labels.barrels.desc")))
                        .binding(false, () -> cfg.glanceBarrels, v -> cfg.glanceBarrels = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.labels.shulker_items"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.labels.shulker_items.desc")))
                        .binding(true, () -> cfg.glanceInventoryShulkers, v -> cfg.glanceInventoryShulkers = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<ModConfig.GlanceMode>createBuilder()
                        .name(class_2561.method_43471("sorted.config.labels.mode"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.labels.mode.desc")))
                        .binding(ModConfig.GlanceMode.ITEMS_AND_NAME,
                                () -> cfg.glanceMode,
                                v -> cfg.glanceMode = v)
                        .controller(opt -> EnumControllerBuilder.create(opt)
                                .enumClass(ModConfig.GlanceMode.class)
                                .valueFormatter(m -> enumName("sorted.config.labels.mode.", m)))
                        .build())
                .option(Option.<Integer>createBuilder()
                        .name(class_2561.method_43471("sorted.config.labels.item_count"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.labels.item_count.desc")))
                        .binding(4, () -> cfg.glanceItemCount, v -> cfg.glanceItemCount = v)
                        .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                                .range(0, 9)
                                .step(1)
                                .formatValue(value -> {
                                    // Unboxes the slider value so the comparisons below are plain
                                    // int checks.
                                    int v = value;
                                    // Zero items uses a dedicated key with no number argument.
                                    if (v == 0) return class_2561.method_43471("sorted.config.labels.item_count.none");
                                    // Picks the singular key only for exactly 1 and the plural key
                                    // for 2 to 9; both receive the count. The default 4 therefore
                                    // renders through the plural key with argument 4.
                                    return class_2561.method_43469(
                                            v == 1 ? "sorted.config.labels.item_count.one"
                                                   : "sorted.config.labels.item_count.many", v);
                                }))
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.labels.dynamic_size"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.labels.dynamic_size.desc")))
                        .binding(true, () -> cfg.glanceDynamicSize, v -> cfg.glanceDynamicSize = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.labels.outline"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.labels.outline.desc")))
                        .binding(true, () -> cfg.glanceTextOutline, v -> cfg.glanceTextOutline = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.labels.rotate"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.labels.rotate.desc")))
                        .binding(true, () -> cfg.glanceRotate, v -> cfg.glanceRotate = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("sorted.config.labels.follow"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.labels.follow.desc")))
                        .option(Option.<Boolean>createBuilder()
                                .name(class_2561.method_43471("sorted.config.labels.chests"))
                                .binding(true, () -> cfg.glanceFollowChests, v -> cfg.glanceFollowChests = v)
                                .controller(TickBoxControllerBuilder::create)
                                .build())
                        .option(Option.<Boolean>createBuilder()
                                .name(class_2561.method_43471("sorted.config.labels.shulkers"))
                                .binding(false, () -> cfg.glanceFollowShulkers, v -> cfg.glanceFollowShulkers = v)
                                .controller(TickBoxControllerBuilder::create)
                                .build())
                        .option(Option.<Boolean>createBuilder()
                                .name(class_2561.method_43471("sorted.config.labels.barrels"))
                                .binding(false, () -> cfg.glanceFollowBarrels, v -> cfg.glanceFollowBarrels = v)
                                .controller(TickBoxControllerBuilder::create)
                                .build())
                        .build())
                .option(Option.<Integer>createBuilder()
                        .name(class_2561.method_43471("sorted.config.labels.range"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.labels.range.desc")))
                        .binding(16,
                                () -> (int) Math.round(cfg.glanceRadius),
                                v -> cfg.glanceRadius = v)
                        .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                                .range(1, 32)
                                .step(1)
                                .formatValue(value -> class_2561.method_43469("sorted.config.blocks", value)))
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("sorted.config.highlight"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.highlight.desc")))
                        .option(Option.<ModConfig.HighlightStyle>createBuilder()
                                .name(class_2561.method_43471("sorted.config.highlight.style"))
                                .description(OptionDescription.of(class_2561.method_43471("sorted.config.highlight.style.desc")))
                                .binding(ModConfig.HighlightStyle.OVERLAY,
                                        () -> cfg.highlightStyle,
                                        v -> cfg.highlightStyle = v)
                                .controller(opt -> EnumControllerBuilder.create(opt)
                                        .enumClass(ModConfig.HighlightStyle.class)
                                        .valueFormatter(m -> enumName("sorted.config.highlight.style.", m)))
                                .build())
                        .option(Option.<Boolean>createBuilder()
                                .name(class_2561.method_43471("sorted.config.highlight_used"))
                                .description(OptionDescription.of(class_2561.method_43471("sorted.config.highlight_used.desc")))
                                .binding(true, () -> cfg.highlightUsedContainers, v -> cfg.highlightUsedContainers = v)
                                .controller(TickBoxControllerBuilder::create)
                                .build())
                        .build())
                .build();
    }

    // -----------------------------------------------------------------------
    // Container Cache & Scanning
    // -----------------------------------------------------------------------

    private static ConfigCategory buildCacheCategory(ModConfig cfg) {
        // Auto-scan range is limited to 2 to 4 blocks (default 4) and is rounded like the world
        // label range. The staleness slider runs 1 to 72 with default 72 and no custom formatter,
        // so it shows the raw number. Live read has no field of its own. It reads as checked only
        // when scanFreshnessSeconds is 0. Applying checked writes 0, and applying unchecked writes
        // 30. A hand-edited value such as 10 therefore shows unchecked and becomes 30 once the
        // unchecked value is applied.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43471("sorted.config.cache"))
                .tooltip(class_2561.method_43471("sorted.config.cache.tooltip"))
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.cache.grid_names"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.cache.grid_names.desc")))
                        .binding(false, () -> cfg.searchGridNames, v -> cfg.searchGridNames = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.cache.enabled"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.cache.enabled.desc")))
                        .binding(true, () -> cfg.containerCacheEnabled, v -> cfg.containerCacheEnabled = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.cache.auto_scan"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.cache.auto_scan.desc")))
                        .binding(false, () -> cfg.autoOpenNearbyContainers, v -> cfg.autoOpenNearbyContainers = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Integer>createBuilder()
                        .name(class_2561.method_43471("sorted.config.cache.auto_scan_range"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.cache.auto_scan_range.desc")))
                        .binding(4, () -> (int) Math.round(cfg.autoScanRadius), v -> cfg.autoScanRadius = v)
                        .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                                .range(2, 4)
                                .step(1)
                                .formatValue(value -> class_2561.method_43469("sorted.config.blocks", value)))
                        .build())
                .option(Option.<Integer>createBuilder()
                        .name(class_2561.method_43471("sorted.config.cache.staleness"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.cache.staleness.desc")))
                        .binding(72, () -> cfg.containerStalenessHours, v -> cfg.containerStalenessHours = v)
                        .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                                .range(1, 72)
                                .step(1))
                        .build())
                .option(Option.<ModConfig.StalenessClock>createBuilder()
                        .name(class_2561.method_43471("sorted.config.cache.staleness_clock"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.cache.staleness_clock.desc")))
                        .binding(ModConfig.StalenessClock.AUTO,
                                () -> cfg.stalenessClock,
                                v -> cfg.stalenessClock = v)
                        .controller(opt -> EnumControllerBuilder.create(opt)
                                .enumClass(ModConfig.StalenessClock.class)
                                .valueFormatter(m -> enumName("sorted.config.cache.staleness_clock.", m)))
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.cache.invalidate_others"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.cache.invalidate_others.desc")))
                        .binding(true, () -> cfg.invalidateOnOthersOpen, v -> cfg.invalidateOnOthersOpen = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                // Live-read is a boolean projection of scanFreshnessSeconds == 0.
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.cache.live_read"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.cache.live_read.desc")))
                        .binding(false,
                                () -> cfg.scanFreshnessSeconds == 0,
                                v -> cfg.scanFreshnessSeconds = v ? 0 : 30)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(ButtonOption.createBuilder()
                        .name(class_2561.method_43471("sorted.config.cache.clear"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.cache.clear.desc")))
                        .text(class_2561.method_43471("sorted.config.button.clear"))
                        .action((screen, opt) -> {
                            // getActive may return null, for example when no cache is loaded, and
                            // in that case the button does nothing.
                            WorldContainerCache cache = ContainerCacheManager.getActive();
                            // Clears the in-memory entries and then saves, so the emptied cache is
                            // also written out right away rather than waiting for the settings
                            // save callback.
                            if (cache != null) { cache.clear(); cache.save(); }
                        })
                        .build())
                .build();
    }

    // -----------------------------------------------------------------------
    // Servers — auto-blacklist tuning + per-server learned rates.
    // -----------------------------------------------------------------------

    private static ConfigCategory buildServersCategory(ModConfig cfg) {
        // Kept as an open Builder rather than a single chained expression because the
        // learned-throttle group is assembled from runtime data below and must be appended before
        // build. Fixed options come first: blacklist toggles, menu guard and its ignore and allow
        // pattern lists, custom blocked servers, auto-lower, and the minimum rate slider (1 to 80,
        // default 5).
        ConfigCategory.Builder builder = ConfigCategory.createBuilder()
                .name(class_2561.method_43471("sorted.config.servers"))
                .tooltip(class_2561.method_43471("sorted.config.servers.tooltip"))
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.servers.builtin_blacklist"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.servers.builtin_blacklist.desc")))
                        .binding(true, () -> cfg.builtInBlacklistEnabled, v -> cfg.builtInBlacklistEnabled = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.servers.block_subdomains"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.servers.block_subdomains.desc")))
                        .binding(true, () -> cfg.blockSubdomains, v -> cfg.blockSubdomains = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.servers.disabled_notice"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.servers.disabled_notice.desc")))
                        .binding(true, () -> cfg.showDisabledNotice, v -> cfg.showDisabledNotice = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.servers.guard_menus"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.servers.guard_menus.desc")))
                        .binding(true, () -> cfg.guardServerMenus, v -> cfg.guardServerMenus = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .group(ListOption.<String>createBuilder()
                        .name(class_2561.method_43471("sorted.config.servers.menu_ignore"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.servers.menu_ignore.desc")))
                        .binding(new ArrayList<>(), () -> new ArrayList<>(cfg.menuIgnorePatterns),
                                v -> cfg.menuIgnorePatterns = v)
                        .controller(StringControllerBuilder::create)
                        .initial("")
                        .build())
                .group(ListOption.<String>createBuilder()
                        .name(class_2561.method_43471("sorted.config.servers.menu_allow"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.servers.menu_allow.desc")))
                        .binding(new ArrayList<>(), () -> new ArrayList<>(cfg.menuAllowPatterns),
                                v -> cfg.menuAllowPatterns = v)
                        .controller(StringControllerBuilder::create)
                        .initial("")
                        .build())
                .group(ListOption.<String>createBuilder()
                        .name(class_2561.method_43471("sorted.config.servers.custom_blocked"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.servers.custom_blocked.desc")))
                        .binding(new ArrayList<>(),
                                () -> new ArrayList<>(cfg.customBlockedServers),
                                v -> cfg.customBlockedServers = v)
                        .controller(StringControllerBuilder::create)
                        .initial("")
                        .build())
                .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("sorted.config.servers.auto_lower"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.servers.auto_lower.desc")))
                        .binding(true, () -> cfg.autoLowerOnKick, v -> cfg.autoLowerOnKick = v)
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                .option(Option.<Integer>createBuilder()
                        .name(class_2561.method_43471("sorted.config.servers.min_rate"))
                        .description(OptionDescription.of(class_2561.method_43471("sorted.config.servers.min_rate.desc")))
                        .binding(5, () -> cfg.minAutoThrottleOpsPerSec, v -> cfg.minAutoThrottleOpsPerSec = v)
                        .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                                .range(1, 80)
                                .step(1)
                                .formatValue(value -> class_2561.method_43469("sorted.config.servers.min_rate.value", value)))
                        .build());

        // This group lists one row per learned server rate, or a single placeholder label when
        // there are none.
        OptionGroup.Builder group = OptionGroup.createBuilder()
                .name(class_2561.method_43471("sorted.config.servers.learned"))
                .description(OptionDescription.of(class_2561.method_43471("sorted.config.servers.learned.desc")));

        // Iterate over a snapshot of the learned throttles.
        java.util.ArrayList<Map.Entry<String, ModConfig.LearnedThrottle>> entries =
                new java.util.ArrayList<>(cfg.learnedThrottles.entrySet());
        // An empty map still yields a group containing one label, so the group never ends up with
        // zero options.
        if (entries.isEmpty()) {
            // Plain label with no binding; it has no effect on cfg.
            group.option(LabelOption.create(class_2561.method_43471("sorted.config.servers.learned.none")));
        } else {
            // Loops over the copied entries rather than the live map, which the buttons below
            // remove from. The row order follows the map's iteration order at creation time.
            for (Map.Entry<String, ModConfig.LearnedThrottle> e : entries) {
                // Captured per iteration, so each button's lambda removes the host of its own row
                // and not the last one in the loop.
                String host = e.getKey();
                // Read only to build the row label; the button does not change it.
                ModConfig.LearnedThrottle lt = e.getValue();
                // Row label arguments are host, opsPerSec and kicks. The key is the singular form
                // only when kicks is exactly 1, so 0 or 3 kicks use the plural key.
                group.option(ButtonOption.createBuilder()
                        .name(class_2561.method_43469(
                                lt.kicks == 1 ? "sorted.config.servers.learned.entry.one"
                                              : "sorted.config.servers.learned.entry.many",
                                host, lt.opsPerSec, lt.kicks))
                        .text(class_2561.method_43471("sorted.config.button.reset"))
                        .action((screen, opt) -> {
                            // Removes the entry from the live map at click time. This code does
                            // not rebuild the screen, so the row stays visible until the screen is
                            // created again.
                            cfg.learnedThrottles.remove(host);
                            // Saves immediately, so the removal persists even if the user leaves
                            // the screen without applying other changes.
                            ConfigManager.save();
                        })
                        .build());
            }
        }
        // The group is added only after every row has been registered, because build freezes its
        // option list.
        builder.group(group.build());
        // Added after the group so it comes after the per-server rows in this category.
        builder.option(ButtonOption.createBuilder()
                .name(class_2561.method_43471("sorted.config.servers.reset_all"))
                .description(OptionDescription.of(class_2561.method_43471("sorted.config.servers.reset_all.desc")))
                .text(class_2561.method_43471("sorted.config.button.reset_all"))
                .action((screen, opt) -> {
                    // Empties the live map in one step. Rows already built stay on screen until
                    // the screen is rebuilt, and their individual reset buttons then remove hosts
                    // that are no longer present.
                    cfg.learnedThrottles.clear();
                    // Persists at once, as the per-row reset does, without waiting for the save
                    // callback.
                    ConfigManager.save();
                })
                .build());
        // Builds the finished category with the fixed options, the learned group and the reset-all
        // button in the order they were added.
        return builder.build();
    }
}
