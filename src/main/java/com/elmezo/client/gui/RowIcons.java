/*
 * Glyphs are string rows read top to bottom, each character one column from left to right, so a
 * mask's height is the array length and its width the row length. The set mixes 7-wide and 8-wide
 * masks, so drawing code must take the size from each mask rather than from a shared constant.
 */
package com.elmezo.client.gui;

/**
 * Pixel masks for the small glyphs drawn on row controls: every '#' is one lit pixel. The plain
 * glyphs are 7x7 (they fit the 9px clear button and the 10px inside of a keep-list plate); the
 * search plates leave 8x8.
 */
public final class RowIcons {
    private RowIcons() {}

    public static final String[] CROSS = {
        "#.....#",
        ".#...#.",
        "..#.#..",
        "...#...",
        "..#.#..",
        ".#...#.",
        "#.....#",
    };

    public static final String[] MINUS = {
        ".......",
        ".......",
        ".......",
        "#######",
        ".......",
        ".......",
        ".......",
    };

    public static final String[] PLUS = {
        "...#...",
        "...#...",
        "...#...",
        "#######",
        "...#...",
        "...#...",
        "...#...",
    };

    public static final String[] INFINITY = {
        ".......",
        ".#...#.",
        "#.#.#.#",
        "#..#..#",
        "#.#.#.#",
        ".#...#.",
        ".......",
    };

    public static final String[] VIEW_GRID = {
        "###.###.",
        "###.###.",
        "###.###.",
        "........",
        "###.###.",
        "###.###.",
        "###.###.",
        "........",
    };

    public static final String[] VIEW_LIST = {
        "#.######",
        "........",
        "#.######",
        "........",
        "#.######",
        "........",
        "#.######",
        "........",
    };

    public static final String[] VIEW_LABELS = {
        "########",
        "#......#",
        "#......#",
        "########",
        "........",
        "######..",
        "........",
        "####....",
    };

    /**
     * CHEVRON_OPEN and CHEVRON_CLOSED are 7x7 like the plain glyphs, while LOCATE and the VIEW_
     * masks are 8x8 for the search plates.
     */
    public static final String[] CHEVRON_OPEN = {
        ".......",
        ".......",
        "#.....#",
        ".#...#.",
        "..#.#..",
        "...#...",
        ".......",
    };

    public static final String[] CHEVRON_CLOSED = {
        "..#....",
        "...#...",
        "....#..",
        ".....#.",
        "....#..",
        "...#...",
        "..#....",
    };

    /**
     * LOCATE lights all 8 columns in rows 3 and 4, so it fills the whole 8x8 area a search plate
     * leaves, with no blank margin.
     */
    public static final String[] LOCATE = {
        "...##...",
        ".######.",
        ".#.##.#.",
        "########",
        "########",
        ".#.##.#.",
        ".######.",
        "...##...",
    };
}
