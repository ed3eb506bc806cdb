/*
 * Registers the crate block at start-up and, on the client, a /sortedapi command tree in which
 * every leaf calls one Sorted API method and echoes its result to chat. Each leaf is wrapped by
 * say, which prefixes the reply so ApiJobsTest can find it, and at adds the x y z arguments shared
 * by the position commands. Depending on the API method, lookups take their scope either as a
 * SortedScope from scope or as the raw word. Positions reach the API as the long from
 * method_10063, together with the world id string from dimension.
 */
package com.example.sortedapi;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.greedyString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal;

import com.elmezo.api.SortedFind;
import com.elmezo.api.SortedLookup;
import com.elmezo.api.SortedScope;
import com.elmezo.api.SortedStorage;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * An example caller of Sorted's public API ({@code com.elmezo.api}): {@code /sortedapi ...} calls one API
 * member with the arguments typed in chat and prints what it returns.
 */
public class SortedApiExample implements ModInitializer, ClientModInitializer {
    /**
     * Owner name passed to claimGlance; claiming an empty list under the same owner withdraws what
     * it claimed before.
     */
    private static final String OWNER = "sortedapi";

    /**
     * Runs through Fabric's common entrypoint, so the crate's block and menu type are registered
     * on both sides.
     */
    @Override public void onInitialize() {
        Crate.register();
    }

    @Override public void onInitializeClient() {
        // search without a query passes the empty string, which lists everything in the scope.
        // findall copies the result into a TreeMap so finds print in key order. count and locate
        // pass the scope word itself, not a SortedScope.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(literal("sortedapi")
                .then(literal("available").executes(say(c -> "available: " + SortedLookup.isAvailable())))
                .then(literal("trustworthy").executes(say(c -> "trustworthy: " + SortedLookup.isTrustworthy())))
                .then(literal("indexed").executes(say(c -> "indexed: " + SortedLookup.indexedContainers())))
                .then(literal("scope").then(argument("name", word()).executes(say(c ->
                        "scope " + getString(c, "name") + ": " + SortedScope.of(getString(c, "name"))))))
                .then(literal("search").then(argument("scope", word())
                        .executes(say(c -> finds(SortedLookup.search("", scope(c)))))
                        .then(argument("query", greedyString()).executes(say(c ->
                                finds(SortedLookup.search(getString(c, "query"), scope(c))))))))
                .then(literal("find").then(argument("scope", word()).then(argument("item", word()).executes(say(c -> {
                    SortedFind f = SortedLookup.find(getString(c, "item"), scope(c));
                    // find returns null when nothing is cached for the id, which prints as "not
                    // found".
                    return f == null ? getString(c, "item") + ": not found" : find(f);
                })))))
                .then(literal("findall").then(argument("scope", word()).then(argument("items", greedyString()).executes(say(c ->
                        finds(new TreeMap<>(SortedLookup.findAll(items(c), scope(c))).values().stream().toList()))))))
                .then(literal("count").then(argument("scope", word()).then(argument("items", greedyString()).executes(say(c ->
                        "counts: " + new TreeMap<>(SortedLookup.countAll(items(c), getString(c, "scope"))))))))
                .then(literal("locate").then(argument("scope", word()).then(argument("item", word()).executes(say(c ->
                        "highlighted " + SortedLookup.locate(getString(c, "item"), getString(c, "scope")) + " containers")))))
                .then(literal("highlight").then(at(c -> {
                    SortedLookup.highlight(List.of(pos(c)));
                    return "highlighted " + text(pos(c));
                })))
                .then(literal("clear").executes(say(c -> {
                    SortedLookup.clearHighlight();
                    return "highlights cleared";
                })))
                .then(literal("contents").then(at(c -> {
                    Map<String, Integer> items = SortedLookup.contentsAt(dimension(), pos(c).method_10063());
                    // contentsAt returns null for a container never cached, printed as "unknown".
                    // A known one is sorted by id through a TreeMap, e.g. {minecraft:diamond=5,
                    // minecraft:stone=20}.
                    return "contents at " + text(pos(c)) + ": " + (items == null ? "unknown" : new TreeMap<>(items));
                })))
                .then(literal("lastseen").then(at(c ->
                        "last seen at " + text(pos(c)) + ": " + SortedLookup.lastSeenAt(dimension(), pos(c).method_10063()))))
                .then(literal("claim").then(at(c -> {
                    SortedLookup.claimGlance(OWNER, dimension(), List.of(pos(c).method_10063()));
                    return "claimed the glance at " + text(pos(c));
                })))
                .then(literal("unclaim").executes(say(c -> {
                    // An empty list under OWNER withdraws this owner's claims rather than claiming
                    // anything new.
                    SortedLookup.claimGlance(OWNER, dimension(), List.of());
                    return "glance claims withdrawn";
                })))
                .then(literal("register").then(argument("menu", word()).executes(say(c -> {
                    SortedStorage.register(getString(c, "menu"));
                    return "registered " + getString(c, "menu");
                }))))
                .then(literal("place").then(argument("menu", word()).then(argument("containerRight", integer())
                        .then(argument("containerY", integer()).then(argument("inventoryLeft", integer())
                        .then(argument("inventoryRight", integer()).then(argument("inventoryY", integer()).executes(say(c -> {
                            // The five offsets pass through unchanged in argument order;
                            // ApiJobsTest.placeButtons shows where they put the buttons.
                            SortedStorage.placeButtons(getString(c, "menu"), getInteger(c, "containerRight"), getInteger(c, "containerY"),
                                    getInteger(c, "inventoryLeft"), getInteger(c, "inventoryRight"), getInteger(c, "inventoryY"));
                            return "placed the buttons of " + getString(c, "menu");
                        })))))))))
                .then(literal("otherhalf").then(argument("block", word()).executes(say(c -> {
                    String block = getString(c, "block");
                    // The hook takes a packed position and returns a packed position. The lambda
                    // captures the block id, so only a neighbour of that same block counts as the
                    // other half.
                    SortedStorage.registerOtherHalf(block, packed -> besideOfSameBlock(block, packed));
                    return "other half of " + block + ": the same block beside it";
                }))))
                .then(literal("isstorage").then(argument("menu", word()).executes(say(c ->
                        getString(c, "menu") + " is storage: " + SortedStorage.isStorage(getString(c, "menu"))))))));
    }

    /** A command that prints what {@code result} says. */
    private static Command<FabricClientCommandSource> say(Function<CommandContext<FabricClientCommandSource>, String> result) {
        // Every leaf replies through this, so each reply reads "[sortedapi] " plus the text;
        // returning 1 reports one success to Brigadier.
        return c -> {
            c.getSource().sendFeedback(class_2561.method_43470("[sortedapi] " + result.apply(c)));
            return 1;
        };
    }

    /** X Y Z arguments, then the command. */
    private static ArgumentBuilder<FabricClientCommandSource, ?> at(Function<CommandContext<FabricClientCommandSource>, String> result) {
        // The three integers are named x, y and z, the names pos reads back; leaves built with at
        // run only when all three are given.
        return argument("x", integer()).then(argument("y", integer()).then(argument("z", integer()).executes(say(result))));
    }

    private static class_2338 pos(CommandContext<FabricClientCommandSource> c) {
        return new class_2338(getInteger(c, "x"), getInteger(c, "y"), getInteger(c, "z"));
    }

    private static SortedScope scope(CommandContext<FabricClientCommandSource> c) {
        return SortedScope.of(getString(c, "scope"));
    }

    private static List<String> items(CommandContext<FabricClientCommandSource> c) {
        // The regex " +" splits on runs of spaces, so "minecraft:stone  minecraft:dirt" gives two
        // ids; Arrays.asList returns a fixed-size list.
        return Arrays.asList(getString(c, "items").split(" +"));
    }

    private static String dimension() {
        // Returns the toString of the current world's key identifier, the string the position
        // commands pass as the dimension.
        return class_310.method_1551().field_1687.method_27983().method_29177().toString();
    }

    /** The other half of a two-block crate: the horizontal neighbour holding the same block, else itself (none). */
    private static long besideOfSameBlock(String block, long packed) {
        // Directions are tried in class_2350.values() order, the first match wins, and a zero
        // method_10164() keeps only the horizontal ones. Example: with crates at 1,64,2 and
        // 2,64,2, the call for 1,64,2 returns the packed 2,64,2.
        class_2338 pos = class_2338.method_10092(packed);
        for (class_2350 d : class_2350.values()) {
            class_2338 p = pos.method_10093(d);
            if (d.method_10164() == 0 && block.equals(class_7923.field_41175.method_10221(
                    class_310.method_1551().field_1687.method_8320(p).method_26204()).toString())) return p.method_10063();
        }
        return packed;
    }

    private static String finds(List<SortedFind> finds) {
        // An empty list prints "no finds"; otherwise each find is formatted by find and the
        // results are joined with "; ".
        return finds.isEmpty() ? "no finds" : finds.stream().map(SortedApiExample::find).collect(Collectors.joining("; "));
    }

    private static String find(SortedFind f) {
        // Example: a total of 12 diamonds in two places prints as minecraft:diamond "Diamond" x12
        // in 20,64,0 T (7), 1,64,0 T (5), where T is each location's type.
        return f.itemId() + " \"" + f.displayName() + "\" x" + f.totalCount() + " in " + f.locations().stream()
                .map(l -> text(l.pos()) + " " + l.type() + " (" + l.count() + ")").collect(Collectors.joining(", "));
    }

    private static String text(class_2338 p) {
        // Commas with no spaces, e.g. 1,64,0, which is the form the tests match on.
        return p.method_10263() + "," + p.method_10264() + "," + p.method_10260();
    }
}
