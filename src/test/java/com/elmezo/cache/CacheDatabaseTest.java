/*
 * Tests the SQLite cache file through CacheDatabase: a full save and reload, removal on a later
 * save, migration of older schemas, and recovery from broken files. Old-format files are written
 * straight over JDBC with a chosen user_version, and then opened through CacheDatabase so that its
 * open step upgrades, patches or rebuilds them. Each open/load pair runs in a try-with-resources
 * block, so every reload really reads back from disk.
 */
package com.elmezo.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheDatabaseTest {
    /**
     * A fresh directory for each test, so the w.db file never carries over between tests.
     */
    @TempDir Path dir;

    private Path file() { return dir.resolve("w.db"); }

    /** Writes an old-schema file: its tables, a few rows and its user_version. */
    private void oldFile(int version, String... sql) throws SQLException {
        // Uses a plain JDBC connection, so nothing from CacheDatabase's own schema setup runs
        // before the test reads the file back.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file()); Statement st = c.createStatement()) {
            for (String s : sql) st.execute(s);
            st.execute("PRAGMA user_version=" + version);
        }
    }

    /**
     * The earliest layout. The version-3 case adds columns by string-replacing into this text
     * instead of repeating the whole table.
     */
    private static final String OLD_CONTAINERS = "CREATE TABLE containers (dim TEXT NOT NULL, x INTEGER NOT NULL, y INTEGER NOT NULL,"
        + " z INTEGER NOT NULL, type TEXT NOT NULL, seen INTEGER NOT NULL, PRIMARY KEY (dim, x, y, z))";
    private static final String OLD_ITEMS = "CREATE TABLE items (dim TEXT NOT NULL, x INTEGER NOT NULL, y INTEGER NOT NULL,"
        + " z INTEGER NOT NULL, item_id TEXT NOT NULL, item_count INTEGER NOT NULL)";

    /**
     * Opens, loads and closes the database, so each call runs the whole open path, migration
     * included, on the file as it is now.
     */
    private Map<String, ContainerSnapshot> openAndLoad() throws SQLException {
        try (CacheDatabase db = new CacheDatabase(file())) {
            assertTrue(db.open());
            return db.loadContainers();
        }
    }

    /**
     * The items go into an ArrayList, so a loaded list and a built one compare by their elements.
     */
    private static ContainerSnapshot snap(int x, String type, long seen, ItemEntry... items) {
        return new ContainerSnapshot("minecraft:overworld", new class_2338(x, 64, -3), ContainerType.valueOf(type), seen,
            new ArrayList<>(List.of(items)));
    }

    @Test
    void saveLoadRoundTripAndRemoval() throws Exception {
        // Covers each ItemEntry form: a display name alone, shulker content with no name, and a
        // name together with the five-argument form's last field.
        ContainerSnapshot a = snap(1, "SHULKER_BOX", 1000, new ItemEntry("minecraft:diamond", 5, "[Diamond]"),
            new ItemEntry("minecraft:shulker_box", 1, null, "minecraft:stone*3", null),
            new ItemEntry("minecraft:player_head", 2, "Head", null, "steve"));
        // These fields are set after the constructor, so the test also checks that each one is
        // saved and loaded.
        a.name = "Loot";
        a.lastSortMode = 2;
        a.lastSeenPlay = 777;
        ContainerSnapshot b = snap(-20, "BARREL", 2000, new ItemEntry("minecraft:dirt", 9));
        PlayerInventorySnapshot inv = new PlayerInventorySnapshot(List.of(new ItemEntry("minecraft:iron_ingot", 12, "Iron")),
            Map.of(4, List.of(new ItemEntry("minecraft:apple", 3, null, null, "p"))), 3000);
        try (CacheDatabase db = new CacheDatabase(file())) {
            assertTrue(db.open());
            // A fresh file has no stored inventory, and its play time reads as 0.
            assertNull(db.loadPlayerInventory());
            assertEquals(0, db.loadPlayTimeMs());
            // The play time 4242 is saved along with the rows and read back below through
            // loadPlayTimeMs.
            db.saveAll(List.of(a, b), inv, 4242);
        }
        try (CacheDatabase db = new CacheDatabase(file())) {
            assertTrue(db.open());
            Map<String, ContainerSnapshot> m = db.loadContainers();
            // The keys come back in the order the containers were saved, a before b.
            assertEquals(List.of(a.key(), b.key()), List.copyOf(m.keySet()));
            ContainerSnapshot la = m.get(a.key());
            assertEquals(List.of(ContainerType.SHULKER_BOX, 1000L, 777L, 2, "Loot"),
                List.of(la.type, la.lastSeen, la.lastSeenPlay, la.lastSortMode, la.name));
            assertEquals(a.items, la.items);
            // The stored name "[Diamond]" comes back from displayName as "Diamond".
            assertEquals("Diamond", la.items.get(0).displayName());
            assertEquals(b.items, m.get(b.key()).items);
            // A container saved with no sort mode and no name loads with -1 and null.
            assertEquals(-1, m.get(b.key()).lastSortMode);
            assertNull(m.get(b.key()).name);
            PlayerInventorySnapshot li = db.loadPlayerInventory();
            assertEquals(inv.items, li.items);
            assertEquals(inv.shulkers, li.shulkers);
            assertEquals(3000, li.lastSeen);
            assertEquals(4242, db.loadPlayTimeMs());

            // A save without b removes b and its items; a null inventory keeps the stored one.
            db.saveAll(List.of(a), null, 5000);
            assertEquals(List.of(a.key()), List.copyOf(db.loadContainers().keySet()));
            assertEquals(inv.items, db.loadPlayerInventory().items);
        }
        // Reads the raw items table, so the test proves b's item rows are deleted and not just
        // hidden by the missing container row.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file());
             var rs = c.createStatement().executeQuery("SELECT count(*) FROM items WHERE x=-20")) {
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
    }

    @Test
    void oldSchemasAreMigratedPatchedOrDropped() throws Exception {
        // v3 lacks the profile columns and seen_play: migrated in place, rows kept.
        oldFile(3, OLD_CONTAINERS.replace(", PRIMARY", ", sort_mode INTEGER NOT NULL DEFAULT -1, name TEXT, PRIMARY"),
            OLD_ITEMS.replace(")", ", display_name TEXT, shulker_content TEXT)"),
            "CREATE TABLE player_items (shulker_slot INTEGER, item_id TEXT NOT NULL, item_count INTEGER NOT NULL, display_name TEXT)",
            "INSERT INTO containers VALUES ('minecraft:overworld', 1, 64, -3, 'CHEST', 50, 1, 'Box')",
            "INSERT INTO items VALUES ('minecraft:overworld', 1, 64, -3, 'minecraft:stone', 7, 'Stone', NULL)");
        ContainerSnapshot s = openAndLoad().get("minecraft:overworld:1,64,-3");
        // The missing seen_play column loads as -1, which marks the play time as unknown, while
        // the other columns keep their stored values.
        assertEquals(List.of(50L, -1L, 1, "Box"), List.of(s.lastSeen, s.lastSeenPlay, s.lastSortMode, s.name));
        assertEquals(List.of(new ItemEntry("minecraft:stone", 7, "Stone")), s.items);
        Files.delete(file());

        // A file from before versioning is patched: chests lose their seen time, other types keep it.
        oldFile(0, OLD_CONTAINERS, OLD_ITEMS,
            "INSERT INTO containers VALUES ('minecraft:overworld', 1, 64, -3, 'CHEST', 50)",
            "INSERT INTO containers VALUES ('minecraft:overworld', 2, 64, -3, 'BARREL', 60)",
            "INSERT INTO containers VALUES ('minecraft:overworld', 3, 64, -3, 'GONE', 70)",
            "INSERT INTO items VALUES ('minecraft:overworld', 2, 64, -3, 'minecraft:dirt', 4)");
        Map<String, ContainerSnapshot> m = openAndLoad();
        assertEquals(0, m.get("minecraft:overworld:1,64,-3").lastSeen);
        assertEquals(60, m.get("minecraft:overworld:2,64,-3").lastSeen);
        assertEquals(List.of(new ItemEntry("minecraft:dirt", 4)), m.get("minecraft:overworld:2,64,-3").items);
        // The unknown stored type 'GONE' loads as OTHER instead of failing the load.
        assertEquals(ContainerType.OTHER, m.get("minecraft:overworld:3,64,-3").type);
        Files.delete(file());

        // A version with no migration step (2), and one newer than this build (9): dropped and rebuilt empty.
        for (int v : new int[] {2, 9}) {
            oldFile(v, OLD_CONTAINERS, "INSERT INTO containers VALUES ('minecraft:overworld', 1, 64, -3, 'CHEST', 50)");
            assertTrue(openAndLoad().isEmpty(), "v" + v);
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file());
                 var rs = c.createStatement().executeQuery("PRAGMA user_version")) {
                rs.next();
                // A rebuilt file is stamped with version 5, the schema this build writes.
                assertEquals(5, rs.getInt(1));
            }
            Files.delete(file());
        }
    }

    @Test
    void corruptFileIsResetButABrokenDriverLeavesTheCacheOff() throws Exception {
        // The repeated text makes a file of well over a kilobyte that is not a database; opening
        // it resets the file to an empty cache.
        Files.write(file(), "this is not a database, only some text that is long enough to be looked at".repeat(20).getBytes());
        assertTrue(openAndLoad().isEmpty());

        // The second argument opens the connection from the URL. When it always throws, open
        // reports false, the cache stays closed, and the file on disk is not deleted.
        CacheDatabase broken = new CacheDatabase(file(), url -> { throw new SQLException("no driver"); });
        assertFalse(broken.open());
        assertFalse(broken.isOpen());
        assertTrue(Files.exists(file()));
    }
}
