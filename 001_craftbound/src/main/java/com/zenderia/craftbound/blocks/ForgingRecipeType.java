/*
 * Registers the forging recipe type under the craftbound namespace; FORGING is a supplier that
 * resolves after registration, and the anonymous type only overrides toString.
 */
package com.zenderia.craftbound.blocks;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ForgingRecipeType {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "craftbound");

    public static final Supplier<RecipeType<ForgingRecipe>> FORGING =
            RECIPE_TYPES.register("forging", () -> new RecipeType<>() {
                @Override
                public String toString() {
                    // Readable id used when the type is printed.
                    return "craftbound:forging";
                }
            });

    private ForgingRecipeType() {
    }
}
