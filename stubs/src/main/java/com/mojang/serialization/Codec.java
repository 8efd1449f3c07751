// Stand-in for Mojang DFU's Codec: decodes a value from and encodes it to any DynamicOps tree (JSON, NBT).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    /** Reads a value; the second of the pair is what the input has left over. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /** Writes a value onto prefix (ops.empty() for a fresh value). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <T> DataResult<A> parse(Dynamic<T> input) {
        return parse(input.getOps(), input.getValue());
    }

    // ---- primitives ----

    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }

        @Override
        public String toString() {
            return "STRING";
        }
    };

    PrimitiveCodec<Integer> INT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Integer value) {
            return ops.createInt(value);
        }

        @Override
        public String toString() {
            return "INT";
        }
    };

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(value -> value >= min && value <= max
                ? DataResult.success(value)
                : DataResult.error(() -> "Value must be within range [" + min + ";" + max + "]: " + value));
    }

    // ---- collections and alternatives ----

    static <E> Codec<List<E>> list(Codec<E> element) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<E> values = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(item -> {
                        DataResult<E> read = element.parse(ops, item);
                        read.resultOrPartial(errors::add).ifPresent(values::add);
                    });
                    // The leftover is ops.empty() here; DFU's list codec returns the elements that
                    // failed to decode as a list.
                    Pair<List<E>, T> result = Pair.of(List.copyOf(values), ops.empty());
                    return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
                });
            }

            @Override
            public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
                DataResult<T> result = DataResult.success(prefix);
                for (E value : input) {
                    result = result.flatMap(list -> element.encodeStart(ops, value).flatMap(item -> ops.mergeToList(list, item)));
                }
                return result.map(list -> Objects.equals(list, ops.empty()) ? ops.emptyList() : list);
            }

            @Override
            public String toString() {
                return "ListCodec[" + element + "]";
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> values = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    entries.forEach(entry -> {
                        Optional<K> key = keyCodec.parse(ops, entry.getFirst()).resultOrPartial(errors::add);
                        Optional<V> value = valueCodec.parse(ops, entry.getSecond()).resultOrPartial(errors::add);
                        if (key.isPresent() && value.isPresent()) {
                            values.put(key.get(), value.get());
                        }
                    });
                    // The leftover is ops.empty() here; DFU's map codec returns the whole input.
                    Pair<Map<K, V>, T> result = Pair.of(Collections.unmodifiableMap(values), ops.empty());
                    return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                DataResult<T> result = DataResult.success(Objects.equals(prefix, ops.empty()) ? ops.emptyMap() : prefix);
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    result = result.flatMap(map -> keyCodec.encodeStart(ops, entry.getKey())
                            .flatMap(key -> valueCodec.encodeStart(ops, entry.getValue())
                                    .flatMap(value -> ops.mergeToMap(map, key, value))));
                }
                return result;
            }

            @Override
            public String toString() {
                return "UnboundedMapCodec[" + keyCodec + " -> " + valueCodec + "]";
            }
        };
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    // ---- mapping ----

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(pair -> to.apply(pair.getFirst())
                        .<Pair<S, T>>map(value -> Pair.of(value, pair.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(value -> self.encode(value, ops, prefix));
            }

            @Override
            public String toString() {
                return self + "[mapped]";
            }
        };
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    // ---- fields ----

    /** A required field of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T map) {
                return ops.get(map, name).flatMap(value -> self.parse(ops, value));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T map) {
                return self.encodeStart(ops, input).flatMap(value -> ops.mergeToMap(map, ops.createString(name), value));
            }

            @Override
            public String toString() {
                return "Field[" + name + ": " + self + "]";
            }
        };
    }

    /** An optional field: missing reads as empty, a value that does not parse is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, T map) {
                Optional<T> value = ops.get(map, name).result();
                if (value.isEmpty()) {
                    return DataResult.success(Optional.empty());
                }
                return self.parse(ops, value.get()).map(Optional::of);
            }

            @Override
            public <T> DataResult<T> encode(Optional<A> input, DynamicOps<T> ops, T map) {
                if (input.isEmpty()) {
                    return DataResult.success(map);
                }
                return self.encodeStart(ops, input.get()).flatMap(value -> ops.mergeToMap(map, ops.createString(name), value));
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + ": " + self + "]";
            }
        };
    }

    /** An optional field with a default; the default is left out when writing. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(
                value -> value.orElse(defaultValue),
                value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }
}
