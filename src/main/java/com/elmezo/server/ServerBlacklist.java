package com.elmezo.server;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Hostname-based blacklist. Matches hosts only.
 *
 * <p>Matching: host-for-host (case-insensitive). When "block subdomains" is on,
 * it also matches any host ending in {@code ".entry"} (so {@code eu.mineplex.com}
 * matches {@code mineplex.com}). Port suffixes are stripped before matching.
 */
public final class ServerBlacklist {
    private ServerBlacklist() {}

    /** Built-in list of hostnames, used when the built-in list is enabled. */
    private static final Set<String> BUILT_IN = Set.of(
        "mineplex.com", "hypixel.net", "cubecraft.net", "hivemc.com",
        "mccentral.org", "minehut.com", "funcraft.net", "playmc.games",
        "wynncraft.com", "mineville.org", "galaxite.net", "minevibe.net",
        "manacube.com", "suddenrun.com", "oneblockmc.com", "cobblemon.com"
    );

    /**
     * @param rawAddress the server address as the player sees it (may include a port)
     * @param builtInEnabled whether to apply the built-in list
     * @param blockSubdomains whether subdomains of a listed host are also blocked
     * @param custom the player's own entries (hosts or {@code *.host} wildcards)
     */
    public static boolean isBlocked(String rawAddress, boolean builtInEnabled, boolean blockSubdomains, List<String> custom) {
        // Null or blank addresses never match, so a join with no address is never blocked.
        if (rawAddress == null || rawAddress.isBlank()) return false;
        // Locale.ROOT keeps lowercasing independent of the default locale. For example,
        // "Host.NET:25565" becomes "host.net".
        String host = stripPort(rawAddress).toLowerCase(Locale.ROOT);

        if (builtInEnabled && matchesSet(host, BUILT_IN, blockSubdomains)) return true;
        return custom != null && matchesList(host, custom, blockSubdomains);
    }

    private static boolean matchesSet(String host, Set<String> blocked, boolean subdomains) {
        for (String b : blocked) {
            if (hostMatches(host, b, subdomains)) return true;
        }
        return false;
    }

    private static boolean matchesList(String host, List<String> entries, boolean subdomains) {
        for (String raw : entries) {
            // Custom entries are trimmed and lowercased on every call. Blank entries are skipped.
            String e = raw.strip().toLowerCase(Locale.ROOT);
            if (e.isEmpty()) continue;
            if (e.startsWith("*.")) {
                String base = e.substring(2);
                // A "*." entry always covers subdomains, whatever blockSubdomains says. "*.a.com"
                // matches both "a.com" and "x.a.com".
                if (host.equals(base) || host.endsWith("." + base)) return true;
            } else if (hostMatches(host, e, subdomains)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hostMatches(String host, String entry, boolean subdomains) {
        if (host.equals(entry)) return true;
        // The leading dot stops "xa.com" from matching the entry "a.com".
        return subdomains && host.endsWith("." + entry);
    }

    /** Lowercased host with any port stripped — used as the learned-throttle map key. */
    public static String normalizeHost(String rawAddress) {
        if (rawAddress == null) return null;
        String host = stripPort(rawAddress).strip().toLowerCase(Locale.ROOT);
        return host.isEmpty() ? null : host;
    }

    /** Strips a trailing {@code :port}, handling bracketed IPv6 ({@code [::1]:25565}). */
    private static String stripPort(String address) {
        if (address.startsWith("[")) {
            int end = address.indexOf(']');
            // "[::1]:25565" becomes "::1". An address with no closing bracket is returned
            // unchanged.
            return end >= 0 ? address.substring(1, end) : address;
        }
        int colon = address.lastIndexOf(':');
        // "host:25565" becomes "host". A colon at index 0, or no colon at all, leaves the address
        // whole.
        return colon > 0 ? address.substring(0, colon) : address;
    }
}
