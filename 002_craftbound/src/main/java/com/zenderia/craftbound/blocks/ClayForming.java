/*
 * Registers the clay forming recipe type and its serializer under the "craftbound" namespace, and
 * lets code list or look up those recipes through a level's recipe manager. The serializer pairs
 * the recipe's map codec (the layer text format) with a stream codec that writes the shape bits,
 * the result stack and the hit count in a fixed order. getAll and find both read from the recipe
 * manager through TYPE, so TYPE must already be registered when they are called.
 */
package com.zenderia.craftbound.blocks;

import com.mojang.serialization.MapCodec;

import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registry objects for the CraftBound Clay Forming recipe.
 */
public final class ClayForming {

    /**
     * Deferred registers keep their entries until they are attached to the mod event bus; calling
     * get() on TYPE or SERIALIZER before registration has happened fails.
     */
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "craftbound");

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "craftbound");

    /** The clay forming recipe type; toString gives its id. */
    public static final Supplier<RecipeType<ClayFormingRecipe>> TYPE =
            RECIPE_TYPES.register("clay_forming", () -> new RecipeType<>() {
                @Override
                public String toString() {
                    return "craftbound:clay_forming";
                }
            });

    public static final Supplier<RecipeSerializer<ClayFormingRecipe>> SERIALIZER =
            SERIALIZERS.register("clay_forming", () -> new RecipeSerializer<ClayFormingRecipe>() {

                // The writer and the reader must keep the same field order: long array, item
                // stack, then varint. Decoding goes through the recipe constructor, so its checks
                // run again on the receiving side.
                private final StreamCodec<RegistryFriendlyByteBuf, ClayFormingRecipe> streamCodec =
                        StreamCodec.of(
                                (buf, recipe) -> {
                                    buf.writeLongArray(recipe.bits());
                                    ItemStack.STREAM_CODEC.encode(buf, recipe.result());
                                    buf.writeVarInt(recipe.requiredHits());
                                },
                                buf -> new ClayFormingRecipe(buf.readLongArray(),
                                        ItemStack.STREAM_CODEC.decode(buf),
                                        buf.readVarInt()));

                @Override
                public MapCodec<ClayFormingRecipe> codec() {
                    // Datapack JSON uses the layer text format defined in ClayFormingRecipe.CODEC.
                    return ClayFormingRecipe.CODEC;
                }

                @Override
                public StreamCodec<RegistryFriendlyByteBuf, ClayFormingRecipe> streamCodec() {
                    return streamCodec;
                }
            });

    private ClayForming() {
    }

    /** All clay forming recipes, sorted by id. */
    public static List<RecipeHolder<ClayFormingRecipe>> getAll(Level level) {
        // Sorting by the id string gives a fixed order no matter how the recipe manager iterates,
        // for example "craftbound:bowl" before "craftbound:cup". toList returns an unmodifiable
        // list.
        return level.getRecipeManager().getAllRecipesFor(TYPE.get()).stream()
                .sorted(Comparator.comparing(h -> h.id().toString()))
                .toList();
    }

    /**
     * Returns null for a null id or an unknown id. It rebuilds and sorts the full list on every
     * call and then scans it in order.
     */
    public static RecipeHolder<ClayFormingRecipe> find(Level level, ResourceLocation id) {
        if (id == null) {
            return null;
        }
        for (RecipeHolder<ClayFormingRecipe> holder : getAll(level)) {
            if (holder.id().equals(id)) {
                return holder;
            }
        }
        return null;
    }
}
