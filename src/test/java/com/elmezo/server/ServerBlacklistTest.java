/*
 * Calls ServerBlacklist's static helpers directly, with no game run. isBlocked takes a host that
 * may carry a port, whether the built-in list is checked, whether plain custom entries also cover
 * subdomains, and the custom list. normalizeHost gives the key that learned throttles and the menu
 * guard use. Each assertion is one separate case.
 */
package com.elmezo.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ServerBlacklistTest {
    /** Custom entries: case and port are ignored; subdomains only with the switch on, never a host that
     *  merely ends in the same letters; a "*." entry always covers subdomains; blank entries never match. */
    @Test
    void customEntriesMatchHostsAndSubdomains() {
        // The entries have surrounding spaces and mixed case; there is also a wildcard and a blank
        // entry.
        List<String> custom = List.of("  Example.ORG ", "*.wild.test", " ");
        assertTrue(ServerBlacklist.isBlocked("EXAMPLE.org:25565", false, false, custom));
        // A subdomain matches a plain entry only when the third argument is true, as the next line
        // shows.
        assertTrue(ServerBlacklist.isBlocked("eu.example.org", false, true, custom));
        assertFalse(ServerBlacklist.isBlocked("eu.example.org", false, false, custom));
        // "badexample.org" ends in the same letters but not at a dot, so it is not a subdomain.
        assertFalse(ServerBlacklist.isBlocked("badexample.org", false, true, custom));
        // A "*." entry also covers the bare domain, not only its subdomains.
        assertTrue(ServerBlacklist.isBlocked("wild.test", false, false, custom));
        assertTrue(ServerBlacklist.isBlocked("a.b.wild.test:1", false, false, custom));
        assertFalse(ServerBlacklist.isBlocked("mc.example.net", false, true, custom));
        // An empty host against an empty entry is still no match.
        assertFalse(ServerBlacklist.isBlocked("", false, true, List.of("")));
        // A null host and a null list both give false rather than failing.
        assertFalse(ServerBlacklist.isBlocked(null, true, true, custom));
        assertFalse(ServerBlacklist.isBlocked("example.org", false, true, null));
    }

    /** The built-in list is checked only when on; an ordinary host is not on it. */
    @Test
    void builtInListLeavesAnOrdinaryHostAlone() {
        assertFalse(ServerBlacklist.isBlocked("mc.example.net", true, true, List.of()));
        // The custom list is still checked when the built-in list is on.
        assertTrue(ServerBlacklist.isBlocked("mc.example.net", true, true, List.of("mc.example.net")));
    }

    /** The learned-throttle and menu-guard key: lowercased, trimmed, port (and IPv6 brackets) stripped. */
    @Test
    void normalizeHostStripsPortsAndCase() {
        assertEquals("mc.example.net", ServerBlacklist.normalizeHost(" Mc.Example.NET:25565"));
        // The brackets around an IPv6 literal go together with the port.
        assertEquals("::1", ServerBlacklist.normalizeHost("[::1]:25565"));
        assertEquals("host", ServerBlacklist.normalizeHost("host"));
        // A host that is empty once trimmed and stripped of its port gives null.
        assertNull(ServerBlacklist.normalizeHost(" :25565"));
        assertNull(ServerBlacklist.normalizeHost(null));
    }
}
