// Stand-in for DataFixerUpper's DynamicOps: a data format a codec reads and writes, seen through JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    /**
     * DataFixerUpper's DynamicOps has no such JSON bridge.
     */
    T fromJson(JsonElement json);

    JsonElement toJson(T value);
}
