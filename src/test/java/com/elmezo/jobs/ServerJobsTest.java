/*
 * Drives whole game scripts through GameRun.run in a temporary game directory, then checks the
 * printed log and the saved config for behaviour on each server. A test may first seed
 * config/sorted.json with config(), then builds one list of script commands and runs it in a
 * single call. The output echoes each command as "> ...", so tests split on those lines to look at
 * one phase at a time. count() tallies markers, so several checks rest on exact counts of buttons
 * or notices. The temporary directory is the only state the tests share with the run.
 */
package com.elmezo.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod on multiplayer servers: blacklist, learned pacing, the server-menu guard, modded storage, and
 *  the commands that act per server. */
class ServerJobsTest {
    /**
     * JUnit gives every test a fresh directory, so config written by one test never reaches
     * another; both GameRun and config() read and write below it.
     */
    @TempDir Path gameDir;

    /**
     * Wraps the given members in an object that already starts with configVersion 2, so callers
     * pass only the fields, with no braces: "\"a\": 1" becomes {"configVersion": 2, "a": 1}.
     * Parent directories are created first because the temporary directory starts empty. The path
     * is returned so a test can read back what the run saved.
     */
    private Path config(String json) throws Exception {
        Path file = gameDir.resolve("config/sorted.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"configVersion\": 2, " + json + "}");
        return file;
    }

    /**
     * The part is quoted so that dots or brackets are not read as regex syntax. Limit -1 keeps
     * trailing empty pieces, so the number of pieces minus one is the number of occurrences even
     * when the text ends with the part: "a,b," split on "," gives 3 pieces, so 2 occurrences.
     */
    private static int count(String out, String part) { return out.split(java.util.regex.Pattern.quote(part), -1).length - 1; }

    /** A chest of three stacks to sort, open on a server. */
    private static final String[] SORTABLE = {"join mp mc.example.net", "place 2 64 0 chest north", "put 2 64 0 0 iron_ingot 10",
        "put 2 64 0 5 dirt 30", "put 2 64 0 9 iron_ingot 7", "use 2 64 0", "tick 3", "click sorted:widget/sort_container"};

    /** K1: a custom entry (case, port and subdomain aside) turns the mod off there with a notice: no
     *  buttons; the built-in check lets an ordinary host be. */
    @Test
    void k1BlacklistDisablesTheModWithANotice() throws Exception {
        // The wildcard entry is in mixed case and the join below adds a port, so the match has to
        // ignore both.
        config("\"customBlockedServers\": [\"*.Blocked.test\"]");
        // The same keystrokes run on both hosts, so the two halves of the output differ only by
        // the blacklist.
        String out = GameRun.run(gameDir, "join mp play.blocked.test:25565", "tick", "key e", "tick 2", "screen",
                "join mp mc.example.net", "tick", "key e", "tick 2", "screen");
        assertTrue(out.contains("[CHAT] [Sorted] Sorted is turned off on play.blocked.test:25565."), out);
        // Exactly one notice, so the allowed host must not raise it.
        assertEquals(1, count(out, "Sorted is turned off"), out);
        // Splitting on the second join echo leaves the blocked session in p[0] and the allowed one
        // in p[1].
        String[] p = out.split("> join mp mc.example.net");
        assertFalse(p[0].contains("SortButtonWidget"), p[0]);
        // Four sort buttons on the allowed host's inventory screen; adding or removing a button
        // there changes this count.
        assertEquals(4, count(p[1], "[widget]   SortButtonWidget"), p[1]);
    }

    /** K2: a kick while sorting lowers the host's rate one rung (80 → 40 clicks a second) and saves it;
     *  the world is left. */
    @Test
    void k2KickDuringSortingLowersAndSavesTheRate() throws Exception {
        // SORTABLE ends with the sort click, so the kick arrives while that sort's clicks are
        // still going out.
        List<String> script = new ArrayList<>(List.of(SORTABLE));
        script.addAll(List.of("tick", "kick Too many packets", "tick"));
        String out = GameRun.run(gameDir, script.toArray(String[]::new));
        // The disconnect line must be followed directly by leaving the world.
        assertTrue(out.contains("[disconnected] Too many packets\n[console] left"), out);
        // Whitespace is stripped so the check does not depend on how the file is printed; the
        // expected text also fixes the key as the bare lowercase host.
        String saved = Files.readString(gameDir.resolve("config/sorted.json")).replaceAll("\\s", "");
        assertTrue(saved.contains("\"learnedThrottles\":{\"mc.example.net\":{\"opsPerSec\":40,\"kicks\":1}}"), saved);
    }

    /** K3: joining a host with a learned rate tells so; another host says nothing. */
    @Test
    void k3RateNoticeOnJoin() throws Exception {
        // The seeded key is lowercase with no port, while the join uses "MC.example.net:25565", so
        // the lookup has to normalise the host.
        config("\"learnedThrottles\": {\"mc.example.net\": {\"opsPerSec\": 20, \"kicks\": 2}}");
        String out = GameRun.run(gameDir, "join mp MC.example.net:25565", "tick", "join mp other.example.net", "tick");
        assertTrue(out.contains("[CHAT] [Sorted] Sorting here is paced at 20 clicks per second. (learned from 2 kicks)"), out);
        // Only one notice, because other.example.net has no learned entry.
        assertEquals(1, count(out, "paced at"), out);
    }

    /** K4: a learned 5 clicks a second is one click every fourth tick: the first click is out after a
     *  tick, the second not before the fifth, and the sort ends later. */
    @Test
    void k4LearnedCapPacesTheClicks() throws Exception {
        // At 20 ticks a second, 5 clicks a second is 20 / 5 = 4 ticks per click.
        config("\"learnedThrottles\": {\"mc.example.net\": {\"opsPerSec\": 5, \"kicks\": 3}}");
        List<String> script = new ArrayList<>(List.of(SORTABLE));
        // Four snapshots are taken: 1 tick after the click, 3 ticks later, 1 tick later (the fifth
        // tick), and once 40 more ticks have passed.
        script.addAll(List.of("tick", "menu", "tick 3", "menu", "tick", "menu", "tick 40", "menu"));
        String out = GameRun.run(gameDir, script.toArray(String[]::new));
        String one = "[menu class_1707]\n  5: 30 minecraft:dirt\n  9: 7 minecraft:iron_ingot\n  cursor: 10 minecraft:iron_ingot\n";
        // The first two snapshots are the same: the first click has lifted the 10 iron into the
        // cursor, and by the fourth tick nothing else has moved.
        assertEquals(2, count(out, one), out);
        // On the fifth tick the second click drops the cursor's 10 iron into slot 5 and picks up
        // the 30 dirt that was there.
        assertTrue(out.contains("> tick\n> menu\n[menu class_1707]\n  5: 10 minecraft:iron_ingot\n  9: 7 minecraft:iron_ingot\n  cursor: 30"), out);
        // After 40 more ticks the sort is complete: dirt first, then the iron merged as 10 + 7 =
        // 17, and the run ends right after.
        assertTrue(out.contains("[menu class_1707]\n  0: 30 minecraft:dirt\n  1: 17 minecraft:iron_ingot\n[console] left"), out);
    }

    /** K5: a menu the server opens without a block click is judged: a menu title hides the buttons,
     *  unless the guard is off for the server or an allow pattern matches; an ignore pattern hides them;
     *  a title judged a menu by its layout (a page marker and a row of panes) is learned and stays a
     *  menu when its layout changes. */
    @Test
    void k5ServerMenuGuard() throws Exception {
        // The patterns are lowercase while the titles "Item Shop" and "Vault" are not, so the
        // matching has to ignore case.
        config("\"menuAllowPatterns\": [\"shop\"], \"menuIgnorePatterns\": [\"vault\"]");
        List<String> s = new ArrayList<>(List.of("join mp mc.example.net", "place 6 64 0 chest north Kit Menu",
                "place 6 64 2 chest north Item Shop", "place 6 64 -2 chest north Vault", "place 7 64 0 chest north Hall 1/2"));
        // Panes in slots 0 to 8 give "Hall 1/2" a full row to go with its page marker "1/2", so
        // its layout marks it as a menu.
        for (int i = 0; i < 9; i++) s.add("put 7 64 0 " + i + " glass_pane 1");
        // The server opens each chest with no block click; the screen is printed and then closed.
        // The order is Kit Menu, Item Shop, Vault, Hall 1/2.
        for (String at : new String[] {"6 64 0", "6 64 2", "6 64 -2", "7 64 0"}) s.addAll(List.of("server-open " + at, "tick 2", "screen", "key escape"));
        // Emptying slot 4 breaks the row of panes. Hall 1/2 must still count as a menu because its
        // title was learned on the first opening. The guard is then turned off and Kit Menu is
        // opened again.
        s.addAll(List.of("put 7 64 0 4 air 0", "server-open 7 64 0", "tick 2", "screen", "key escape",
                "chat /sorted menuguard off", "server-open 6 64 0", "tick 2", "screen"));
        String out = GameRun.run(gameDir, s.toArray(String[]::new));
        // Piece 0 is everything before the first screen, so screen i is piece i + 1.
        String[] screens = out.split("> screen\n");
        // Kit Menu is hidden by its title, Item Shop is allowed, Vault is ignored, Hall 1/2 is
        // hidden by its layout and stays hidden after the change, and Kit Menu is shown once the
        // guard is off.
        boolean[] shown = {false, true, false, false, false, true};
        for (int i = 0; i < shown.length; i++) assertEquals(shown[i], screens[i + 1].contains("SortButtonWidget"), screens[i + 1]);
    }

    /** K6: another mod's storage is recognised: a listed block opening a generic menu and a listed menu
     *  type get the container buttons and sort; the menus they open are learned for their blocks and saved,
     *  and a nearby transfer uses them. */
    @Test
    void k6ModdedStorageIsRecognised() throws Exception {
        // cabinets:cabinet is a listed block and cabinets:crate is a listed menu type; the path is
        // kept so the saved map can be read back after the run.
        Path file = config("\"storageBlockList\": [\"cabinets:cabinet\"], \"storageMenus\": [\"cabinets:crate\"]");
        // The cabinet is opened and sorted, and then the crate is opened. Next, 10 dirt is put in
        // player slot 9 and quick_stack is clicked from the inventory screen; the crate, already
        // holding dirt, is in reach.
        String out = GameRun.run(gameDir, "join mp mc.example.net", "place 2 64 0 cabinets:cabinet", "place -2 64 0 cabinets:crate",
                "put 2 64 0 3 iron_ingot 5", "put -2 64 0 4 dirt 3", "use 2 64 0", "tick 2", "screen",
                "click sorted:widget/sort_container", "tick 3", "menu", "key escape", "use -2 64 0", "tick 3", "screen", "key escape",
                "inv 9 dirt 10", "key e", "tick 2", "click sorted:widget/quick_stack", "tick 30", "inventory");
        // This is the total across the cabinet, crate and inventory screens, so any change to the
        // button set changes it.
        assertEquals(14, count(out, "[widget]   SortButtonWidget"), out);
        // The cabinet's 5 iron moved from slot 3 to slot 0, which shows the sort ran inside the
        // generic menu the block opened.
        assertTrue(out.contains("[menu class_1707]\n  0: 5 minecraft:iron_ingot\n"), out);
        // The printed inventory is empty just before leaving, so the 10 dirt went into the one
        // container.
        assertTrue(out.contains("Stacked into 1 container.\n> inventory\n[inventory]\n[console] left"), out);
        String saved = Files.readString(file).replaceAll("\\s", "");
        // The crate is recorded with its own menu type and 18 slots, while the cabinet is recorded
        // as opening minecraft:generic_9x3 with 27 slots.
        assertTrue(saved.contains("\"cabinets:crate\":{\"menu\":\"cabinets:crate\",\"slots\":18}"), saved);
        assertTrue(saved.contains("\"cabinets:cabinet\":{\"menu\":\"minecraft:generic_9x3\",\"slots\":27}"), saved);
    }

    /** B1: the guard's status: single player has none; on a server it is reported for the host. */
    @Test
    void b1MenuGuardStatus() throws Exception {
        // off.example.net starts with the guard off; mc.example.net has no entry, so it reports
        // the default, which is on.
        config("\"menuGuardByServer\": {\"off.example.net\": false}");
        String out = GameRun.run(gameDir, "join sp", "chat /sorted menuguard", "join mp mc.example.net:25565",
                "chat /sorted menuguard status", "join mp off.example.net", "chat /sorted menuguard");
        // In single player the command explains that there is nothing to guard instead of
        // reporting a status.
        assertTrue(out.contains("[CHAT] [Sorted] Single-player: there are no server menus to guard."), out);
        // "status" gives the same report as the bare command, and the port is dropped from the
        // host it names.
        assertTrue(out.contains("[CHAT] [Sorted] Menu guard is on for mc.example.net.  /sorted menuguard on|off"), out);
        assertTrue(out.contains("[CHAT] [Sorted] Menu guard is off for off.example.net."), out);
    }

    /** B2: on|off sets the guard for this server and saves it; without a server it says so. */
    @Test
    void b2MenuGuardOnOffPerServer() throws Exception {
        // The "off" in single player must not be saved, and the next host is joined in mixed case
        // to test the key.
        String out = GameRun.run(gameDir, "join sp", "chat /sorted menuguard off", "join mp Mc.Example.net",
                "chat /sorted menuguard off", "chat /sorted menuguard", "join mp other.example.net", "chat /sorted menuguard on");
        assertTrue(out.contains("[CHAT] [Sorted] Not on a server: the menu guard is set per server."), out);
        // The change is reported at once, and the bare command that follows reads the same value
        // back.
        assertTrue(out.contains("[CHAT] [Sorted] Menu guard disabled for mc.example.net.\n> chat /sorted menuguard\n"
                + "[CHAT] [Sorted] Menu guard is off for mc.example.net."), out);
        String saved = Files.readString(gameDir.resolve("config/sorted.json")).replaceAll("\\s", "");
        // Either key order is accepted because the saved map's order is not fixed; the
        // single-player "off" adds no key, and the mixed-case host is saved in lowercase.
        assertTrue(saved.contains("\"menuGuardByServer\":{\"other.example.net\":true,\"mc.example.net\":false}")
                || saved.contains("\"menuGuardByServer\":{\"mc.example.net\":false,\"other.example.net\":true}"), saved);
    }

    /** B7: on a server the scene needs creative mode; then its 16 chests are placed by creative packets,
     *  two high on the ring around the player (on the ground laid here), and the inventory is loaded. */
    @Test
    void b7BuildOnAServer() throws Exception {
        // The scene is built around the player, and stone at y 63 under each ring position gives
        // the chests ground to stand on.
        List<String> s = new ArrayList<>(List.of("join mp mc.example.net"));
        // Eight positions, each two blocks out on one axis and one on the other; two chests
        // stacked on each makes 16.
        int[][] ring = {{-1, -2}, {1, -2}, {2, -1}, {2, 1}, {1, 2}, {-1, 2}, {-2, 1}, {-2, -1}};
        for (int[] c : ring) s.add("place " + c[0] + " 63 " + c[1] + " stone");
        // The first build is refused because creative mode is off. The second runs after "creative
        // on", and 40 ticks let its packets go out.
        s.addAll(List.of("chat /sortedtest build", "creative on", "chat /sortedtest build", "tick 40", "inventory"));
        // Every ring position is probed at y 64 and 65, so each of the 16 chests is printed once.
        for (int[] c : ring) s.addAll(List.of("block " + c[0] + " 64 " + c[1], "block " + c[0] + " 65 " + c[1]));
        // Opening the upper chest at 1 65 2 prints its screen, showing the chests carry the titles
        // the scene gives them.
        s.addAll(List.of("use 1 65 2", "tick", "screen"));
        String out = GameRun.run(gameDir, s.toArray(String[]::new));
        assertTrue(out.contains("> chat /sortedtest build\n[CHAT] Creative mode required to build the scene on a server."), out);
        assertTrue(out.contains("[CHAT] [Sorted] Building test scene via creative packets…"), out);
        assertTrue(out.contains("[CHAT] [Sorted] Test scene built: 16 chests"), out);
        // Slots 9 to 16 must hold exactly this load, and the next command echo follows directly,
        // so no other slot is filled.
        assertTrue(out.contains("[inventory]\n  9: 64 minecraft:iron_ingot\n  10: 40 minecraft:iron_ingot\n  11: 64 minecraft:redstone\n"
                + "  12: 40 minecraft:redstone\n  13: 64 minecraft:gold_ingot\n  14: 40 minecraft:gold_ingot\n  15: 5 minecraft:diamond\n"
                + "  16: 12 minecraft:spruce_stairs\n> "), out);
        // One chest line per probe above, 16 in all.
        assertEquals(16, count(out, "[block] minecraft:chest"), out);
        assertTrue(out.contains("[screen] class_465 \"PARTIAL (half stacks)\""), out);
    }
}
