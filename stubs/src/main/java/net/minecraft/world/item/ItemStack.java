// Stand-in for Minecraft's ItemStack: an item, a count and data components, with NBT/JSON codecs and network codecs.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    /** An item id that must name a registered item other than air. */
    private static final Codec<Item> ITEM_NON_AIR_CODEC = Codec.STRING.comapFlatMap(ItemStack::readItem,
            item -> BuiltInRegistries.ITEM.getKey(item).toString());

    /** Item data that differs from the item's defaults, as {"minecraft:damage": 3, "!minecraft:x": {}}. */
    private static final Codec<Map<DataComponentType<?>, Optional<?>>> PATCH_CODEC = new PatchCodec();

    /** {"id": "minecraft:stone", "count": 2, "components": {...}}; count defaults to 1. Rejects empty stacks. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ITEM_NON_AIR_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            PATCH_CODEC.optionalFieldOf("components", Map.of()).forGetter(ItemStack::patch)
    ).apply(instance, ItemStack::fromPatch));

    /** count (VarInt), then item id and the component patch; an empty stack is written as count 0. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            ItemStack::writeStack, ItemStack::readStack);

    /** OPTIONAL_STREAM_CODEC that refuses empty stacks. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) {
                    // Throws IllegalArgumentException in both directions, where Minecraft throws
                    // Netty's EncoderException when writing and DecoderException when reading.
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                writeStack(buf, stack);
            },
            buf -> {
                ItemStack stack = readStack(buf);
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                return stack;
            });

    public static final ItemStack EMPTY = new ItemStack((Void) null);

    private final Item item;
    private final Map<DataComponentType<?>, Object> components;
    private int count;

    private ItemStack(Void unused) {
        this.item = null;
        this.components = new LinkedHashMap<>();
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
        this.components = new LinkedHashMap<>(this.item.components());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new LinkedHashMap<>(components);
    }

    // ---- item and count ----

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to amount items off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public ItemStack copyAndClear() {
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.isTagged(tag, getItem());
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    // ---- damage ----

    public boolean isDamageableItem() {
        // The unbreakable component is not checked, unlike Minecraft, where an unbreakable item
        // does not count as damageable.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    // ---- data components ----

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** Sets a component (null removes it) and returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (value == null) {
            return (T) components.remove(type);
        }
        return (T) components.put(type, value);
    }

    // NeoForge's holder-taking forms (a DeferredHolder is a Supplier of the type).

    public <T> T getOrDefault(Supplier<? extends DataComponentType<? extends T>> type, T fallback) {
        return getOrDefault(type.get(), fallback);
    }

    public <T> T set(Supplier<? extends DataComponentType<? super T>> type, T value) {
        return set(type.get(), value);
    }

    public Component getHoverName() {
        // A custom name component is never consulted in this stub; Minecraft's getHoverName
        // returns the stack's custom name first when one is set.
        return getItem().getName(this);
    }

    // ---- comparisons ----

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- saving ----

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        // The registries argument is ignored, and so is the one passed to parse; Minecraft encodes
        // and decodes through a serialization context built from those registries.
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        return CODEC.encode(this, NbtOps.INSTANCE, prefix).getOrThrow();
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        // A failed parse is dropped silently as an empty Optional, while Minecraft logs the error
        // before returning empty.
        return CODEC.parse(NbtOps.INSTANCE, tag).result();
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    // ---- helpers ----

    private static DataResult<Item> readItem(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        if (location == null || !BuiltInRegistries.ITEM.containsKey(location)) {
            return DataResult.error(() -> "Unknown item: " + id);
        }
        Item item = BuiltInRegistries.ITEM.get(location);
        return item == Items.AIR ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(item);
    }

    /** Components that differ from the item's defaults; an empty Optional marks a removed default. */
    private Map<DataComponentType<?>, Optional<?>> patch() {
        Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();
        Map<DataComponentType<?>, Object> defaults = getItem().components();
        components.forEach((type, value) -> {
            if (!Objects.equals(defaults.get(type), value)) {
                patch.put(type, Optional.of(value));
            }
        });
        defaults.keySet().forEach(type -> {
            if (!components.containsKey(type)) {
                patch.put(type, Optional.empty());
            }
        });
        return patch;
    }

    private static ItemStack fromPatch(Item item, int count, Map<DataComponentType<?>, Optional<?>> patch) {
        ItemStack stack = new ItemStack(item, count);
        patch.forEach((type, value) -> {
            if (value.isPresent()) {
                stack.components.put(type, value.get());
            } else {
                stack.components.remove(type);
            }
        });
        return stack;
    }

    private static void writeStack(RegistryFriendlyByteBuf buf, ItemStack stack) {
        if (stack.isEmpty()) {
            buf.writeVarInt(0);
            return;
        }
        buf.writeVarInt(stack.getCount());
        // The item goes out as its id string and the patch as a single list of flagged entries,
        // while Minecraft sends a numeric registry id and separate counts of set and removed
        // components. Bytes written by one form cannot be read by the other.
        buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        List<Map.Entry<DataComponentType<?>, Optional<?>>> entries = new ArrayList<>();
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : stack.patch().entrySet()) {
            if (entry.getKey().streamCodec() != null) {
                entries.add(entry);
            }
        }
        buf.writeVarInt(entries.size());
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : entries) {
            buf.writeUtf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey()).toString());
            buf.writeBoolean(entry.getValue().isPresent());
            if (entry.getValue().isPresent()) {
                writeValue(buf, entry.getKey(), entry.getValue().get());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void writeValue(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) {
        type.streamCodec().encode(buf, (T) value);
    }

    private static ItemStack readStack(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) {
            return EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf()));
        ItemStack stack = new ItemStack(item, count);
        int size = buf.readVarInt();
        for (int i = 0; i < size; i++) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(buf.readUtf()));
            if (buf.readBoolean()) {
                stack.components.put(type, type.streamCodec().decode(buf));
            } else {
                stack.components.remove(type);
            }
        }
        return stack;
    }

    /** Reads and writes a component patch map, each value through its type's codec. */
    private static final class PatchCodec implements Codec<Map<DataComponentType<?>, Optional<?>>> {
        @Override
        public <T> DataResult<Pair<Map<DataComponentType<?>, Optional<?>>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(stream -> {
                Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();
                List<String> errors = new ArrayList<>();
                stream.forEach(pair -> {
                    String key = ops.getStringValue(pair.getFirst()).result().orElse("");
                    boolean removed = key.startsWith("!");
                    ResourceLocation id = ResourceLocation.tryParse(removed ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getOptional(id).orElse(null);
                    if (type == null || type.codec() == null) {
                        errors.add("Unknown or unsaved component: " + key);
                    } else if (removed) {
                        patch.put(type, Optional.empty());
                    } else {
                        type.codec().parse(ops, pair.getSecond())
                                .ifSuccess(value -> patch.put(type, Optional.of(value)))
                                .ifError(error -> errors.add(key + ": " + error.message()));
                    }
                });
                return errors.isEmpty() ? DataResult.success(Pair.of(patch, input))
                        : DataResult.error(() -> String.join("; ", errors));
            });
        }

        @Override
        public <T> DataResult<T> encode(Map<DataComponentType<?>, Optional<?>> patch, DynamicOps<T> ops, T prefix) {
            T out = prefix;
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
                DataComponentType<?> type = entry.getKey();
                if (type.codec() == null) {
                    continue;
                }
                String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
                DataResult<T> value = entry.getValue().isEmpty() ? DataResult.success(ops.emptyMap())
                        : encodeValue(type, entry.getValue().get(), ops);
                if (value.result().isEmpty()) {
                    return value;
                }
                String key = entry.getValue().isEmpty() ? "!" + id : id;
                DataResult<T> merged = ops.mergeToMap(out, ops.createString(key), value.result().get());
                if (merged.result().isEmpty()) {
                    return merged;
                }
                out = merged.result().get();
            }
            return out == prefix ? DataResult.success(ops.emptyMap()) : DataResult.success(out);
        }

        @SuppressWarnings("unchecked")
        private static <T, V> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
            return type.codec().encodeStart(ops, (V) value);
        }
    }
}
