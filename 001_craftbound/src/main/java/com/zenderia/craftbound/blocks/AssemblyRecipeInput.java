/*
 * Fixed nine-stack snapshot of an assembly grid, used as recipe input.
 */
package com.zenderia.craftbound.blocks;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

public final class AssemblyRecipeInput implements RecipeInput {
    private final List<ItemStack> items;

    public AssemblyRecipeInput(List<ItemStack> items) {
        if (items.size() != AssemblyRecipe.GRID_SIZE) {
            throw new IllegalArgumentException("Assembly input must contain exactly " + AssemblyRecipe.GRID_SIZE + " slots");
        }
        // Copies each stack into an immutable list, so later changes to the source inventory do
        // not affect matching.
        this.items = items.stream().map(ItemStack::copy).toList();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public int size() {
        return items.size();
    }
}
