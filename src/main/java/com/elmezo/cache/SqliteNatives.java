package com.elmezo.cache;

import com.elmezo.SortedMod;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

/**
 * Gets the SQLite JDBC driver's native library onto Android.
 *
 * <p>On Android, the driver's Android build is unpacked from its jar into a temp
 * directory and the driver is pointed at it through system properties.
 *
 * <p>Everywhere else this does nothing.
 */
final class SqliteNatives {

    /** File name of the driver's native library. */
    private static final String LIB = "libsqlitejdbc.so";

    private static boolean prepared;

    private SqliteNatives() {}

    /**
     * Point the driver at its native library. Does nothing off Android; safe to call
     * more than once.
     */
    static synchronized void prepare() {
        if (prepared) return;
        // Set before any check, so a skipped or failed attempt is not retried during this run.
        prepared = true;

        // A library path set by the user is left alone.
        if (System.getProperty("org.sqlite.lib.path") != null) return;
        // Any one sign is enough: a non-empty ANDROID_ROOT, "android" in os.version, or
        // /system/build.prop existing.
        String resource;
        if (!isAndroid(System.getenv("ANDROID_ROOT"), System.getProperty("os.version"),
                Files.exists(Path.of("/system/build.prop")))) return;
        if ((resource = androidResource(System.getProperty("os.arch"))) == null) return;

        try (InputStream in = SqliteNatives.class.getResourceAsStream(resource)) {
            // If the jar has no such resource, the driver's own lookup is left in place.
            if (in == null) return;
            Path dir = Files.createDirectories(Path.of(
                    System.getProperty("org.sqlite.tmpdir", System.getProperty("java.io.tmpdir")),
                    "sorted-sqlite"));
            // The library is written to a temp file and then renamed atomically, so a partly
            // written library never appears under the final name.
            Path part = Files.createTempFile(dir, LIB, ".part");
            Files.copy(in, part, StandardCopyOption.REPLACE_EXISTING);
            Files.move(part, dir.resolve(LIB),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);

            // These properties are set only after the file is in place. On any failure the driver
            // keeps its default lookup.
            System.setProperty("org.sqlite.lib.path", dir.toString());
            System.setProperty("org.sqlite.lib.name", LIB);
        } catch (Exception e) {
            SortedMod.LOGGER.warn(
                    "Sorted: couldn't unpack SQLite's Android library: {}", e.toString());
        }
    }

    /** An Android device — by the environment it sets, or failing that, what it is made of. */
    static boolean isAndroid(String androidRoot, String osVersion, boolean hasBuildProp) {
        return (androidRoot != null && !androidRoot.isEmpty())
                || (osVersion != null && osVersion.toLowerCase(Locale.ROOT).contains("android"))
                || hasBuildProp;
    }

    /**
     * The driver's Android build for the running architecture; only 64-bit ARM is
     * handled, anything else returns null.
     */
    static String androidResource(String osArch) {
        // The check is case-insensitive, so "AArch64" and "ARM64" also match.
        if (osArch == null) return null;
        String arch = osArch.toLowerCase(Locale.ROOT);
        if (!arch.equals("aarch64") && !arch.equals("arm64")) return null;
        return "/org/sqlite/native/Linux-Android/aarch64/" + LIB;
    }
}
