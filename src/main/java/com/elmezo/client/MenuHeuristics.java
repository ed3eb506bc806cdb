package com.elmezo.client;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Pure (dependency-free) scoring for "this opened container is a server menu, not real storage."
 * Kept free of Minecraft classes; {@link MenuDetector} feeds it a title string and a
 * {@link Contents container fingerprint} read from the live GUI.
 *
 * <p>Evidence is additive: menu-like title words, page markers and navigation arrows, plus layout
 * features (a filler border ring, a filler row, a decorative share of the filled slots).
 */
public final class MenuHeuristics {

    private MenuHeuristics() {
    }

    /** Score at or above which something is treated as a server menu. */
    public static final int MENU_SCORE = 4;

    /** A layout read as decorative UI only when at least this share of filled slots are markers. */
    private static final double DECORATION_RATIO = 0.30;
    /** Minimum filled slots before the decorative-share rule applies at all. */
    private static final int MIN_FILLED = 4;

    /**
     * A snapshot of an opened container's contents (the player's own inventory excluded).
     * {@code borderRing} = the slot grid edge is a single filler item; {@code fullFillerRow} = at
     * least one row is a solid block of one filler.
     */
    public record Contents(int filled, int decorated, int panes, int heads,
                           boolean borderRing, boolean fullFillerRow, boolean allSingleStacks) {
    }

    // Selling/browsing/navigation vocabulary matched as whole words, case-insensitively.
    private static final Pattern MENU_TITLE = Pattern.compile(
            "\\b(auction(s|\\s*house)?|shop|store|market(place)?|menu|gui|kits?|crates?|vote|"
                    + "quests?|warps?|cosmetics?|trade|trading|bank|lobby|profile|settings|upgrades?|"
                    + "rewards?|claim|sell|buy|perks?|ranks?|boosters?|pets?|confirm)\\b",
            Pattern.CASE_INSENSITIVE);

    /** "Page 2", "1 / 5" — classic paginated-menu chrome. */
    private static final Pattern PAGE_MARKER = Pattern.compile(
            "(page\\s*\\d+|\\b\\d+\\s*/\\s*\\d+\\b)", Pattern.CASE_INSENSITIVE);

    /** Common navigation-arrow glyphs in menu titles. */
    private static final Pattern NAV_ARROWS = Pattern.compile("[«»‹›←→▶◀➜➔]");

    /** Strip §-colour codes so a coloured title still matches. */
    private static final Pattern COLOUR_CODES = Pattern.compile("§[0-9a-fk-orA-FK-OR]");

    /** Whether a container should be treated as a server menu given its title and grid fingerprint. */
    public static boolean isMenu(String title, Contents contents) {
        // Examples against 4: a menu word alone reaches it. A border ring (3) plus an arrow (1)
        // reaches it, as does a page marker (2) plus a filler row (2). A ring alone doesn't.
        return score(title, contents) >= MENU_SCORE;
    }

    /** Additive evidence from the title (colour codes stripped) and the container layout. */
    public static int score(String title, Contents c) {
        int score = 0;
        // Colour codes are stripped only here; matchesAny sees the raw title.
        String text = title == null ? "" : COLOUR_CODES.matcher(title).replaceAll("");
        // Whole-word match, so "GUI" counts but "guide" doesn't.
        if (MENU_TITLE.matcher(text).find()) {
            score += 4;
        }
        if (PAGE_MARKER.matcher(text).find()) {
            score += 2;
        }
        if (NAV_ARROWS.matcher(text).find()) {
            score += 1;
        }
        if (c != null) {
            if (c.borderRing()) {
                score += 3;                  // a single-item edge ring — the strongest layout tell
            }
            if (c.fullFillerRow()) {
                score += 2;                  // a solid filler band
            }
            if (isDecorative(c)) {
                score += 3;                  // a large share of decorated items and panes
            }
            if (c.heads() >= 2) {
                score += 1;                  // several player heads
            }
            if (c.allSingleStacks() && c.decorated() >= 2) {
                score += 1;                  // only single items, several of them decorated
            }
        }
        return score;
    }

    /** True when enough of the FILLED slots are decorated items or panes, given at least
     *  {@link #MIN_FILLED} filled slots and one decorated item. */
    private static boolean isDecorative(Contents c) {
        if (c.filled() < MIN_FILLED || c.decorated() == 0) {
            return false;
        }
        int markers = c.decorated() + c.panes();
        // Example: 4 filled slots need 2 markers (ceil 1.2 = 2), and 7 need 3 (ceil 2.1 = 3).
        // Panes count as markers here, but at least one decorated item is still required above.
        return markers >= Math.max(2, (int) Math.ceil(c.filled() * DECORATION_RATIO));
    }

    /** Whether {@code title} contains any user-configured marker, matched case-insensitively as a
     *  plain substring OR (if it compiles) a regex. Blank entries never match. */
    public static boolean matchesAny(String title, List<String> patterns) {
        if (title == null || patterns == null || patterns.isEmpty()) {
            return false;
        }
        String lowerTitle = title.toLowerCase(Locale.ROOT);
        for (String entry : patterns) {
            if (entry == null || entry.isBlank()) {
                continue;
            }
            // The substring test uses the stripped, lowercased entry. The regex runs on the
            // stripped entry against the original-case title.
            String pat = entry.strip();
            if (lowerTitle.contains(pat.toLowerCase(Locale.ROOT))) {
                return true;
            }
            try {
                // The regex is compiled per entry on every call.
                if (Pattern.compile(pat, Pattern.CASE_INSENSITIVE).matcher(title).find()) {
                    return true;
                }
            } catch (PatternSyntaxException ignored) {
                // plain-substring entries often aren't valid regex - the substring check already ran
            }
        }
        return false;
    }
}
