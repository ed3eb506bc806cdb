// Stand-in for DataFixerUpper's DataResult: a codec's result, or the reason it has none.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // Calls the supplier at once; DataFixerUpper's keeps it and builds the message only when
        // asked.
        return new DataResult<>(null, message.get());
    }

    /** The value, empty on error. */
    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    /** The error message, empty on success. */
    public Optional<String> errorMessage() {
        return Optional.ofNullable(error);
    }
}
