// Stand-in for Mojang DFU's DataResult: a success value or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(partial, message);
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return isError() ? Optional.of(new Error<>(message, Optional.ofNullable(value))) : Optional.empty();
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isError()) {
            onError.accept(message.get());
        }
        return Optional.ofNullable(value);
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) {
            throw exception.apply(message.get());
        }
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        // A success holding null skips the function and stays null here, while DFU's success
        // always applies it.
        T mapped = value == null ? null : function.apply(value);
        return new DataResult<>(mapped, message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        // Likewise a success holding null is passed on without calling the function.
        if (value == null) {
            return new DataResult<>(null, message);
        }
        DataResult<T> next = function.apply(value);
        if (isSuccess()) {
            return next;
        }
        Supplier<String> combined = next.isError() ? () -> message.get() + "; " + next.message.get() : message;
        return new DataResult<>(next.value, combined);
    }

    public DataResult<R> ifSuccess(Consumer<? super R> consumer) {
        if (isSuccess()) {
            consumer.accept(value);
        }
        return this;
    }

    public DataResult<R> ifError(Consumer<? super Error<R>> consumer) {
        error().ifPresent(consumer);
        return this;
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "'" + (value != null ? ": " + value : "") + "]";
    }

    public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) {
        public String message() {
            return messageSupplier.get();
        }
    }
}
