/*
 * Defines a recipe over a 6x6 grid pattern, stored as a bitmask in a long, that runs in one of two
 * modes. In explicit mode a fixed ingredient yields a fixed result. In template mode the result
 * item is named from the input item's id plus a prefix or suffix. CODEC reads the JSON form, with
 * the pattern given as six strings of 0s and 1s, and STREAM_CODEC writes the same fields in a
 * fixed order for network sync. Both matches and assemble delegate to
 * WoodWorkingRecipes.resultFor, so a recipe matches exactly when a result can be computed for the
 * item in slot 0.
 */
package com.zenderia.craftbound.blocks;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

public final class WoodWorkingRecipe implements Recipe<SingleRecipeInput> {
   public static final int SIZE = 6;
   /**
    * 36 is SIZE squared, so every cell index fits in one long with bits to spare.
    */
   public static final int CELLS = 36;
   // One bit per cell of the 6x6 grid, row-major; a set bit marks a removed cell.
   private final long pattern;
   /**
    * Null when absent; in template mode it acts as a family filter, and null there means any
    * planks.
    */
   private final Ingredient ingredient;
   /**
    * ItemStack.EMPTY here marks template mode; isTemplate tests only this field.
    */
   private final ItemStack result;
   private final String suffix;
   /**
    * Only used for template results; an explicit result keeps its own stack count.
    */
   private final int count;
   /**
    * Defaults to "wood"; "stone" additionally admits blocks that pass the stone heuristic, and
    * WoodWorkingRecipes.getAll filters on it.
    */
   private final String kind;
   private final String prefix;
   /**
    * Converts between the JSON list of row strings and the packed bitmask, parsing on decode and
    * rebuilding rows on encode.
    */
   private static final Codec<Long> PATTERN_CODEC = Codec.STRING
      .listOf()
      .comapFlatMap(WoodWorkingRecipe::parsePattern, WoodWorkingRecipe::patternRows);
   public static final MapCodec<WoodWorkingRecipe> CODEC = RecordCodecBuilder.mapCodec(
      instance -> instance.group(
            PATTERN_CODEC.fieldOf("pattern").forGetter(WoodWorkingRecipe::pattern),
            Ingredient.CODEC.optionalFieldOf("ingredient").forGetter(r -> Optional.ofNullable(r.ingredient)),
            ItemStack.CODEC.optionalFieldOf("result").forGetter(r -> r.result.isEmpty() ? Optional.empty() : Optional.of(r.result)),
            Codec.STRING.optionalFieldOf("result_suffix", "").forGetter(WoodWorkingRecipe::suffix),
            Codec.intRange(1, 64).optionalFieldOf("count", 1).forGetter(WoodWorkingRecipe::count),
            Codec.STRING.optionalFieldOf("kind", "wood").forGetter(WoodWorkingRecipe::kind),
            Codec.STRING.optionalFieldOf("result_prefix", "").forGetter(WoodWorkingRecipe::prefix)
         )
         .apply(instance, WoodWorkingRecipe::new)
   );
   /**
    * A boolean presence flag precedes each optional field, and the decoder reads the fields back
    * in exactly this order.
    */
   public static final StreamCodec<RegistryFriendlyByteBuf, WoodWorkingRecipe> STREAM_CODEC = StreamCodec.of((buf, recipe) -> {
      buf.writeLong(recipe.pattern);
      buf.writeBoolean(recipe.ingredient != null);
      if (recipe.ingredient != null) {
         Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.ingredient);
      }

      buf.writeBoolean(!recipe.result.isEmpty());
      if (!recipe.result.isEmpty()) {
         ItemStack.STREAM_CODEC.encode(buf, recipe.result);
      }

      buf.writeUtf(recipe.suffix);
      buf.writeVarInt(recipe.count);
      buf.writeUtf(recipe.kind);
      buf.writeUtf(recipe.prefix);
   }, buf -> {
      long pattern = buf.readLong();
      Optional<Ingredient> ingredient = buf.readBoolean() ? Optional.of(Ingredient.CONTENTS_STREAM_CODEC.decode(buf)) : Optional.empty();
      Optional<ItemStack> result = buf.readBoolean() ? Optional.of(ItemStack.STREAM_CODEC.decode(buf)) : Optional.empty();
      String suffix = buf.readUtf();
      int count = buf.readVarInt();
      String kind = buf.readUtf();
      String prefix = buf.readUtf();
      return new WoodWorkingRecipe(pattern, ingredient, result, suffix, count, kind, prefix);
   });

   /**
    * Stores a copy of the result and rejects recipes in neither mode. For example, ingredient
    * present, result missing and suffix "_slab" is a valid template, while a missing result with
    * empty suffix and prefix throws.
    */
   public WoodWorkingRecipe(long pattern, Optional<Ingredient> ingredient, Optional<ItemStack> result, String suffix, int count, String kind, String prefix) {
      this.pattern = pattern;
      this.ingredient = ingredient.orElse(null);
      this.result = result.map(ItemStack::copy).orElse(ItemStack.EMPTY);
      this.suffix = suffix;
      this.count = count;
      this.kind = kind;
      this.prefix = prefix;
      boolean explicit = this.ingredient != null && !this.result.isEmpty();
      // A non-empty prefix alone also qualifies, despite the message naming only result_suffix.
      boolean template = this.result.isEmpty() && (!suffix.isEmpty() || !prefix.isEmpty());
      if (!explicit && !template) {
         throw new IllegalArgumentException("wood_working: need either ingredient+result or result_suffix");
      }
   }

   public long pattern() {
      return this.pattern;
   }

   public boolean isTemplate() {
      return this.result.isEmpty();
   }

   /**
    * Null in template mode, so callers must check isTemplate first; family below is the mirror
    * case.
    */
   public Ingredient explicitIngredient() {
      return this.isTemplate() ? null : this.ingredient;
   }

   public Ingredient family() {
      return this.isTemplate() ? this.ingredient : null;
   }

   public String prefix() {
      return this.prefix;
   }

   /**
    * Hands out a copy so callers cannot mutate the stored stack.
    */
   public ItemStack explicitResult() {
      return this.result.copy();
   }

   public String suffix() {
      return this.suffix;
   }

   public String kind() {
      return this.kind;
   }

   public boolean isStone() {
      return "stone".equals(this.kind);
   }

   public int count() {
      return this.count;
   }

   /**
    * Cells are numbered row * 6 + col, so row 1, col 2 reads bit 8.
    */
   public boolean isRemoved(int cell) {
      return (this.pattern >> cell & 1L) != 0L;
   }

   /**
    * Rejects wrong row counts, wrong row lengths and any character other than 0 or 1; e.g. first
    * row "100001" sets bits 0 and 5.
    */
   private static DataResult<Long> parsePattern(List<String> rows) {
      if (rows.size() != SIZE) {
         return DataResult.error(() -> "pattern must have 6 rows");
      }

      long bits = 0L;

      for (int row = 0; row < SIZE; row++) {
         String line = rows.get(row);
         if (line.length() != SIZE) {
            return DataResult.error(() -> "each pattern row must have 6 chars");
         }

         for (int col = 0; col < SIZE; col++) {
            char c = line.charAt(col);
            if (c == '1') {
               // The addition binds tighter than the shift, and the long literal keeps shifts
               // above 31 from wrapping.
               bits |= 1L << row * SIZE + col;
            } else if (c != '0') {
               return DataResult.error(() -> "pattern may only contain 0 and 1");
            }
         }
      }

      return DataResult.success(bits);
   }

   /**
    * Inverse of parsePattern; bits at 36 and above are not written out.
    */
   private static List<String> patternRows(long bits) {
      List<String> rows = new ArrayList<>();

      for (int row = 0; row < SIZE; row++) {
         StringBuilder line = new StringBuilder();

         for (int col = 0; col < SIZE; col++) {
            line.append((bits >> row * SIZE + col & 1L) != 0L ? '1' : '0');
         }

         rows.add(line.toString());
      }

      return rows;
   }

   /**
    * Only slot 0 of the input is examined.
    */
   @Override
   public boolean matches(SingleRecipeInput input, Level level) {
      return !WoodWorkingRecipes.resultFor(this, input.getItem(0)).isEmpty();
   }

   @Override
   public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
      return WoodWorkingRecipes.resultFor(this, input.getItem(0));
   }

   @Override
   public boolean canCraftInDimensions(int width, int height) {
      return true;
   }

   /**
    * Returns EMPTY for template recipes, since their output depends on the input item.
    */
   @Override
   public ItemStack getResultItem(HolderLookup.Provider registries) {
      return this.result.copy();
   }

   @Override
   public boolean isSpecial() {
      return true;
   }

   /**
    * Both lookups need their deferred registers to have been registered before the first call.
    */
   @Override
   public RecipeSerializer<?> getSerializer() {
      return WoodWorkingRecipeSerializer.WOOD_WORKING.get();
   }

   @Override
   public RecipeType<?> getType() {
      return WoodWorkingRecipeType.WOOD_WORKING.get();
   }
}
