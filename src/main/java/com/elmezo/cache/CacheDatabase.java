package com.elmezo.cache;

import com.elmezo.SortedMod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;

public final class CacheDatabase implements AutoCloseable {

    private static final int    CACHE_VERSION       = 5;
    /**
     * The column order in these SELECT lists must match the index-based getters in the loaders. At
     * the end of tryOpen they also serve as column checks.
     */
    private static final String SELECT_CONTAINERS   = "SELECT dim,x,y,z,type,seen,sort_mode,name,seen_play FROM containers";
    private static final String SELECT_ITEMS        = "SELECT dim,x,y,z,item_id,item_count,display_name,shulker_content,profile FROM items";
    private static final String SELECT_PLAYER_SNAPSHOT = "SELECT seen FROM player_snapshot";
    private static final String SELECT_PLAYER_ITEMS = "SELECT shulker_slot,item_id,item_count,display_name,profile FROM player_items";
    private static final String SELECT_META         = "SELECT v FROM meta WHERE k=?";
    /**
     * Key of the meta row that stores play time, used by both loadPlayTimeMs and writePlayTimeMs.
     */
    private static final String META_PLAY_TIME_MS   = "play_time_ms";

    /**
     * Split on ';' and run statement by statement, so no statement may contain a semicolon of its
     * own. CREATE ... IF NOT EXISTS makes rerunning it on an existing file harmless, but it never
     * adds columns to tables that already exist. foreign_keys=ON lets deleting a containers row
     * cascade to its items.
     */
    private static final String SCHEMA = """
            PRAGMA journal_mode=WAL;
            PRAGMA synchronous=NORMAL;
            PRAGMA foreign_keys=ON;
            CREATE TABLE IF NOT EXISTS containers (
                dim       TEXT    NOT NULL,
                x         INTEGER NOT NULL,
                y         INTEGER NOT NULL,
                z         INTEGER NOT NULL,
                type      TEXT    NOT NULL,
                seen      INTEGER NOT NULL,
                sort_mode INTEGER NOT NULL DEFAULT -1,
                name      TEXT,
                seen_play INTEGER NOT NULL DEFAULT -1,
                PRIMARY KEY (dim, x, y, z)
            );
            CREATE TABLE IF NOT EXISTS items (
                dim          TEXT    NOT NULL,
                x            INTEGER NOT NULL,
                y            INTEGER NOT NULL,
                z            INTEGER NOT NULL,
                item_id      TEXT    NOT NULL,
                item_count   INTEGER NOT NULL,
                display_name TEXT,
                shulker_content TEXT,
                profile      TEXT,
                FOREIGN KEY (dim, x, y, z) REFERENCES containers(dim, x, y, z) ON DELETE CASCADE
            );
            CREATE INDEX IF NOT EXISTS idx_item_search ON items(item_id);
            CREATE INDEX IF NOT EXISTS idx_chunk       ON containers(dim, x, z);
            CREATE TABLE IF NOT EXISTS player_snapshot (
                seen INTEGER NOT NULL
            );
            CREATE TABLE IF NOT EXISTS meta (
                k TEXT PRIMARY KEY,
                v INTEGER NOT NULL
            );
            CREATE TABLE IF NOT EXISTS player_items (
                shulker_slot INTEGER,
                item_id      TEXT    NOT NULL,
                item_count   INTEGER NOT NULL,
                display_name TEXT,
                profile      TEXT
            );
            """;

    /**
     * Runs SqliteNatives.prepare() before every connection. Whatever that or the driver throws,
     * including a LinkageError, is caught by open() or sqliteWorks().
     */
    private static final Connector DRIVER = url -> {
        SqliteNatives.prepare();
        return DriverManager.getConnection(url);
    };

    private final Path      dbPath;
    private final Connector connector;
    /**
     * Null until open() succeeds and after close(); isOpen() reports exactly this.
     */
    private Connection      conn;

    /**
     * Only stores the path; nothing touches the disk until open().
     */
    public CacheDatabase(Path dbPath) {
        this(dbPath, DRIVER);
    }

    /**
     * Takes any Connector, so the way connections are made can be replaced, including the
     * in-memory probe.
     */
    CacheDatabase(Path dbPath, Connector connector) {
        this.dbPath    = dbPath;
        this.connector = connector;
    }

    /**
     * Returns true once a connection is fully set up. After a first failure, a broken driver means
     * giving up and leaving the file untouched. Otherwise the file and its WAL/SHM siblings are
     * deleted and tryOpen runs one more time. A second failure also returns false. LinkageError is
     * caught because a native library that fails to load surfaces as an error, not an exception.
     */
    public boolean open() {
        try {
            tryOpen();
            return true;
        } catch (Exception | LinkageError firstEx) {
            // Releases any connection tryOpen assigned before it threw, so the file is not held
            // open during deletion and conn is null if false is returned.
            close();
            if (!sqliteWorks()) {
                SortedMod.LOGGER.error(
                        "Sorted: SQLite can't run on this system, so the container cache is off "
                        + "and stored items won't be remembered: {}", firstEx.toString());
                return false;
            }
            SortedMod.LOGGER.warn("Sorted: cache was corrupt and has been reset.");
            nuke();
        }
        try {
            tryOpen();
            return true;
        } catch (Exception | LinkageError e) {
            close();
            SortedMod.LOGGER.error("Sorted: failed to open cache after reset", e);
            return false;
        }
    }

    // Distinguishes a broken SQLite driver from a corrupt cache file.
    private boolean sqliteWorks() {
        // An in-memory database touches no file. If it connects, the driver works and the first
        // failure must have come from the cache file or its contents.
        try (Connection probe = connector.connect("jdbc:sqlite::memory:")) {
            return probe != null;
        } catch (Exception | LinkageError e) {
            return false;
        }
    }

    private void tryOpen() throws SQLException {
        try {
            Files.createDirectories(dbPath.getParent());
        } catch (Exception e) {
            throw new SQLException("Cannot create cache dir", e);
        }
        // conn is set before the checks below, so a later throw leaves it set; open() closes it.
        conn = connector.connect("jdbc:sqlite:" + dbPath.toAbsolutePath());

        int version;
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("PRAGMA user_version")) {
            // A brand-new empty file reports 0 here.
            version = rs.next() ? rs.getInt(1) : 0;
        }
        // Must be computed before SCHEMA runs, because afterwards a containers table always
        // exists. Version 0 with a containers table means the file predates user_version stamping.
        boolean legacy = version == 0 && hasTable("containers");
        // Example: version 3 runs migration steps 3 and 4 and keeps the data. Version 2 hits the
        // default branch, and version 6 fails the range check. Both drop every table, and SCHEMA
        // then recreates them empty.
        if (version != 0 && version != CACHE_VERSION) {
            if (migrate(version)) {
                SortedMod.LOGGER.info("Sorted: cache schema v{} migrated to v{}.",
                        version, CACHE_VERSION);
            } else {
                SortedMod.LOGGER.info("Sorted: cache schema v{} != v{}; invalidating cache.",
                        version, CACHE_VERSION);
                try (Statement st = conn.createStatement()) {
                    st.execute("PRAGMA foreign_keys=OFF");
                    for (String t : new String[] {
                            "items", "containers", "player_items", "player_snapshot", "meta" })
                        st.execute("DROP TABLE IF EXISTS " + t);
                }
            }
        }

        try (Statement st = conn.createStatement()) {
            for (String s : SCHEMA.split(";")) {
                String stmt = s.strip();
                if (!stmt.isEmpty()) st.execute(stmt);
            }
        }
        // Runs after SCHEMA so that every table addColumn alters, player_items included, is sure
        // to exist.
        if (legacy) {
            patchLegacySchema();
            SortedMod.LOGGER.info(
                    "Sorted: cache predates schema versioning; patched to v{} in place.", CACHE_VERSION);
        }
        try (Statement st = conn.createStatement()) {
            // Stamped before verification. If verification then throws, open() deletes the whole
            // file anyway.
            st.execute("PRAGMA user_version=" + CACHE_VERSION);
        }

        // Verify every expected column exists; a mismatch throws and triggers a reset.
        try (Statement st = conn.createStatement()) {
            // LIMIT 0 returns no rows, but the query must still compile, so any missing column
            // throws an SQLException here.
            for (String q : new String[] {
                    SELECT_CONTAINERS, SELECT_ITEMS, SELECT_PLAYER_SNAPSHOT,
                    SELECT_PLAYER_ITEMS, SELECT_META_ALL })
                st.execute(q + " LIMIT 0");
        }
    }

    private static final String SELECT_META_ALL = "SELECT k,v FROM meta";

    private boolean hasTable(String name) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT 1 FROM sqlite_master WHERE type='table' AND name=?")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    /**
     * Adds every column newer than the first layout. addColumn skips ones already present, so this
     * runs safely on any pre-versioning file. Every CHEST and DOUBLE_CHEST row then has its seen
     * value set to 0.
     */
    private void patchLegacySchema() throws SQLException {
        addColumn("containers", "sort_mode", "INTEGER NOT NULL DEFAULT -1");
        addColumn("containers", "name", "TEXT");
        addColumn("containers", "seen_play", "INTEGER NOT NULL DEFAULT -1");
        addColumn("items", "display_name", "TEXT");
        addColumn("items", "shulker_content", "TEXT");
        addColumn("items", "profile", "TEXT");
        addColumn("player_items", "display_name", "TEXT");
        addColumn("player_items", "profile", "TEXT");
        try (Statement st = conn.createStatement()) {
            st.execute("UPDATE containers SET seen=0 "
                    + "WHERE type IN ('CHEST','DOUBLE_CHEST')");
        }
    }

    /**
     * Applies one step per version, from `from` up to CACHE_VERSION - 1. Only steps 3 and 4 exist,
     * so only files at v3 or v4 keep their data. A false return, whether from an unknown step or
     * an SQL failure, makes the caller drop all tables.
     */
    private boolean migrate(int from) {
        if (from < 0 || from > CACHE_VERSION) return false;
        try {
            for (int v = from; v < CACHE_VERSION; v++) {
                switch (v) {
                    case 3 -> {
                        addColumn("items", "profile", "TEXT");
                        addColumn("player_items", "profile", "TEXT");
                    }
                    case 4 -> addColumn(
                            "containers", "seen_play", "INTEGER NOT NULL DEFAULT -1");
                    default -> { return false; }
                }
            }
            return true;
        } catch (SQLException e) {
            SortedMod.LOGGER.warn(
                    "Sorted: cache migration from v{} failed; the cache will be reset.", from, e);
            return false;
        }
    }

    private void addColumn(String table, String column, String type) throws SQLException {
        try (Statement st = conn.createStatement()) {
            try (ResultSet rs = st.executeQuery("PRAGMA table_info(" + table + ")")) {
                while (rs.next())
                    if (column.equalsIgnoreCase(rs.getString("name"))) return;
            }
        }
        try (Statement st = conn.createStatement()) {
            st.execute("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
        }
    }

    /**
     * Deletes the database and its SQLite sibling files. For cache.db these are cache.db-wal and
     * cache.db-shm. Errors are ignored, so a file that can't be deleted surfaces only when tryOpen
     * runs again.
     */
    private void nuke() {
        safeDelete(dbPath);
        safeDelete(dbPath.resolveSibling(dbPath.getFileName() + "-wal"));
        safeDelete(dbPath.resolveSibling(dbPath.getFileName() + "-shm"));
        if (conn != null) { try { conn.close(); } catch (Exception ignored) {} conn = null; }
    }

    private static void safeDelete(Path p) {
        try { Files.deleteIfExists(p); } catch (Exception ignored) {}
    }

    /**
     * Can be called any number of times; close errors are swallowed and conn always ends up null.
     */
    @Override
    public void close() {
        if (conn != null) { try { conn.close(); } catch (Exception ignored) {} conn = null; }
    }

    public boolean isOpen() { return conn != null; }

    /**
     * Reads containers first into an insertion-ordered map, then attaches items. An item row is
     * added only if its rebuilt key string equals the key() under which a container was stored;
     * otherwise it is skipped.
     */
    public Map<String, ContainerSnapshot> loadContainers() throws SQLException {
        Map<String, ContainerSnapshot> result = new LinkedHashMap<>();
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery(SELECT_CONTAINERS)) {
            while (rs.next()) {
                String dim     = rs.getString(1);
                int x = rs.getInt(2), y = rs.getInt(3), z = rs.getInt(4);
                ContainerType type;
                // A type name unknown to ContainerType loads as OTHER instead of failing the whole
                // load.
                try { type = ContainerType.valueOf(rs.getString(5)); }
                catch (IllegalArgumentException e) { type = ContainerType.OTHER; }
                long   seen     = rs.getLong(6);
                int    sortMode = rs.getInt(7);
                String name     = rs.getString(8);
                long   seenPlay = rs.getLong(9);
                ContainerSnapshot s = new ContainerSnapshot(
                        dim, new class_2338(x, y, z), type, seen, new ArrayList<>());
                s.lastSortMode = sortMode;
                s.name         = name;
                s.lastSeenPlay = seenPlay;
                result.put(s.key(), s);
            }
        }
        try (PreparedStatement ps = conn.prepareStatement(SELECT_ITEMS);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Example: dim "nether" at 1,2,3 gives "nether:1,2,3".
                String key = rs.getString(1) + ":"
                        + rs.getInt(2) + "," + rs.getInt(3) + "," + rs.getInt(4);
                ContainerSnapshot s = result.get(key);
                if (s != null)
                    s.items.add(new ItemEntry(
                            rs.getString(5), rs.getInt(6), rs.getString(7), rs.getString(8),
                            rs.getString(9)));
            }
        }
        return result;
    }

    /**
     * Returns null when no snapshot row exists. Otherwise item rows are split into plain items and
     * items grouped by shulker slot, in row order. Shulker content is never stored for player
     * items, so it is always null here.
     */
    public PlayerInventorySnapshot loadPlayerInventory() throws SQLException {
        long snapSeen;
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery(SELECT_PLAYER_SNAPSHOT + " LIMIT 1")) {
            if (!rs.next()) return null;
            snapSeen = rs.getLong(1);
        }
        List<ItemEntry> plain = new ArrayList<>();
        Map<Integer, List<ItemEntry>> shulkers = new LinkedHashMap<>();
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery(SELECT_PLAYER_ITEMS)) {
            while (rs.next()) {
                int     slot = rs.getInt(1);
                // A NULL shulker_slot marks a plain inventory item.
                boolean isShulker = !rs.wasNull();
                String  id   = rs.getString(2);
                int     cnt  = rs.getInt(3);
                String  name = rs.getString(4);
                ItemEntry e  = new ItemEntry(id, cnt, name, null, rs.getString(5));
                if (isShulker) shulkers.computeIfAbsent(slot, k -> new ArrayList<>()).add(e);
                else           plain.add(e);
            }
        }
        return new PlayerInventorySnapshot(plain, shulkers, snapSeen);
    }

    /**
     * Returns 0 when no play time has been saved yet.
     */
    public long loadPlayTimeMs() throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(SELECT_META)) {
            ps.setString(1, META_PLAY_TIME_MS);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : 0L;
            }
        }
    }

    /**
     * All three writes commit together or are rolled back together. A null playerInv leaves the
     * stored snapshot as it was.
     */
    public void saveAll(
            Collection<ContainerSnapshot>    containers,
            PlayerInventorySnapshot          playerInv,
            long                             playTimeMs
    ) throws SQLException {
        inTransaction(() -> {
            writeContainers(containers);
            if (playerInv != null) writePlayerInventory(playerInv);
            writePlayTimeMs(playTimeMs);
        });
    }

    /**
     * Runs outside inTransaction, so under auto-commit the upsert commits on its own.
     */
    public void savePlayTimeMs(long playTimeMs) throws SQLException {
        writePlayTimeMs(playTimeMs);
    }

    private interface SqlWork { void run() throws SQLException; }

    /**
     * On SQLException the work is rolled back and the error rethrown. Auto-commit is turned back
     * on afterwards in every case, so later single writes commit immediately.
     */
    private void inTransaction(SqlWork work) throws SQLException {
        conn.setAutoCommit(false);
        try {
            work.run();
            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            throw e;
        } finally {
            conn.setAutoCommit(true);
        }
    }

    private void writePlayTimeMs(long playTimeMs) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO meta(k,v) VALUES(?,?) ON CONFLICT(k) DO UPDATE SET v=excluded.v")) {
            ps.setString(1, META_PLAY_TIME_MS);
            ps.setLong(2, playTimeMs);
            ps.execute();
        }
    }

    public void saveContainers(Collection<ContainerSnapshot> containers) throws SQLException {
        inTransaction(() -> writeContainers(containers));
    }

    /**
     * Replaces the stored set completely, so containers missing from the collection disappear
     * along with their items. Rows are collected into two batches while iterating.
     */
    private void writeContainers(Collection<ContainerSnapshot> containers) throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.execute("DELETE FROM items");
            st.execute("DELETE FROM containers");
        }
        try (PreparedStatement cps = conn.prepareStatement(
                "INSERT INTO containers(dim,x,y,z,type,seen,sort_mode,name,seen_play) VALUES(?,?,?,?,?,?,?,?,?)");
             PreparedStatement ips = conn.prepareStatement(
                "INSERT INTO items(dim,x,y,z,item_id,item_count,display_name,shulker_content,profile) VALUES(?,?,?,?,?,?,?,?,?)")) {
            for (ContainerSnapshot s : containers) {
                cps.setString(1, s.dimension);
                cps.setInt(2, s.x); cps.setInt(3, s.y); cps.setInt(4, s.z);
                cps.setString(5, s.type.name());
                cps.setLong(6, s.lastSeen);
                cps.setInt(7, s.lastSortMode);
                // A null name is stored as SQL NULL, and loadContainers reads it back as null.
                if (s.name != null) cps.setString(8, s.name); else cps.setNull(8, Types.VARCHAR);
                cps.setLong(9, s.lastSeenPlay);
                cps.addBatch();
                for (ItemEntry e : s.items) {
                    ips.setString(1, s.dimension);
                    ips.setInt(2, s.x); ips.setInt(3, s.y); ips.setInt(4, s.z);
                    ips.setString(5, e.id()); ips.setInt(6, e.count());
                    ips.setString(7, e.displayName());
                    if (e.shulkerContent() != null) ips.setString(8, e.shulkerContent());
                    else                            ips.setNull(8, Types.VARCHAR);
                    if (e.profile() != null) ips.setString(9, e.profile());
                    else                            ips.setNull(9, Types.VARCHAR);
                    ips.addBatch();
                }
            }
            // The containers batch must run first. With foreign keys on, each item row needs its
            // parent containers row to exist already.
            cps.executeBatch();
            ips.executeBatch();
        }
    }

    public void savePlayerInventory(PlayerInventorySnapshot snap) throws SQLException {
        inTransaction(() -> writePlayerInventory(snap));
    }

    /**
     * Replaces the snapshot. Plain items get a NULL shulker_slot, and shulker items get their map
     * key. Example: one plain item plus two items in slot 5 store three rows with slots NULL, 5
     * and 5, which loadPlayerInventory splits back apart.
     */
    private void writePlayerInventory(PlayerInventorySnapshot snap) throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.execute("DELETE FROM player_items");
            st.execute("DELETE FROM player_snapshot");
        }
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO player_snapshot(seen) VALUES(?)")) {
            ps.setLong(1, snap.lastSeen); ps.execute();
        }
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO player_items(shulker_slot,item_id,item_count,display_name,profile) VALUES(?,?,?,?,?)")) {
            for (ItemEntry e : snap.items) {
                ps.setNull(1, Types.INTEGER); ps.setString(2, e.id());
                ps.setInt(3, e.count()); ps.setString(4, e.displayName());
                if (e.profile() != null) ps.setString(5, e.profile()); else ps.setNull(5, Types.VARCHAR);
                ps.addBatch();
            }
            for (var se : snap.shulkers.entrySet()) {
                for (ItemEntry e : se.getValue()) {
                    ps.setInt(1, se.getKey()); ps.setString(2, e.id());
                    ps.setInt(3, e.count()); ps.setString(4, e.displayName());
                    if (e.profile() != null) ps.setString(5, e.profile()); else ps.setNull(5, Types.VARCHAR);
                    ps.addBatch();
                }
            }
            ps.executeBatch();
        }
    }

    /**
     * Turns a JDBC URL into a connection; DRIVER is the default, and sqliteWorks() also uses it
     * for the in-memory URL.
     */
    @FunctionalInterface
    interface Connector { Connection connect(String url) throws SQLException; }
}
