// Stand-in for DataFixerUpper (not served by any registry reachable here): a codec's result, or its error.
package com.mojang.serialization;

import java.util.Optional;

public final class DataResult<R> {
    private final R value;

    private DataResult(R value) { this.value = value; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value); }

    /** A failed result: it holds no value. */
    public static <R> DataResult<R> error() { return new DataResult<>(null); }

    public Optional<R> result() { return Optional.ofNullable(value); }
}
