/*
 * Tests KeepCode, which turns a map of keep rules into a text code and back. The code is PREFIX, a
 * body and a check, joined by '-'. The body's first character tells how the rest is stored. decode
 * returns a Result, and the tests read its ok flag, its translation-key error and its rules; on
 * any failure the rules are empty. Equal rule sets must give equal codes, whatever the map's
 * iteration order.
 */
package com.elmezo.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class KeepCodeTest {
    private static String body(String code) {
        // Cuts away PREFIX and the dash after it, and everything from the last dash, where the
        // check starts.
        return code.substring(KeepCode.PREFIX.length() + 1, code.lastIndexOf('-'));
    }

    @Test
    void encodeDecodeRoundTripsSmallAndLargeRuleSets() {
        Map<String, Integer> small = new LinkedHashMap<>();
        small.put("minecraft:stone", 3);
        small.put("minecraft:elytra", KeepRules.KEEP_ALL);
        small.put("mod:gem", 9);
        String code = KeepCode.encode(small);
        assertTrue(code.startsWith("SORTED-KEEP-1-0"), code);              // short text stays raw
        assertEquals(small, KeepCode.decode(code).rules());
        // A TreeMap iterates in a different order from the LinkedHashMap, yet the code must match.
        assertEquals(code, KeepCode.encode(new TreeMap<>(small)));          // the same rules give the same code
        // pasted wrapped over lines, with spaces around
        String wrapped = "  " + code.substring(0, 20) + "\n" + code.substring(20, 31) + " \r\n" + code.substring(31) + "\n";
        assertEquals(small, KeepCode.decode(wrapped).rules());

        Map<String, Integer> large = new TreeMap<>();
        // Forty rules: every tenth i, from 0 to 30, keeps all, and the rest keep 1 + i % 9, such
        // as 5 for i = 13.
        for (int i = 0; i < 40; i++) large.put("minecraft:item_" + i, i % 10 == 0 ? KeepRules.KEEP_ALL : 1 + i % 9);
        String big = KeepCode.encode(large);
        assertEquals('1', body(big).charAt(0), big);                        // long text is deflated
        KeepCode.Result r = KeepCode.decode(big);
        assertTrue(r.ok(), r.error());
        assertEquals(large, r.rules());
    }

    @Test
    void eachKindOfBadCodeGetsItsOwnError() {
        String good = KeepCode.encode(Map.of("minecraft:diamond", 2, "minecraft:stick", 4));
        String check = good.substring(good.lastIndexOf('-') + 1);
        // Swaps the check's first character between A and B, so only the check is wrong.
        String wrongCheck = good.substring(0, good.lastIndexOf('-') + 1) + (check.charAt(0) == 'A' ? 'B' : 'A') + check.substring(1);
        String big = KeepCode.encode(Map.of("minecraft:a_long_item_name_one", 1, "minecraft:a_long_item_name_two", 2,
                "minecraft:a_long_item_name_three", 3, "minecraft:a_long_item_name_four", 4));
        // Keeps the first half of a deflated body but its original check.
        String truncated = KeepCode.PREFIX + "-" + body(big).substring(0, body(big).length() / 2) + big.substring(big.lastIndexOf('-'));
        Map<String, String> cases = new LinkedHashMap<>();
        cases.put(" \n ", "sorted.keep_code.empty_clipboard");
        cases.put("hello there", "sorted.keep_code.not_a_code");
        // Version 2 is refused outright.
        cases.put("SORTED-KEEP-2-0abc-000000", "sorted.keep_code.other_version");
        cases.put("SORTED-KEEP-1-0abc", "sorted.keep_code.no_check");
        // A raw marker with nothing after it.
        cases.put("SORTED-KEEP-1-0-000000", "sorted.keep_code.empty");
        // '!' is not a character the body may contain.
        cases.put("SORTED-KEEP-1-0ab!c-000000", "sorted.keep_code.damaged");
        cases.put("SORTED-KEEP-1-0" + "0".repeat(8) + "-000000", "sorted.keep_code.damaged"); // no framing byte
        cases.put(wrongCheck, "sorted.keep_code.incomplete");
        // A well-formed code with no rules still fails.
        cases.put(KeepCode.encode(Map.of()), "sorted.keep_code.no_rules");
        for (var c : cases.entrySet()) {
            KeepCode.Result r = KeepCode.decode(c.getKey());
            assertFalse(r.ok(), c.getKey());
            assertEquals(c.getValue(), r.error(), c.getKey());
            // A failed decode never carries rules.
            assertTrue(r.rules().isEmpty());
        }
        // A null input counts as an empty clipboard.
        assertEquals("sorted.keep_code.empty_clipboard", KeepCode.decode(null).error());
        // half a deflated stream: it either fails to inflate or fails its check, never yields rules
        assertFalse(KeepCode.decode(truncated).ok(), truncated);
    }
}
