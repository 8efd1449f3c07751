// Stand-in for Minecraft's Ingredient: a recipe slot that accepts listed items and/or the items of tags.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    /** {"item": id}, {"tag": id} or a list of those; [] is the empty ingredient. */
    public static final Codec<Ingredient> CODEC = new IngredientCodec(true);
    /** CODEC that refuses the empty ingredient. */
    public static final Codec<Ingredient> CODEC_NONEMPTY = new IngredientCodec(false);

    /** The matching stacks (tags resolved), so the receiver gets plain item values. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                ItemStack[] items = ingredient.getItems();
                buf.writeVarInt(items.length);
                for (ItemStack stack : items) {
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
                }
            },
            buf -> {
                int size = buf.readVarInt();
                List<Value> values = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    values.add(new ItemValue(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)));
                }
                return values.isEmpty() ? EMPTY : new Ingredient(values);
            });

    private final List<Value> values;

    private Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks));
    }

    public static Ingredient of(Stream<ItemStack> stacks) {
        List<Value> values = stacks.filter(stack -> !stack.isEmpty()).<Value>map(ItemValue::new).toList();
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    /** Every stack this ingredient accepts, tags read from the item registry now. */
    public ItemStack[] getItems() {
        // The array is rebuilt on every call, with tags read from the registry each time and
        // stacks of the same item and components kept once, whereas Minecraft resolves the values
        // once and caches the array.
        List<ItemStack> stacks = new ArrayList<>();
        for (Value value : values) {
            for (ItemStack stack : value.getItems()) {
                if (stacks.stream().noneMatch(s -> ItemStack.isSameItemSameComponents(s, stack))) {
                    stacks.add(stack);
                }
            }
        }
        return stacks.toArray(new ItemStack[0]);
    }

    @Override
    public boolean test(ItemStack stack) {
        // An empty stack gives false here even when this is the empty ingredient, unlike
        // Minecraft, where the empty ingredient accepts an empty stack. Tag values are also
        // checked live against the stack rather than against a cached item list.
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        for (Value value : values) {
            if (value.test(stack)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ingredient ingredient && ingredient.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Ingredient" + values;
    }

    private interface Value {
        List<ItemStack> getItems();

        boolean test(ItemStack stack);
    }

    private record ItemValue(ItemStack item) implements Value {
        @Override
        public List<ItemStack> getItems() {
            return List.of(item.copy());
        }

        @Override
        public boolean test(ItemStack stack) {
            return stack.is(item.getItem());
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ItemValue value && value.item.getItem() == item.getItem();
        }

        @Override
        public int hashCode() {
            return item.getItem().hashCode();
        }

        @Override
        public String toString() {
            return "item " + item.getItem();
        }
    }

    private record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public List<ItemStack> getItems() {
            List<ItemStack> stacks = new ArrayList<>();
            BuiltInRegistries.ITEM.getTag(tag).ifPresent(set -> {
                for (Holder<Item> holder : set) {
                    stacks.add(new ItemStack(holder.value()));
                }
            });
            return stacks;
        }

        @Override
        public boolean test(ItemStack stack) {
            return stack.is(tag);
        }

        @Override
        public String toString() {
            return "tag " + tag.location();
        }
    }

    private static final class IngredientCodec implements Codec<Ingredient> {
        private final boolean allowEmpty;

        IngredientCodec(boolean allowEmpty) {
            this.allowEmpty = allowEmpty;
        }

        @Override
        public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
            Optional<List<T>> list = ops.getStream(input).result().map(Stream::toList);
            List<Value> values = new ArrayList<>();
            for (T element : list.orElse(List.of(input))) {
                DataResult<Value> value = readValue(ops, element);
                if (value.result().isEmpty()) {
                    return DataResult.error(() -> value.error().map(e -> e.message()).orElse("Bad ingredient"));
                }
                values.add(value.result().get());
            }
            if (values.isEmpty() && !allowEmpty) {
                return DataResult.error(() -> "Item array cannot be empty, at least one item must be defined");
            }
            return DataResult.success(Pair.of(values.isEmpty() ? EMPTY : new Ingredient(values), input));
        }

        private static <T> DataResult<Value> readValue(DynamicOps<T> ops, T element) {
            Dynamic<T> dynamic = new Dynamic<>(ops, element);
            Optional<String> item = dynamic.get("item").asString().result();
            Optional<String> tag = dynamic.get("tag").asString().result();
            if (item.isPresent() == tag.isPresent()) {
                return DataResult.error(() -> "An ingredient entry needs either \"item\" or \"tag\": " + element);
            }
            if (tag.isPresent()) {
                ResourceLocation id = ResourceLocation.tryParse(tag.get());
                return id == null ? DataResult.error(() -> "Bad tag id " + tag.get())
                        : DataResult.success(new TagValue(TagKey.create(Registries.ITEM, id)));
            }
            ResourceLocation id = ResourceLocation.tryParse(item.get());
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                return DataResult.error(() -> "Unknown item: " + item.get());
            }
            Item found = BuiltInRegistries.ITEM.get(id);
            if (found == Items.AIR) {
                return DataResult.error(() -> "Ingredient item must not be minecraft:air");
            }
            return DataResult.success(new ItemValue(new ItemStack(found)));
        }

        @Override
        public <T> DataResult<T> encode(Ingredient ingredient, DynamicOps<T> ops, T prefix) {
            if (ingredient.isEmpty() && !allowEmpty) {
                return DataResult.error(() -> "Item array cannot be empty, at least one item must be defined");
            }
            List<T> encoded = new ArrayList<>();
            for (Value value : ingredient.values) {
                String key = value instanceof TagValue ? "tag" : "item";
                String id = value instanceof TagValue tagValue ? tagValue.tag().location().toString()
                        : BuiltInRegistries.ITEM.getKey(((ItemValue) value).item().getItem()).toString();
                DataResult<T> map = ops.mergeToMap(ops.emptyMap(), ops.createString(key), ops.createString(id));
                if (map.result().isEmpty()) {
                    return map;
                }
                encoded.add(map.result().get());
            }
            if (encoded.size() == 1) {
                return DataResult.success(encoded.get(0));
            }
            return DataResult.success(ops.createList(encoded.stream()));
        }
    }
}
