// Stand-in for Minecraft's ProfileComponent (class_9296): a player head's owner (name and/or uuid),
// with a codec to and from JSON.
package net.minecraft;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.UUID;

public record class_9296(String name, UUID id) {
    /** CODEC: {"name": ..., "id": ...}; a profile needs a name or an id. */
    public static final Codec<class_9296> field_49359 = Codec.ofJson(p -> {
        JsonObject o = new JsonObject();
        if (p.name() != null) o.addProperty("name", p.name());
        // The id is written in its string form, while the game's codec writes a UUID as four ints.
        if (p.id() != null) o.addProperty("id", p.id().toString());
        return o;
    }, j -> {
        JsonObject o = j.getAsJsonObject();
        String name = o.has("name") ? o.get("name").getAsString() : null;
        UUID id = o.has("id") ? UUID.fromString(o.get("id").getAsString()) : null;
        return name == null && id == null ? null : new class_9296(name, id);
    });
}
