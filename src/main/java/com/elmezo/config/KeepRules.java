package com.elmezo.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Per-item "keep at least N stacks in the inventory" rules.
 *
 * <p>The rules live as plain strings in {@link ModConfig#stackBlacklist}. This class is
 * the typed view over that list: parsing, lookup, and the mutations the editor GUI makes.
 * It stores nothing of its own beyond a parse cache.</p>
 *
 * <p><b>Format.</b> One rule per entry: {@code id N} keeps up to {@code N} full stacks
 * (1..{@value #MAX_STACKS}); {@code id *} or a bare {@code id} keeps every stack. An
 * unreadable count also reads as keep-all.</p>
 */
public final class KeepRules {
    /** No rule for the item. */
    public static final int KEEP_NONE = 0;
    /** Keep every stack there is (token {@code *}). */
    public static final int KEEP_ALL = -1;
    /** The most stacks a rule can count. */
    public static final int MAX_STACKS = 9;
    /** Config-token for "keep them all". */
    public static final String ALL_TOKEN = "*";
    /** Badge glyph shown in the GUI and editor for {@link #KEEP_ALL}. */
    public static final String ALL_BADGE = "∞";

    private KeepRules() {}

    // Parse cache, keyed on the list's structural hash; every mutator here also
    // clears cachedValid. Guarded by the class monitor.
    private static Map<String, Integer> cached = Map.of();
    /**
     * The starting hash value never matters, because cachedValid is false until the first parse.
     */
    private static int cachedHash = Integer.MIN_VALUE;
    private static boolean cachedValid = false;

    /**
     * The cache is keyed on List.hashCode, so in-place edits to the list also trigger a reparse.
     * The map returned is the cache itself, shared by every caller.
     */
    private static synchronized Map<String, Integer> rules() {
        List<String> src = ConfigManager.get().stackBlacklist;
        // A null list reads as no rules and leaves the cache untouched.
        if (src == null) return Map.of();
        int hash = src.hashCode();
        if (cachedValid && hash == cachedHash) return cached;
        cached = parse(src);
        cachedHash = hash;
        cachedValid = true;
        return cached;
    }

    /**
     * Extract the keep-rules from raw blacklist entries. Accepts {@code id N} (N clamped
     * into 1..{@value #MAX_STACKS}), {@code id} and {@code id *} (→ {@link #KEEP_ALL});
     * the id is {@link #normalizeId normalized} and may be written bare. The last rule
     * per id wins.
     */
    public static Map<String, Integer> parse(List<String> lines) {
        // A later entry for the same normalized id overwrites an earlier one, which gives the
        // last-rule-wins behaviour.
        Map<String, Integer> parsed = new HashMap<>();
        for (String line : lines) {
            if (line == null) continue;
            String entry = line.trim();
            if (entry.isEmpty()) continue;
            // Only the first space splits id from count, so "stone   5" still reads count 5 after
            // the trim.
            int sep = entry.indexOf(' ');
            String id;
            int keep;
            if (sep < 0) {
                id = entry;
                keep = KEEP_ALL;
            } else {
                id = entry.substring(0, sep).trim();
                keep = parseCount(entry.substring(sep + 1).trim());
            }
            if (id.isEmpty()) continue;
            // Normalizing merges "Stone" and "minecraft:stone" into one key.
            parsed.put(normalizeId(id), keep);
        }
        return parsed;
    }

    /** A rule's count token → keep count: {@code *} is {@link #KEEP_ALL}, else 1..{@value
     *  #MAX_STACKS} clamped; anything not a positive number reads KEEP_ALL too, so a
     *  hand-typed count can never silently deactivate a rule.*/
    private static int parseCount(String text) {
        if (text.isEmpty() || text.equals(ALL_TOKEN)) return KEEP_ALL;
        try {
            int n = Integer.parseInt(text);
            // Zero and negatives read as keep-all, e.g. "0" or "-3" → KEEP_ALL, and "12" clamps to
            // 9. A number too large for an int throws and also reads keep-all.
            if (n <= 0) return KEEP_ALL;
            return Math.min(n, MAX_STACKS);
        } catch (NumberFormatException e) {
            return KEEP_ALL;
        }
    }

    /** Canonical form: lowercased, {@code minecraft:} namespace applied when missing. */
    private static String normalizeId(String id) {
        String lower = id.toLowerCase(Locale.ROOT);
        // Examples: "Stone" → "minecraft:stone", "mod:Gem" → "mod:gem".
        return lower.indexOf(':') < 0 ? "minecraft:" + lower : lower;
    }

    /** The keep-count for an item id, or {@link #KEEP_NONE} if it has no rule. */
    public static int keep(String itemId) {
        if (itemId == null) return KEEP_NONE;
        Integer v = rules().get(normalizeId(itemId));
        return v == null ? KEEP_NONE : v;
    }

    public static boolean isEmpty() { return rules().isEmpty(); }

    public static boolean isKeepAll(String itemId) { return keep(itemId) == KEEP_ALL; }

    /**
     * Set an item's rule: one of {@link #KEEP_NONE}, {@link #KEEP_ALL} or 1..{@value #MAX_STACKS}.
     * Replaces any existing entry for the item, so the GUI editor never leaves two
     * fighting entries behind.
     */
    public static synchronized void set(String itemId, int keep) {
        if (itemId == null) return;
        ModConfig cfg = ConfigManager.get();
        // The list reference is replaced, not edited, and the cache is marked stale before saving.
        cfg.stackBlacklist = withRule(cfg.stackBlacklist, itemId, keep);
        cachedValid = false;
        ConfigManager.save();
    }

    /**
     * Pure: {@code lines} with every entry for {@code itemId} removed and — unless {@code
     * keep} is {@link #KEEP_NONE} — one rule entry appended. Entries for other items are
     * preserved.
     */
    public static List<String> withRule(List<String> lines, String itemId, int keep) {
        // Other entries keep their original text; only null and blank lines are dropped. Matching
        // uses the normalized id, so both "Stone 3" and "minecraft:stone" go before the new rule
        // is appended at the end.
        String id = normalizeId(itemId);
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            if (line == null) continue;
            String entry = line.trim();
            if (entry.isEmpty()) continue;
            int sep = entry.indexOf(' ');
            String existing = normalizeId(sep < 0 ? entry : entry.substring(0, sep).trim());
            if (!existing.equals(id)) out.add(line);
        }
        if (keep != KEEP_NONE) out.add(format(id, keep));
        return out;
    }

    /** Canonical entry text for a rule: {@code id N}, or bare {@code id} for keep-all. */
    public static String format(String itemId, int keep) {
        String id = normalizeId(itemId);
        // Examples: ("Elytra", KEEP_ALL) → "minecraft:elytra" and ("stone", 3) → "minecraft:stone
        // 3"; parse reads the bare form back as keep-all.
        return keep == KEEP_ALL ? id : id + " " + keep;
    }

    /**
     * Toggle an item's rule and store it, returning the new count: an unruled item gets
     * a one-stack rule, any ruled item loses its rule.
     */
    public static int toggle(String itemId) {
        // Any ruled item, keep-all included, goes to unruled here.
        int next = keep(itemId) == KEEP_NONE ? 1 : KEEP_NONE;
        set(itemId, next);
        return next;
    }

    /** Step an item's rule forward one stop on the cycle and store it. */
    public static int cycleUp(String itemId) {
        return step(itemId, true);
    }

    /** Step an item's rule one stop forward ({@code up}) or backward on the cycle and
     *  store it, returning the new count. */
    public static int step(String itemId, boolean up) {
        int cur = keep(itemId);
        int next = up ? nextCycle(cur) : prevCycle(cur);
        set(itemId, next);
        return next;
    }

    /** The next stop after {@code current} on the editor's cycle: unruled → 1 → 2 → … →
     *  {@value #MAX_STACKS} → keep-all → unruled. */
    public static int nextCycle(int current) {
        if (current == KEEP_ALL) return KEEP_NONE;
        if (current == KEEP_NONE) return 1;
        if (current >= MAX_STACKS) return KEEP_ALL;
        return current + 1;
    }

    /**
     * Stepping without the unruled stop: going down stays at 1 or above, going up past
     * {@value #MAX_STACKS} reaches keep-all, which stays there; down from keep-all lands
     * on {@value #MAX_STACKS}.
     */
    public static int nextClamped(int current, boolean up) {
        if (up) {
            if (current == KEEP_ALL) return KEEP_ALL;   // already the top
            if (current >= MAX_STACKS) return KEEP_ALL; // past the count ceiling
            // From unruled or 1 this gives 2, e.g. 0 → 2 and 1 → 2.
            return Math.max(1, current) + 1;
        }
        if (current == KEEP_ALL) return MAX_STACKS;     // All → the real count ceiling
        // This never goes below 1, e.g. 0 → 1 and 1 → 1.
        return Math.max(1, current - 1);
    }

    /** {@link #nextClamped} applied to an item's stored rule, which it writes back. */
    public static int stepClamped(String itemId, boolean up) {
        int next = nextClamped(keep(itemId), up);
        set(itemId, next);
        return next;
    }

    /** The nearest stop before {@code current} — the reverse of {@link #nextCycle}. */
    public static int prevCycle(int current) {
        if (current == KEEP_NONE) return KEEP_ALL;
        if (current == KEEP_ALL) return MAX_STACKS;
        if (current <= 1) return KEEP_NONE;
        return current - 1;
    }

    /** A snapshot of every rule, sorted by item id for a stable editor listing. */
    public static List<Map.Entry<String, Integer>> entries() {
        // The sort runs on a copy, so the shared cache map is not reordered.
        List<Map.Entry<String, Integer>> out = new ArrayList<>(rules().entrySet());
        out.sort(Map.Entry.comparingByKey());
        return out;
    }

    public static int size() { return rules().size(); }

    /** Puts the list back to {@link ModConfig#STRUCTURAL_BLACKLIST_DEFAULTS}; every other
     *  entry is dropped. */
    public static synchronized void resetToDefaults() {
        // A fresh ArrayList is needed because the defaults are a fixed-size Arrays.asList, and
        // sanitize and other code add to this list.
        ConfigManager.get().stackBlacklist = new ArrayList<>(ModConfig.STRUCTURAL_BLACKLIST_DEFAULTS);
        cachedValid = false;
        ConfigManager.save();
    }

    /** Replaces the whole list with entries for {@code incoming} (the editor GUI's commit). */
    public static synchronized void replaceAll(Map<String, Integer> incoming) {
        List<String> out = new ArrayList<>();
        // TreeMap for a stable order in both the config file and the listing
        for (Map.Entry<String, Integer> e : new TreeMap<>(incoming).entrySet()) {
            out.add(format(e.getKey(), e.getValue()));
        }
        ConfigManager.get().stackBlacklist = out;
        cachedValid = false;
        ConfigManager.save();
    }

    /**
     * Merge an imported rule map into the current set, never loosening protection:
     * the higher stack count wins, and keep-all beats any count.
     */
    public static synchronized void merge(Map<String, Integer> incoming) {
        Map<String, Integer> merged = new TreeMap<>(rules());
        for (Map.Entry<String, Integer> e : incoming.entrySet()) {
            merged.merge(e.getKey(), e.getValue(), KeepRules::stricter);
        }
        replaceAll(merged);
    }

    /** The stricter of two keep counts: keep-all beats any count, the higher count wins. */
    public static int stricter(int a, int b) {
        // KEEP_ALL is −1, so a plain max would let any count beat it, e.g. stricter(−1, 5) = −1
        // and stricter(3, 7) = 7.
        if (a == KEEP_ALL || b == KEEP_ALL) return KEEP_ALL;
        return Math.max(a, b);
    }

    /** Clears the whole list. */
    public static synchronized void clear() {
        // A new mutable list, not a shared empty one, so later add calls work.
        ConfigManager.get().stackBlacklist = new ArrayList<>();
        cachedValid = false;
        ConfigManager.save();
    }

    /** The short badge drawn on a keep-marked slot and shown in the editor rows: nothing
     *  for a single-stack rule, {@link #ALL_BADGE} for keep-all, the number otherwise. */
    public static String badge(int keep) {
        if (keep == KEEP_ALL) return ALL_BADGE;
        // A one-stack rule and no rule both draw no badge.
        if (keep > 1) return String.valueOf(keep);
        return "";
    }

    /** Invalidate the parse cache. */
    public static synchronized void invalidate() {
        cachedValid = false;
    }
}
