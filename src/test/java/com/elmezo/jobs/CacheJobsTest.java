/*
 * Runs scripted sessions, then reads the world's SQLite cache file directly over JDBC to check
 * what the mod stored: the containers and items tables, the player snapshot tables and
 * user_version. Most tests use run, which prefixes the CHEST script so that a chest holding 5
 * diamonds has been opened and closed first; the others pass a full script to GameRun.run. Each
 * check opens a fresh connection through rows, so it sees only what reached the file.
 */
package com.elmezo.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The container cache jobs, driven through the stand-in client; what is stored is read from the world's SQLite file. */
class CacheJobsTest {
    @TempDir Path gameDir;

    /** A chest with 5 diamonds, opened by hand and closed again. */
    private static final String[] CHEST = {"join sp", "place 1 64 2 chest north", "put 1 64 2 0 minecraft:diamond 5",
        "use 1 64 2", "tick 3", "key escape"};

    private String run(String... tail) throws Exception {
        // Appends tail after CHEST, so every run test starts with that chest opened once and its
        // screen closed.
        return GameRun.run(gameDir, Stream.concat(Stream.of(CHEST), Stream.of(tail)).toArray(String[]::new));
    }

    /**
     * Path of the single-player world's cache file inside the game directory.
     */
    private Path db() { return gameDir.resolve("cache/sorted/sp_New_World.db"); }

    private List<String> rows(String sql) throws Exception {
        List<String> out = new ArrayList<>();
        // Opens and closes a new connection for each query, so each call reads the file as the
        // game left it.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db()); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                // JDBC numbers columns from 1; values are joined with |, and a NULL column comes
                // out as the text null, since getString returns null and StringBuilder appends it
                // as "null".
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.append(i > 1 ? "|" : "").append(rs.getString(i));
                out.add(row.toString());
            }
        }
        return out;
    }

    /** I1: joining opens the world's cache file; joining again loads what the earlier visit stored, and the search lists it. */
    @Test
    void i1OpenOnJoin() throws Exception {
        String out = run("leave", "join sp", "press key.sorted.search", "tick", "screen");
        assertTrue(Files.exists(db()), out);
        // Cuts the output at the last join line, so the checks only see the second visit; if that
        // line is missing, lastIndexOf gives -1 and substring throws.
        String rejoined = out.substring(out.lastIndexOf("joined single-player world"));
        assertTrue(rejoined.contains("[screen] ContainerSearchScreen") && rejoined.contains("item \"minecraft:diamond\""), out);
        assertEquals(List.of("5"), rows("PRAGMA user_version"));
    }

    /** I2: leaving saves the cache and closes the file (no write-ahead log left), before the game stops. */
    @Test
    void i2SaveAndCloseOnLeave() throws Exception {
        String out = run("leave", "crash");
        assertTrue(out.contains("[console] crashed"), out);
        // The -wal name is the file SQLite keeps next to a database in write-ahead mode.
        assertFalse(Files.exists(Path.of(db() + "-wal")), out);
        assertEquals(List.of("minecraft:overworld|1|64|2|CHEST"), rows("SELECT dim,x,y,z,type FROM containers"));
        assertEquals(List.of("minecraft:diamond|5|Diamond"), rows("SELECT item_id,item_count,display_name FROM items"));
    }

    /** I3: the cache is saved every 20 ticks while playing, so it survives a crash that never leaves the world. */
    @Test
    void i3PeriodicSave() throws Exception {
        // There is no leave step, so the diamond row can only come from the save made while
        // ticking.
        String out = run("tick 20", "wait 300", "crash");
        assertTrue(out.contains("[console] crashed"), out);
        assertEquals(List.of("minecraft:diamond|5"), rows("SELECT item_id,item_count FROM items"));
    }

    /** I4: a container the player opens by hand is recorded with its contents; one never opened is not. */
    @Test
    void i4RecordManualOpen() throws Exception {
        GameRun.run(gameDir, "join sp", "place 1 64 2 chest north", "place 3 64 2 chest north",
            "put 1 64 2 4 minecraft:diamond 5", "put 1 64 2 7 minecraft:diamond 2", "put 1 64 2 8 minecraft:stone 9",
            "put 3 64 2 0 minecraft:dirt 1", "use 1 64 2", "tick 3", "key escape", "leave");
        assertEquals(List.of("1|64|2|CHEST"), rows("SELECT x,y,z,type FROM containers"));
        // The query has no ORDER BY, so this relies on the rows coming back in slot order 4, 7, 8;
        // the two diamond stacks stay separate rows, unlike in the player snapshot.
        assertEquals(List.of("minecraft:diamond|5", "minecraft:diamond|2", "minecraft:stone|9"), rows("SELECT item_id,item_count FROM items"));
    }

    /** I5: the player's inventory is snapshot every 20 ticks, stacks of one item summed, and saved with the cache. */
    @Test
    void i5PlayerInventorySnapshot() throws Exception {
        GameRun.run(gameDir, "join sp", "inv 0 minecraft:iron_ingot 7", "inv 12 minecraft:iron_ingot 5", "inv 40 minecraft:diamond 1",
            "tick 20", "leave");
        assertEquals(List.of("1"), rows("SELECT count(*) FROM player_snapshot"));
        // Iron 7 in slot 0 and 5 in slot 12 make one row of 12; shulker_slot is NULL here and
        // shows as null.
        assertEquals(List.of("null|minecraft:iron_ingot|12", "null|minecraft:diamond|1"),
            rows("SELECT shulker_slot,item_id,item_count FROM player_items"));
    }

    /** I11: each screen is put down to the block that opened it (a chest by its lid, a barrel by its open state), also after
     *  another player opened the chest; the ender chest's screen belongs to no block container. */
    @Test
    void i11ClickToScreenAttribution() throws Exception {
        GameRun.run(gameDir, "join sp", "place 1 64 2 chest north", "place 2 64 2 barrel", "place -1 64 2 ender_chest",
            "put 1 64 2 0 minecraft:diamond 5", "put 2 64 2 0 minecraft:stone 9", "inv 9 minecraft:dirt 3",
            "use 2 64 2", "tick 3", "key escape", "other-open 1 64 2", "use 1 64 2", "tick 3", "key escape",
            "use -1 64 2", "tick 3", "key escape", "leave");
        // ORDER BY x fixes the order; the ender chest at x = -1 and the dirt in the player's
        // inventory give no rows.
        assertEquals(List.of("1|64|2|minecraft:diamond|5", "2|64|2|minecraft:stone|9"),
            rows("SELECT x,y,z,item_id,item_count FROM items ORDER BY x"));
    }

    /** I12: the mode a container was sorted with (Shift = columns) is stored with it and, after a rejoin, the re-sort that
     *  follows a Quick Empty uses it: the three kinds go into the first column, not the first row. */
    @Test
    void i12SortModePerContainer() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "place 1 64 2 chest north", "put 1 64 2 0 minecraft:diamond 5",
            "put 1 64 2 5 minecraft:stone 20", "use 1 64 2", "tick 3", "hold shift", "click sorted:widget/sort_container",
            "release shift", "tick 5", "key escape", "leave",
            "join sp", "inv 9 minecraft:dirt 3", "inv 10 minecraft:stone 5", "use 1 64 2", "tick 3",
            "click sorted:widget/quick_empty", "tick 10", "menu", "key escape", "leave");
        // The last menu header is the one printed after Quick Empty in the second session.
        String menu = out.substring(out.lastIndexOf("[menu class_1707]"));
        // Stone 20 + 5 = 25 merges at 9, and dirt, stone and diamond run down column 0 (slots 0,
        // 9, 18).
        assertTrue(menu.contains("  0: 3 minecraft:dirt\n  9: 25 minecraft:stone\n  18: 5 minecraft:diamond"), out);
        // The single containers row keeps the sort_mode written by the Shift sort, 1, across the
        // rejoin.
        assertEquals(List.of("1"), rows("SELECT sort_mode FROM containers"));
    }
}
