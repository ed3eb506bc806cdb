package com.elmezo.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_9296;
import net.minecraft.class_9334;

/// Reads and restores a player head's `profile` data component as a JSON string, encoded
/// with the profile codec so it round-trips.
public final class PlayerHeadProfiles {

    private PlayerHeadProfiles() {}

    /// The head's profile encoded as JSON, or null if the stack has no profile or it
    /// cannot be encoded.
    public static String signature(class_1799 stack) {
        class_9296 profile = stack.method_57824(class_9334.field_49617);
        if (profile == null) return null;
        // An encoding error becomes null rather than an exception.
        return class_9296.field_49359.encodeStart(JsonOps.INSTANCE, profile)
                .result().map(JsonElement::toString).orElse(null);
    }

    public static class_1799 apply(class_1799 stack, String signature) {
        // The same stack is returned and changed in place. Null signatures and empty stacks pass
        // through untouched.
        if (signature == null || stack.method_7960()) return stack;
        class_9296 profile = decode(signature);
        // A signature that fails to decode leaves any existing profile on the stack.
        if (profile != null) stack.method_57379(class_9334.field_49617, profile);
        return stack;
    }

    private static final Map<String, class_9296> DECODED =
            new LinkedHashMap<String, class_9296>() {
                @Override protected boolean removeEldestEntry(Map.Entry<String, class_9296> eldest) {
                    // Without access order, "oldest" means first inserted, and a cache hit does
                    // not keep an entry alive.
                    return size() > MAX_CACHED;
                }
            };

    /// Upper bound on cached decoded profiles; the oldest entry is dropped beyond it.
    private static final int MAX_CACHED = 256;

    /// Parses a signature back into a profile, caching the result (including failures as null).
    private static synchronized class_9296 decode(String signature) {
        // containsKey comes first because failures are cached as null, and get alone could not
        // tell a cached failure from a miss. The synchronization is needed because LinkedHashMap
        // is not thread-safe.
        if (DECODED.containsKey(signature)) return DECODED.get(signature);
        class_9296 profile;
        try {
            profile = class_9296.field_49359.parse(JsonOps.INSTANCE, JsonParser.parseString(signature))
                    .result().orElse(null);
        } catch (RuntimeException e) {
            // Malformed JSON throws from parseString. It is cached as a failure like an invalid
            // profile, so it is parsed only once.
            profile = null;
        }
        DECODED.put(signature, profile);
        return profile;
    }
}
