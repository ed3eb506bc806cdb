/*
 * Each test builds a console script, runs it in a fresh client through GameRun and reads the
 * printed log. says checks chat replies in order, boxAt finds highlight boxes from the world
 * render, and indexOf splits check what happens before and after a command. run prepends a shared
 * setup that fills and opens two barrels; tests that need other blocks write their own script.
 */
package com.elmezo.api;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The public API jobs (L1-L14), each driven through the example caller's /sortedapi command. */
class ApiJobsTest {
    @TempDir Path gameDir;

    /** Joins a single-player world and opens two barrels by hand so the cache holds them: diamonds 5 and
     *  stone 20 beside the player, diamonds 7 twenty blocks away; the player ends at the start again. */
    private String run(String... then) throws Exception {
        // Each barrel is used, given three ticks and closed with escape. The player steps to
        // 19,64,0 before opening the far one and returns to 0.5,64,0.5, so the nearby and world
        // scopes see different barrels.
        List<String> lines = new ArrayList<>(List.of("join sp",
                "place 1 64 0 barrel up", "put 1 64 0 0 minecraft:diamond 5", "put 1 64 0 1 minecraft:stone 20",
                "place 20 64 0 barrel up", "put 20 64 0 0 minecraft:diamond 7",
                "use 1 64 0", "tick 3", "key escape", "pos 19 64 0", "use 20 64 0", "tick 3", "key escape", "pos 0.5 64 0.5"));
        lines.addAll(List.of(then));
        return GameRun.run(gameDir, lines.toArray(String[]::new));
    }

    /** The example's replies come in this order; a {@code *} stands for a container type. */
    private static void says(String out, String... replies) {
        // One matcher is reused: usePattern keeps its position, so each find starts after the
        // previous reply and the replies must appear in the given order.
        Matcher m = Pattern.compile("").matcher(out);
        for (String reply : replies) {
            // Quoting makes the reply literal, and each * becomes \E[A-Z_]+\Q, which leaves the
            // quote for one upper-case word and re-enters it. For example, "1,64,0 * (5)" matches
            // "1,64,0 CHEST (5)" or the same line with any other upper-case word.
            String regex = Pattern.quote("[CHAT] [sortedapi] " + reply).replace("*", "\\E[A-Z_]+\\Q");
            assertTrue(m.usePattern(Pattern.compile(regex)).find(), reply + "\n" + out);
        }
    }

    /** Whether the world render drew a highlight box around the block at x y z. */
    private static boolean boxAt(String out, double x, double y, double z) {
        Matcher m = Pattern.compile("box sorted_esp_lines \\((\\S+), (\\S+), (\\S+)\\)").matcher(out);
        // Every drawn box is checked. A coordinate matches when it is less than 0.5 from the asked
        // one, so 1.0 or 1.4 count for 1 but 1.5 does not.
        while (m.find()) {
            if (Math.abs(Double.parseDouble(m.group(1)) - x) < 0.5 && Math.abs(Double.parseDouble(m.group(2)) - y) < 0.5
                    && Math.abs(Double.parseDouble(m.group(3)) - z) < 0.5) return true;
        }
        return false;
    }

    /** L1: available with an open cache; not on a server where the mod is disabled. */
    @Test
    void isAvailable() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/sorted.json"), "{\"customBlockedServers\": [\"blocked.test\"]}");
        // Blocking blocked.test also blocks play.blocked.test, as the first reply shows.
        String out = GameRun.run(gameDir, "join mp play.blocked.test", "chat /sortedapi available", "join sp", "chat /sortedapi available");
        says(out, "available: false", "available: true");
    }

    /** L2: trustworthy on the integrated server only. */
    @Test
    void isTrustworthy() throws Exception {
        // A server at localhost is not trustworthy; only the single-player join is.
        String out = GameRun.run(gameDir, "join mp localhost", "chat /sortedapi trustworthy", "join sp", "chat /sortedapi trustworthy");
        says(out, "trustworthy: false", "trustworthy: true");
    }

    /** L3: the containers opened by hand are counted. */
    @Test
    void indexedContainers() throws Exception {
        says(run("chat /sortedapi indexed"), "indexed: 2");
    }

    /** L4: a query matches names and ids; the scope around the player bounds the finds, highest total first. */
    @Test
    void search() throws Exception {
        // From 0.5,64,0.5 the nearby scope reaches the barrel at 1,64,0 but not the one at
        // 20,64,0, and DIA matches regardless of case. The world search has no query, so it lists
        // every item: stone 20 before diamond 12, and diamond's places by count, 7 before 5.
        String out = run("chat /sortedapi search nearby DIA", "chat /sortedapi search world");
        says(out, "minecraft:diamond \"Diamond\" x5 in 1,64,0 * (5)",
                "minecraft:stone \"Stone\" x20 in 1,64,0 * (20); minecraft:diamond \"Diamond\" x12 in 20,64,0 * (7), 1,64,0 * (5)");
    }

    /** L5: find one id, find a batch (only the asked ids), count a batch. */
    @Test
    void findFindAllCountAll() throws Exception {
        String out = run("chat /sortedapi find world minecraft:diamond", "chat /sortedapi find nearby minecraft:dirt",
                "chat /sortedapi findall world minecraft:stone minecraft:dirt", "chat /sortedapi count nearby minecraft:diamond minecraft:stone");
        // The newline after the stone reply shows findall printed nothing for dirt; nearby counts
        // only the 5 diamonds at 1,64,0.
        says(out, "minecraft:diamond \"Diamond\" x12 in 20,64,0 * (7), 1,64,0 * (5)", "minecraft:dirt: not found",
                "minecraft:stone \"Stone\" x20 in 1,64,0 * (20)\n", "counts: {minecraft:diamond=5, minecraft:stone=20}");
    }

    /** L6: every container holding the item is highlighted; a miss leaves the highlights as they are. */
    @Test
    void locate() throws Exception {
        // The bare world command makes the render print its boxes, which boxAt then reads. Both
        // boxes are still drawn after the dirt miss, so the miss left the earlier highlights in
        // place.
        String out = run("chat /sortedapi locate world minecraft:diamond", "chat /sortedapi locate world minecraft:dirt", "world");
        says(out, "highlighted 2 containers", "highlighted 0 containers");
        assertTrue(boxAt(out, 1, 64, 0) && boxAt(out, 20, 64, 0), out);
    }

    /** L7: highlight draws a box on the given position, clearHighlight takes it away. */
    @Test
    void highlightAndClearHighlight() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "chat /sortedapi highlight 3 65 -2", "world", "chat /sortedapi clear", "world");
        // Splitting at the clear reply checks that the box was drawn before it and that no box
        // line appears after it.
        int cleared = out.indexOf("highlights cleared");
        assertTrue(boxAt(out.substring(0, cleared), 3, 65, -2), out);
        assertFalse(out.substring(cleared).contains("[world] box"), out);
    }

    /** L8: a container's cached contents and when it was seen; unknown for one never opened. */
    @Test
    void contentsAtAndLastSeenAt() throws Exception {
        String out = run("chat /sortedapi contents 1 64 0", "chat /sortedapi lastseen 1 64 0",
                "chat /sortedapi contents 2 64 0", "chat /sortedapi lastseen 2 64 0");
        // The trailing newline pins the last reply to exactly 0 for a container never opened, not
        // a longer number that starts with 0.
        says(out, "contents at 1,64,0: {minecraft:diamond=5, minecraft:stone=20}", "last seen at 1,64,0: 1",
                "contents at 2,64,0: unknown", "last seen at 2,64,0: 0\n");
    }

    /** L9: a claimed container gets no glance of Sorted's own until the claim is withdrawn. */
    @Test
    void claimGlance() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "place 1 64 0 shulker_box up", "put 1 64 0 0 minecraft:diamond 5", "tick 20", "world",
                "chat /sortedapi claim 1 64 0", "tick 20", "world", "chat /sortedapi unclaim", "tick 20", "world");
        // The glance is an item rendered above the shulker box at 1,64,0.
        String glance = "[world] item minecraft:diamond x1 at (1.50, 65.02, 0.50)";
        int claimed = out.indexOf("claimed the glance"), withdrawn = out.indexOf("glance claims withdrawn");
        // The first glance must come before the claim, and the next glance after the claim must
        // come after the withdrawal, so none was drawn while the claim held.
        assertTrue(out.indexOf(glance) < claimed && out.indexOf(glance, claimed) > withdrawn, out);
    }

    /** L10: scope names parse leniently (unknown ones mean the whole world) and bound the lookups. */
    @Test
    void sortedScope() throws Exception {
        String out = run("chat /sortedapi scope Area", "chat /sortedapi scope far",
                "chat /sortedapi count nearby minecraft:diamond", "chat /sortedapi count far minecraft:diamond");
        // Area maps to AREA regardless of case, while far is unknown and means WORLD: 5 diamonds
        // nearby but all 12 under far.
        says(out, "scope Area: AREA", "scope far: WORLD", "counts: {minecraft:diamond=5}", "counts: {minecraft:diamond=12}");
    }

    /** L11: a registered menu type gets Sorted's buttons, with Sort Container, when its screen opens. */
    @Test
    void register() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "place 1 64 2 sortedapi:crate", "use 1 64 2", "tick 3", "screen", "key escape",
                "chat /sortedapi register sortedapi:crate", "use 1 64 2", "tick 3", "screen");
        String registered = out.substring(out.indexOf("registered sortedapi:crate"));
        // Before registering, opening the crate shows no Sorted buttons; after it, the screen
        // lists the sort_container sprite and a SortButtonWidget.
        assertFalse(out.substring(0, out.indexOf("registered sortedapi:crate")).contains("SortButtonWidget"), out);
        assertTrue(registered.contains("sorted:widget/sort_container") && registered.contains("SortButtonWidget"), out);
    }

    /** L12: the buttons sit at the given offsets from the panel (left 125, top 36). */
    @Test
    void placeButtons() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "place 1 64 2 sortedapi:crate", "chat /sortedapi register sortedapi:crate",
                "chat /sortedapi place sortedapi:crate 150 -20 10 160 170", "use 1 64 2", "tick 3", "screen");
        // With the panel at left 125, top 36, the inventory buttons sit at x 125+10=135 and
        // 125+160-18=267, both at y 36+170=206. The container buttons sit at x 125+150-18=257 and
        // one button width further left at 239, both at y 36-20=16.
        for (String at : new String[]{"(135,206 18x18)", "(267,206 18x18)", "(257,16 18x18)", "(239,16 18x18)"})
            assertTrue(out.contains("SortButtonWidget \"\" " + at), at + "\n" + out);
    }

    /** L13: with the other-half hook, one half of a two-block crate reads as the whole. */
    @Test
    void registerOtherHalf() throws Exception {
        // Each crate holds one stack and is opened separately. The first contents reply shows only
        // diamonds; after otherhalf, the same position reads both crates merged.
        String out = GameRun.run(gameDir, "join sp", "place 1 64 2 sortedapi:crate", "put 1 64 2 0 minecraft:diamond 2",
                "place 2 64 2 sortedapi:crate", "put 2 64 2 0 minecraft:stone 3", "chat /sortedapi register sortedapi:crate",
                "use 1 64 2", "tick 3", "key escape", "use 2 64 2", "tick 3", "key escape", "chat /sortedapi contents 1 64 2",
                "chat /sortedapi otherhalf sortedapi:crate", "chat /sortedapi contents 1 64 2");
        says(out, "contents at 1,64,2: {minecraft:diamond=2}", "contents at 1,64,2: {minecraft:diamond=2, minecraft:stone=3}");
    }

    /** L14: registered and built-in menu ids are storage; vanilla ids never. */
    @Test
    void isStorage() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "chat /sortedapi isstorage sortedapi:crate", "chat /sortedapi register sortedapi:crate",
                "chat /sortedapi isstorage sortedapi:crate", "chat /sortedapi isstorage bagofholding:pouch",
                "chat /sortedapi register minecraft:generic_9x3", "chat /sortedapi isstorage minecraft:generic_9x3");
        // bagofholding:pouch is storage without registering, and registering minecraft:generic_9x3
        // does not make it storage.
        says(out, "sortedapi:crate is storage: false", "sortedapi:crate is storage: true", "bagofholding:pouch is storage: true",
                "minecraft:generic_9x3 is storage: false");
    }
}
