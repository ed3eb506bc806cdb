package com.elmezo.cache;

/**
 * Represents a single item stack for the cache.
 *
 * @param id             item identifier (e.g. "minecraft:diamond")
 * @param count          stack count
 * @param displayName    human-readable item name; one pair of surrounding brackets is stripped on
 *                       construction
 * @param shulkerContent serialized contents of a shulker box item, or null
 * @param profile        textured-head identity for a {@code player_head}, or null
 */
public record ItemEntry(String id, int count, String displayName, String shulkerContent, String profile) {

    // Strips vanilla's surrounding brackets from the display name, e.g. "[Diamond]" -> "Diamond".
    public ItemEntry {
        // The length check leaves a lone "[" untouched. "[]" becomes an empty name, and
        // "[[Diamond]]" loses only the outer pair, giving "[Diamond]".
        if (displayName != null && displayName.length() > 1
                && displayName.charAt(0) == '[' && displayName.charAt(displayName.length() - 1) == ']') {
            displayName = displayName.substring(1, displayName.length() - 1);
        }
    }

    public ItemEntry(String id, int count, String displayName, String shulkerContent) {
        this(id, count, displayName, shulkerContent, null);
    }

    public ItemEntry(String id, int count, String displayName) {
        this(id, count, displayName, null, null);
    }

    /**
     * Each shorter constructor fills the omitted fields with null and goes through the canonical
     * one, so bracket stripping always applies.
     */
    public ItemEntry(String id, int count) {
        this(id, count, null, null, null);
    }
}
