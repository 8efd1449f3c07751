// Stand-in for Mojang DFU's DynamicOps: reads and builds one tree format (JsonOps for gson JSON, NbtOps for NBT).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Optional;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createInt(int value);

    T createString(String value);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    /** Entries of a map as (key, value) pairs; an error when the input is not a map. */
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    T createMap(Stream<Pair<T, T>> entries);

    /** A copy of the map (or of an empty value) with the entry added. */
    DataResult<T> mergeToMap(T map, T key, T value);

    DataResult<Stream<T>> getStream(T input);

    T createList(Stream<T> elements);

    /** A copy of the list (or of an empty value) with the element added. */
    DataResult<T> mergeToList(T list, T value);

    /** A copy of the map without the key; other input as it is. */
    T remove(T input, String key);

    default T emptyMap() {
        return createMap(Stream.empty());
    }

    default T emptyList() {
        return createList(Stream.empty());
    }

    /** The value under a string key of a map; an error when it is missing or the input is no map. */
    default DataResult<T> get(T input, String key) {
        return getMapValues(input).flatMap(entries -> {
            Optional<T> found = entries
                    .filter(entry -> getStringValue(entry.getFirst()).result().filter(key::equals).isPresent())
                    .map(Pair::getSecond)
                    .findFirst();
            return found.map(DataResult::success).orElseGet(() -> DataResult.error(() -> "No key " + key + " in " + input));
        });
    }
}
