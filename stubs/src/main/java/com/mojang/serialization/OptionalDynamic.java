// Stand-in for Mojang DFU's OptionalDynamic: the result of looking up a key in a Dynamic, which may be missing.
package com.mojang.serialization;

import java.util.Optional;

public final class OptionalDynamic<T> {
    private final DataResult<Dynamic<T>> delegate;

    public OptionalDynamic(DataResult<Dynamic<T>> delegate) {
        this.delegate = delegate;
    }

    public Optional<Dynamic<T>> result() {
        return delegate.result();
    }

    public DataResult<Number> asNumber() {
        return delegate.flatMap(Dynamic::asNumber);
    }

    public DataResult<String> asString() {
        return delegate.flatMap(Dynamic::asString);
    }
}
