// Stand-in for Minecraft's I18n (class_1074): English strings from the mod's
// assets/sorted/lang/en_us.json on the class path (a missing key, or a missing file, gives the key).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class class_1074 {
    private static Map<String, String> language;

    private class_1074() {}

    /** translate(key, args...): the English string formatted with the arguments. */
    public static String method_4662(String key, Object... args) {
        String pattern = lookup(key);
        if (pattern == null) return key;
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + pattern;
        }
    }

    /** The English string for a key, or null when the language file lacks it. */
    public static synchronized String lookup(String key) {
        if (language == null) language = load();
        return language.get(key);
    }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = class_1074.class.getClassLoader();
        try {
            // Only this one English file is read here; Minecraft reads every namespace's file for
            // the selected language, with English as the fallback.
            for (URL url : Collections.list(loader.getResources("assets/sorted/lang/en_us.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet())
                        map.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (Exception e) {
            System.err.println("[lang] cannot read en_us.json: " + e);
        }
        return map;
    }
}
