// Stand-in for DataFixerUpper's DataResult: a value, or the message saying why there is none.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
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
        // The message supplier is called at once here, while DataFixerUpper's error result keeps
        // the supplier and may also carry a partial value, which this class cannot hold.
        return new DataResult<>(null, message.get());
    }

    /** The value; empty on error. */
    public Optional<R> result() {
        return error == null ? Optional.of(value) : Optional.empty();
    }

    /** The error message; empty on success. */
    public Optional<String> error() {
        return Optional.ofNullable(error);
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return value;
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> f) {
        return error == null ? success(f.apply(value)) : new DataResult<>(null, error);
    }

    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> f) {
        return error == null ? f.apply(value) : new DataResult<>(null, error);
    }

    @Override
    public String toString() {
        return error == null ? "DataResult[" + value + "]" : "DataResult.error[" + error + "]";
    }
}
