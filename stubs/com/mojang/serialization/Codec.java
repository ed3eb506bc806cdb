// Stand-in for DataFixerUpper's Codec: turns a value into a data format and back.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** A codec through JSON; a throw or a null from either function becomes an error result. */
    static <A> Codec<A> ofJson(Function<A, JsonElement> encode, Function<JsonElement, A> decode) {
        // DataFixerUpper's Codec has no such factory; here every value passes through a Gson
        // JsonElement, whatever the ops.
        return new Codec<A>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                try {
                    JsonElement json = encode.apply(input);
                    return json == null ? DataResult.error(() -> "nothing to encode") : DataResult.success(ops.fromJson(json));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "cannot encode: " + e.getMessage());
                }
            }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                try {
                    A value = decode.apply(ops.toJson(input));
                    return value == null ? DataResult.error(() -> "nothing decoded") : DataResult.success(value);
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "cannot decode: " + e.getMessage());
                }
            }
        };
    }
}
