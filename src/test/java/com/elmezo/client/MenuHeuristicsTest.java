/*
 * Pins down two parts of MenuHeuristics. The first scores a container title together with a
 * Contents summary of its slots and calls the container a server menu once the score is high
 * enough. The second, matchesAny, tests a title against user patterns. The title alone can decide,
 * as Shop does even with no Contents given. It can also combine with layout evidence, as when Page
 * 2 plus one Contents flag becomes a menu.
 */
package com.elmezo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.client.MenuHeuristics.Contents;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MenuHeuristicsTest {
    private static final Contents PLAIN = new Contents(10, 0, 0, 0, false, false, false);

    @Test
    void titleWordsPageMarkersAndArrowsAddUp() {
        assertTrue(MenuHeuristics.isMenu("Shop", null));
        assertTrue(MenuHeuristics.isMenu("§6§lAuction House", PLAIN));
        assertFalse(MenuHeuristics.isMenu("Chest guide", PLAIN));
        assertFalse(MenuHeuristics.isMenu(null, null));
        // A page marker alone scores 2 and a marker plus an arrow scores 3, while digits around a
        // slash followed by letters, as in a weight, score nothing.
        assertEquals(2, MenuHeuristics.score("Page 2", PLAIN));
        assertEquals(3, MenuHeuristics.score("Loot 1 / 5 »", PLAIN));
        assertEquals(0, MenuHeuristics.score("Ore 12/64kg", PLAIN));
        assertTrue(MenuHeuristics.isMenu("Page 2", new Contents(10, 0, 0, 0, false, true, false)));
    }

    @Test
    void layoutEvidence() {
        assertEquals(3, MenuHeuristics.score("", new Contents(20, 0, 0, 0, true, false, false)));
        assertTrue(MenuHeuristics.isMenu("→", new Contents(20, 0, 0, 0, true, false, false)));
        // The decorative share: at least max(2, 30 % of the filled slots) markers, one of them a decorated item.
        assertEquals(3, MenuHeuristics.score("", new Contents(4, 1, 1, 0, false, false, false)));
        assertEquals(0, MenuHeuristics.score("", new Contents(3, 2, 1, 0, false, false, false)));
        assertEquals(0, MenuHeuristics.score("", new Contents(8, 0, 8, 0, false, false, false)));
        // With 7 filled slots the bar is max(2, 0.3 × 7) = 2.1, so these two markers fall short
        // while the three in the next case pass.
        assertEquals(0, MenuHeuristics.score("", new Contents(7, 1, 1, 0, false, false, false)));
        assertEquals(3, MenuHeuristics.score("", new Contents(7, 1, 2, 0, false, false, false)));
        // Heads, and single decorated items.
        assertEquals(1, MenuHeuristics.score("", new Contents(20, 0, 0, 2, false, false, false)));
        assertEquals(0, MenuHeuristics.score("", new Contents(20, 0, 0, 1, false, false, false)));
        // Two decorated items score only when the last flag is set.
        assertEquals(1, MenuHeuristics.score("", new Contents(20, 2, 0, 0, false, false, true)));
        assertEquals(0, MenuHeuristics.score("", new Contents(20, 2, 0, 0, false, false, false)));
    }

    @Test
    void userPatternsMatchAsSubstringOrRegex() {
        // A null list, a null title, an empty list and blank or null patterns all match nothing.
        assertFalse(MenuHeuristics.matchesAny("Vault 3", null));
        assertFalse(MenuHeuristics.matchesAny(null, List.of("vault")));
        assertFalse(MenuHeuristics.matchesAny("Vault 3", List.of()));
        assertFalse(MenuHeuristics.matchesAny("Vault 3", Arrays.asList(null, " ", "")));
        // Patterns are trimmed and matched case-insensitively as substrings.
        assertTrue(MenuHeuristics.matchesAny("My VAULT 3", List.of("  vault ")));
        assertTrue(MenuHeuristics.matchesAny("Vault 3", List.of("^vault \\d+$")));
        // "[x" is not a valid Java regex, yet it still matches as plain text; in the next case it
        // neither throws nor matches.
        assertTrue(MenuHeuristics.matchesAny("Sell [x]", List.of("[x")));
        assertFalse(MenuHeuristics.matchesAny("Vault 3", List.of("[x", "chest")));
    }
}
