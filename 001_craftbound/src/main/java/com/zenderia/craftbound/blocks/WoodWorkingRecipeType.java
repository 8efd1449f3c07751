/*
 * Registers the wood_working recipe type in the craftbound namespace; the anonymous type overrides
 * only toString, and WoodWorkingRecipes.getAll uses this instance to query the recipe manager.
 */
package com.zenderia.craftbound.blocks;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class WoodWorkingRecipeType {
   public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(Registries.RECIPE_TYPE, "craftbound");
   public static final Supplier<RecipeType<WoodWorkingRecipe>> WOOD_WORKING = RECIPE_TYPES.register(
      "wood_working", () -> new RecipeType<WoodWorkingRecipe>() {
         @Override
         public String toString() {
            return "craftbound:wood_working";
         }
      }
   );

   private WoodWorkingRecipeType() {
   }
}
