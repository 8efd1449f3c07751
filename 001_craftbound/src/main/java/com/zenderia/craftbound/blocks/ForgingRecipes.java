package com.zenderia.craftbound.blocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

/**
 * Lookup over data-pack forging recipes combined with converted ones from AssemblyRecipes.
 */
public final class ForgingRecipes {
    private ForgingRecipes() {
    }

    /**
     * All forging recipes for the level: real data-pack recipes (sorted by id)
     * plus converted recipes (sorted by id).
     */
    public static List<RecipeHolder<ForgingRecipe>> getAll(Level level) {
        // Sorting by id string gives a stable order across calls.
        List<RecipeHolder<ForgingRecipe>> all = new ArrayList<>(
                level.getRecipeManager().getAllRecipesFor(ForgingRecipeType.FORGING.get()).stream()
                        .sorted(Comparator.comparing(holder -> holder.id().toString()))
                        .toList());

        List<RecipeHolder<ForgingRecipe>> converted = new ArrayList<>(AssemblyRecipes.getConvertedForging(level));
        // a converted recipe must not duplicate one of our own forging recipes
        converted.removeIf(vanilla -> all.stream().anyMatch(own ->
                ItemStack.isSameItem(own.value().result(), vanilla.value().result())));
        converted.sort(Comparator.comparing(holder -> holder.id().toString()));
        // Own recipes always come before converted ones.
        all.addAll(converted);
        return all;
    }

    public static Optional<RecipeHolder<ForgingRecipe>> get(Level level, ResourceLocation id) {
        // converted recipes are looked up before the recipe manager
        RecipeHolder<ForgingRecipe> converted = AssemblyRecipes.findConvertedForging(level, id);
        if (converted != null) {
            return Optional.of(converted);
        }
        return level.getRecipeManager().byKey(id)
                .filter(holder -> holder.value() instanceof ForgingRecipe)
                .map(holder -> (RecipeHolder<ForgingRecipe>) holder);
    }
}
