/*
 * Registers the forging recipe serializer under the craftbound namespace. The serializer reads
 * ForgingRecipe from data-pack JSON through a MapCodec and syncs it to clients with a StreamCodec.
 * Both paths build the recipe through the record constructor, so its positive-count and
 * positive-hits checks also reject bad decoded data.
 */
package com.zenderia.craftbound.blocks;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ForgingRecipeSerializer {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "craftbound");

    public static final Supplier<RecipeSerializer<ForgingRecipe>> FORGING =
            SERIALIZERS.register("forging", () -> new RecipeSerializer<>() {
                private final MapCodec<ForgingRecipe> codec = RecordCodecBuilder.mapCodec(instance -> instance.group(
                        Ingredient.CODEC.fieldOf("ingredient").forGetter(ForgingRecipe::ingredient),
                        Codec.INT.optionalFieldOf("count", 1).forGetter(ForgingRecipe::ingredientCount),
                        ItemStack.CODEC.fieldOf("result").forGetter(ForgingRecipe::result),
                        Codec.INT.optionalFieldOf("required_hits", 5).forGetter(ForgingRecipe::requiredHits)
                ).apply(instance, ForgingRecipe::new));

                // The field order is ingredient, count varint, result, hits varint; Java evaluates
                // constructor arguments left to right, so the decoder reads them back in that same
                // order.
                private final StreamCodec<RegistryFriendlyByteBuf, ForgingRecipe> streamCodec = StreamCodec.of(
                        (buffer, recipe) -> {
                            Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, recipe.ingredient());
                            buffer.writeVarInt(recipe.ingredientCount());
                            ItemStack.STREAM_CODEC.encode(buffer, recipe.result());
                            buffer.writeVarInt(recipe.requiredHits());
                        },
                        buffer -> new ForgingRecipe(
                                Ingredient.CONTENTS_STREAM_CODEC.decode(buffer),
                                buffer.readVarInt(),
                                ItemStack.STREAM_CODEC.decode(buffer),
                                buffer.readVarInt()
                        )
                );

                @Override
                public MapCodec<ForgingRecipe> codec() {
                    return codec;
                }

                @Override
                public StreamCodec<RegistryFriendlyByteBuf, ForgingRecipe> streamCodec() {
                    return streamCodec;
                }
            });

    private ForgingRecipeSerializer() {
    }
}
