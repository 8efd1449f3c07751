/*
 * Registers the wood_working recipe serializer in the craftbound namespace through a deferred
 * register. Its codec and streamCodec return WoodWorkingRecipe's static codecs, so JSON loading
 * and network sync share one field layout. SERIALIZERS must be registered on the mod event bus
 * before WOOD_WORKING.get() is called.
 */
package com.zenderia.craftbound.blocks;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class WoodWorkingRecipeSerializer {
   public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "craftbound");
   public static final Supplier<RecipeSerializer<WoodWorkingRecipe>> WOOD_WORKING = SERIALIZERS.register("wood_working", () -> new RecipeSerializer<WoodWorkingRecipe>() {
      public MapCodec<WoodWorkingRecipe> codec() {
         return WoodWorkingRecipe.CODEC;
      }

      public StreamCodec<RegistryFriendlyByteBuf, WoodWorkingRecipe> streamCodec() {
         return WoodWorkingRecipe.STREAM_CODEC;
      }
   });

   private WoodWorkingRecipeSerializer() {
   }
}
