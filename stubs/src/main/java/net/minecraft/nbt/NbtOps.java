// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags, so codecs (item stacks, components) read and write NBT.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag number ? DataResult.success(number.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string ? DataResult.success(string.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag compound)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        return DataResult.success(compound.getAllKeys().stream().map(key -> Pair.of((Tag) StringTag.valueOf(key), compound.get(key))));
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag compound = new CompoundTag();
        entries.forEach(entry -> compound.put(entry.getFirst().getAsString(), entry.getSecond()));
        return compound;
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && map != EndTag.INSTANCE) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        if (!(key instanceof StringTag)) {
            return DataResult.error(() -> "key is not a string: " + key, map);
        }
        CompoundTag result = new CompoundTag();
        if (map instanceof CompoundTag compound) {
            compound.getAllKeys().forEach(name -> result.put(name, compound.get(name)));
        }
        result.put(key.getAsString(), value);
        return DataResult.success(result);
    }

    @Override
    public DataResult<Tag> get(Tag input, String key) {
        if (!(input instanceof CompoundTag compound)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        Tag value = compound.get(key);
        return value != null ? DataResult.success(value) : DataResult.error(() -> "No key " + key + " in " + input);
    }

    /**
     * Only a ListTag streams here; Minecraft's NbtOps also streams the elements of byte, int and
     * long array tags.
     */
    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) {
            return DataResult.success(list.stream());
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    /**
     * Always builds a ListTag, whereas Minecraft's NbtOps builds a byte, int or long array tag
     * when the elements are all bytes, ints or longs.
     */
    @Override
    public Tag createList(Stream<Tag> elements) {
        ListTag list = new ListTag();
        elements.forEach(list::add);
        return list;
    }

    /**
     * Only a ListTag or the empty tag is accepted here; Minecraft's version also appends to byte,
     * int and long array tags.
     */
    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) {
        if (!(list instanceof ListTag) && list != EndTag.INSTANCE) {
            return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        }
        ListTag result = new ListTag();
        if (list instanceof ListTag existing) {
            result.addAll(existing);
        }
        result.add(value);
        return DataResult.success(result);
    }

    @Override
    public Tag remove(Tag input, String key) {
        if (input instanceof CompoundTag compound) {
            CompoundTag result = compound.copy();
            result.remove(key);
            return result;
        }
        return input;
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
