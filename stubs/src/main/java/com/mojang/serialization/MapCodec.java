// Stand-in for Mojang DFU's MapCodec: decodes a value from the fields of a map and writes it into a map.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Unlike DFU's MapCodec, which decodes from a MapLike and encodes into a RecordBuilder, decode and
 * encode in this stub take the whole map value itself, and encode returns a copy of that map with
 * the fields added.
 */
public abstract class MapCodec<A> {
    /** Reads from a map value (a JSON object, a CompoundTag...). */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T map);

    /** Adds this value's fields to a copy of map (which may be ops.empty()). */
    public abstract <T> DataResult<T> encode(A input, DynamicOps<T> ops, T map);

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<?> isMap = ops.getMapValues(input);
                if (isMap.isError()) {
                    return DataResult.error(() -> "Not a map: " + input);
                }
                return self.decode(ops, input).map(value -> Pair.of(value, input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                T start = Objects.equals(prefix, ops.empty()) ? ops.emptyMap() : prefix;
                return self.encode(input, ops, start);
            }

            @Override
            public String toString() {
                return self.toString();
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                    Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, T map) {
                return self.decode(ops, map).flatMap(value -> to.apply(value).map(Function.identity()));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T map) {
                return from.apply(input).flatMap(value -> self.encode(value, ops, map));
            }

            @Override
            public String toString() {
                return self + "[mapped]";
            }
        };
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T map) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T map) {
                return DataResult.success(map);
            }

            @Override
            public String toString() {
                return "UnitCodec[" + value.get() + "]";
            }
        };
    }
}
