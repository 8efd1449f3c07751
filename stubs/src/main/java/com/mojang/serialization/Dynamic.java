// Stand-in for Mojang DFU's Dynamic: a value together with the DynamicOps that reads it.
package com.mojang.serialization;

/**
 * Unlike DFU's Dynamic, no equals or hashCode is defined.
 */
public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    public OptionalDynamic<T> get(String key) {
        return new OptionalDynamic<>(ops.get(value, key).map(found -> new Dynamic<>(ops, found)));
    }

    public Dynamic<T> remove(String key) {
        return new Dynamic<>(ops, ops.remove(value, key));
    }

    public DataResult<Number> asNumber() {
        return ops.getNumberValue(value);
    }

    public DataResult<String> asString() {
        return ops.getStringValue(value);
    }

    @Override
    public String toString() {
        // DFU's Dynamic also prints the ops.
        return String.valueOf(value);
    }
}
