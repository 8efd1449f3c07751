/*
 * Immutable recipe that turns at least ingredientCount of a matching stack into a copy of result
 * after requiredHits hammer hits. The compact constructor rejects a count or hit total below 1 and
 * stores a copy of the result. Every result getter returns a fresh copy, so callers cannot change
 * the stored stack.
 */
package com.zenderia.craftbound.blocks;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

public record ForgingRecipe(Ingredient ingredient, int ingredientCount, ItemStack result, int requiredHits)
        implements Recipe<SingleRecipeInput> {
    public ForgingRecipe {
        if (ingredientCount < 1) {
            throw new IllegalArgumentException("Ingredient count must be positive");
        }
        if (requiredHits < 1) {
            throw new IllegalArgumentException("Required hits must be positive");
        }
        // Copying here and in result() keeps the record's stack isolated from both the constructor
        // argument and callers.
        result = result.copy();
    }

    public ItemStack result() {
        return result.copy();
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        ItemStack stack = input.getItem(0);
        // Only slot 0 is checked, and its count must reach ingredientCount, e.g. 2 items fail a
        // recipe needing 3.
        return !stack.isEmpty() && stack.getCount() >= ingredientCount && ingredient.test(stack);
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Not grid-based, so any dimensions are accepted.
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ForgingRecipeSerializer.FORGING.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ForgingRecipeType.FORGING.get();
    }
}
