// Stand-in for DataFixerUpper's JsonOps: the JSON format (Gson elements) for codecs.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    public JsonElement fromJson(JsonElement json) {
        return json;
    }

    public JsonElement toJson(JsonElement value) {
        return value;
    }
}
