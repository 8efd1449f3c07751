/*
 * Registers the assembly recipe type under the mod's namespace. RECIPE_TYPES must be registered on
 * the mod bus before ASSEMBLY is read.
 */
package com.zenderia.craftbound.blocks;

import com.zenderia.craftbound.CraftBound;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AssemblyRecipeType {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(Registries.RECIPE_TYPE, CraftBound.MODID);

    public static final Supplier<RecipeType<AssemblyRecipe>> ASSEMBLY = RECIPE_TYPES.register("assembly",
            () -> new RecipeType<AssemblyRecipe>() {
                @Override
                public String toString() {
                    // Gives the type a readable id-style name in logs and debug output, e.g.
                    // craftbound:assembly.
                    return CraftBound.MODID + ":assembly";
                }
            }
    );

    private AssemblyRecipeType() {
    }
}
