/*
 * Registers the assembly recipe serializer. It uses the recipe's JSON codec for data files and its
 * own stream codec to sync recipes to clients. The network format is nine ingredients in slot
 * order, then the result stack, then the hit count as a VarInt. The encoder and decoder must keep
 * this exact order.
 */
package com.zenderia.craftbound.blocks;

import com.mojang.serialization.MapCodec;
import com.zenderia.craftbound.CraftBound;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AssemblyRecipeSerializer {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, CraftBound.MODID);

    public static final Supplier<RecipeSerializer<AssemblyRecipe>> ASSEMBLY = SERIALIZERS.register("assembly",
            () -> new RecipeSerializer<AssemblyRecipe>() {
                private final StreamCodec<RegistryFriendlyByteBuf, AssemblyRecipe> streamCodec = StreamCodec.of(
                        (buf, recipe) -> {
                            // Relies on getIngredients returning exactly nine entries, which
                            // matches the decoder's fixed nine reads.
                            for (Ingredient ingredient : recipe.getIngredients()) {
                                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
                            }
                            // The result goes through getResultItem, which already returns a copy.
                            ItemStack.STREAM_CODEC.encode(buf, recipe.getResultItem(buf.registryAccess()));
                            buf.writeVarInt(recipe.requiredHits());
                        },
                        buf -> {
                            List<Ingredient> ingredients = new ArrayList<>(AssemblyRecipe.GRID_SIZE);
                            for (int i = 0; i < AssemblyRecipe.GRID_SIZE; i++) {
                                ingredients.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
                            }
                            ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
                            int requiredHits = buf.readVarInt();
                            // Rebuilt through the positional constructor, which repeats its
                            // checks. A malformed packet therefore throws instead of producing an
                            // invalid recipe.
                            return new AssemblyRecipe(ingredients, result, requiredHits);
                        }
                );

                @Override
                public MapCodec<AssemblyRecipe> codec() {
                    // Data files share the recipe's codec, so every JSON format it accepts is
                    // accepted here too.
                    return AssemblyRecipe.codec();
                }

                @Override
                public StreamCodec<RegistryFriendlyByteBuf, AssemblyRecipe> streamCodec() {
                    return streamCodec;
                }
            }
    );

    private AssemblyRecipeSerializer() {
    }
}
