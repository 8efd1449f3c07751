/*
 * Static helpers that find wood-working recipes and compute their outputs. getAll lists recipes of
 * the registered type, sorted and optionally filtered by kind. acceptsInput decides whether an
 * item fits a recipe, and resultFor turns an accepted item into either the fixed result or, for
 * templates, an item found in the registry by constructed name. isValidInput, sampleInputs and
 * previewFor build on resultFor to validate slots and to show an output even when the real input
 * yields none.
 */
package com.zenderia.craftbound.blocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

public final class WoodWorkingRecipes {
   private WoodWorkingRecipes() {
   }

   /**
    * Sorting by id string gives callers the same order on every call.
    */
   public static List<RecipeHolder<WoodWorkingRecipe>> getAll(Level level) {
      return level.getRecipeManager()
         .getAllRecipesFor(WoodWorkingRecipeType.WOOD_WORKING.get())
         .stream()
         .sorted(Comparator.comparing(h -> h.id().toString()))
         .toList();
   }

   public static List<RecipeHolder<WoodWorkingRecipe>> getAll(Level level, String kind) {
      return getAll(level).stream().filter(h -> h.value().kind().equals(kind)).toList();
   }

   /**
    * Linear scan of all recipes; both a null id and an unknown id return null.
    */
   public static RecipeHolder<WoodWorkingRecipe> find(Level level, ResourceLocation id) {
      if (id == null) {
         return null;
      } else {
         for (RecipeHolder<WoodWorkingRecipe> holder : getAll(level)) {
            if (holder.id().equals(id)) {
               return holder;
            }
         }

         return null;
      }
   }

   /**
    * Checks in order: an empty stack fails, explicit recipes test their ingredient, templates
    * without a family accept any planks, and templates with a family accept family items or, for
    * kind "stone", anything passing looksLikeStone.
    */
   public static boolean acceptsInput(WoodWorkingRecipe recipe, ItemStack stack) {
      if (stack.isEmpty()) {
         return false;
      } else if (!recipe.isTemplate()) {
         return recipe.explicitIngredient().test(stack);
      } else if (recipe.family() == null) {
         return stack.is(ItemTags.PLANKS);
      } else {
         return recipe.family().test(stack) || ("stone".equals(recipe.kind()) && looksLikeStone(stack));
      }
   }

   // Heuristic: pickaxe-mineable blocks that play the bass drum sound count as stone.
   public static boolean looksLikeStone(ItemStack stack) {
      if (stack.getItem() instanceof BlockItem blockItem) {
         BlockState state = blockItem.getBlock().defaultBlockState();
         return state.is(BlockTags.MINEABLE_WITH_PICKAXE) && state.instrument() == NoteBlockInstrument.BASEDRUM;
      } else {
         return false;
      }
   }

   /**
    * Planks pass for "wood" without consulting recipes, so this works even with a null level; for
    * everything else a null level means false.
    */
   public static boolean isValidInput(Level level, ItemStack stack, String kind) {
      if (stack.isEmpty()) {
         return false;
      } else if ("wood".equals(kind) && stack.is(ItemTags.PLANKS)) {
         return true;
      } else if (level == null) {
         return false;
      } else {
         for (RecipeHolder<WoodWorkingRecipe> holder : getAll(level, kind)) {
            if (!resultFor(holder.value(), stack).isEmpty()) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Accepts the stack if any of the three kinds has a recipe producing something from it.
    */
   public static boolean isValidInput(Level level, ItemStack stack) {
      return isValidInput(level, stack, "wood") || isValidInput(level, stack, "stone") || isValidInput(level, stack, "leather");
   }

   // Builds result item names from the input path with common material suffixes stripped.
   private static List<String> candidates(String path, String prefix, String suffix) {
      Set<String> bases = new LinkedHashSet<>();
      bases.add(path);
      if (path.endsWith("_planks")) {
         bases.add(path.substring(0, path.length() - "_planks".length()));
      }

      if (path.endsWith("_block")) {
         bases.add(path.substring(0, path.length() - "_block".length()));
      }

      if (path.endsWith("s") && path.length() > 1) {
         bases.add(path.substring(0, path.length() - 1));
      }

      if (path.endsWith("_planks") && path.endsWith("s")) {
         bases.add(path.substring(0, path.length() - "_planks".length()));
      }

      List<String> names = new ArrayList<>();

      for (String base : bases) {
         names.add(prefix + base + suffix);
      }

      return names;
   }

   public static ItemStack resultFor(WoodWorkingRecipe recipe, ItemStack input) {
      if (!acceptsInput(recipe, input)) {
         return ItemStack.EMPTY;
      } else if (!recipe.isTemplate()) {
         return recipe.explicitResult();
      } else {
         // Template results stay in the input item's namespace; the first registered candidate
         // wins.
         ResourceLocation key = BuiltInRegistries.ITEM.getKey(input.getItem());

         for (String name : candidates(key.getPath(), recipe.prefix(), recipe.suffix())) {
            ResourceLocation resultId = ResourceLocation.fromNamespaceAndPath(key.getNamespace(), name);
            // Skipping the input's own id stops an item from turning into itself when prefix and
            // suffix produce its unchanged name.
            if (!resultId.equals(key) && BuiltInRegistries.ITEM.containsKey(resultId)) {
               Item item = BuiltInRegistries.ITEM.get(resultId);
               if (item != Items.AIR) {
                  return new ItemStack(item, recipe.count());
               }
            }
         }

         return ItemStack.EMPTY;
      }
   }

   /**
    * Explicit recipes list their ingredient items, family templates list the family items plus,
    * for stone, every registry item passing the heuristic, and templates without a family list the
    * planks tag.
    */
   public static List<ItemStack> sampleInputs(WoodWorkingRecipe recipe) {
      List<ItemStack> inputs = new ArrayList<>();
      if (!recipe.isTemplate()) {
         for (ItemStack stack : recipe.explicitIngredient().getItems()) {
            inputs.add(stack.copy());
         }
      } else if (recipe.family() != null) {
         for (ItemStack stack : recipe.family().getItems()) {
            inputs.add(stack.copy());
         }

         if ("stone".equals(recipe.kind())) {
            for (Item item : BuiltInRegistries.ITEM) {
               ItemStack stack = new ItemStack(item);
               // The noneMatch check keeps items that the family already listed from appearing
               // twice.
               if (looksLikeStone(stack) && inputs.stream().noneMatch(in -> in.getItem() == item)) {
                  inputs.add(stack);
               }
            }
         }
      } else {
         BuiltInRegistries.ITEM
            .getTag(ItemTags.PLANKS)
            .ifPresent(tag -> tag.forEach(holder -> inputs.add(new ItemStack(holder.value()))));
      }

      return inputs;
   }

   /**
    * Falls back to the first sample input that produces a result, giving a preview when the actual
    * input does not fit; returns EMPTY if none does.
    */
   public static ItemStack previewFor(WoodWorkingRecipe recipe, ItemStack input) {
      ItemStack result = resultFor(recipe, input);
      if (!result.isEmpty()) {
         return result;
      } else {
         for (ItemStack sample : sampleInputs(recipe)) {
            result = resultFor(recipe, sample);
            if (!result.isEmpty()) {
               return result;
            }
         }

         return ItemStack.EMPTY;
      }
   }
}
