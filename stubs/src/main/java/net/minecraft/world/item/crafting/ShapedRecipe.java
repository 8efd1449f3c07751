// Stand-in for Minecraft's ShapedRecipe: a width x height pattern of ingredients (mirrored too) and a result.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    /** Vanilla JSON: {"pattern": ["##", "##"], "key": {"#": ingredient}, "result": stack, "group": ""}. */
    public static final MapCodec<ShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(ShapedRecipe::getGroup),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(ShapedRecipe::pattern),
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC_NONEMPTY).fieldOf("key").forGetter(ShapedRecipe::key),
            ItemStack.CODEC.fieldOf("result").forGetter(recipe -> recipe.result)
    ).apply(instance, ShapedRecipe::fromPattern));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC = StreamCodec.of(
            (buf, recipe) -> {
                // Only the group, the size, the cells and the result go over the wire, in this
                // order, with no crafting category or notification flag as Minecraft's codec
                // sends.
                buf.writeUtf(recipe.group);
                buf.writeVarInt(recipe.width);
                buf.writeVarInt(recipe.height);
                for (Ingredient ingredient : recipe.ingredients) {
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
                }
                ItemStack.STREAM_CODEC.encode(buf, recipe.result);
            },
            buf -> {
                String group = buf.readUtf();
                int width = buf.readVarInt();
                int height = buf.readVarInt();
                NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
                for (int i = 0; i < ingredients.size(); i++) {
                    ingredients.set(i, Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
                }
                return new ShapedRecipe(group, width, height, ingredients, ItemStack.STREAM_CODEC.decode(buf));
            });

    private final String group;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    /** ingredients are row-major, width * height of them (Ingredient.EMPTY for a blank cell). */
    public ShapedRecipe(String group, int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        if (ingredients.size() != width * height) {
            throw new IllegalArgumentException("Shaped recipe needs " + width * height + " ingredients");
        }
        this.group = group;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    /** Builds the recipe from pattern rows; ' ' is a blank cell, every other symbol must be in key. */
    public static ShapedRecipe fromPattern(String group, List<String> pattern, Map<String, Ingredient> key, ItemStack result) {
        int height = pattern.size();
        int width = height == 0 ? 0 : pattern.get(0).length();
        if (width == 0 || width > 3 || height > 3) {
            // These checks throw, so a bad pattern read through CODEC raises an exception rather
            // than the error result Minecraft returns. Unlike Minecraft, blank outer rows and
            // columns are kept instead of trimmed, and unused key symbols or longer keys are not
            // rejected.
            throw new IllegalArgumentException("Invalid pattern size " + width + "x" + height);
        }
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int y = 0; y < height; y++) {
            String row = pattern.get(y);
            if (row.length() != width) {
                throw new IllegalArgumentException("Pattern rows must be the same width");
            }
            for (int x = 0; x < width; x++) {
                String symbol = String.valueOf(row.charAt(x));
                if (!symbol.equals(" ")) {
                    Ingredient ingredient = key.get(symbol);
                    if (ingredient == null) {
                        throw new IllegalArgumentException("Pattern references undefined symbol '" + symbol + "'");
                    }
                    ingredients.set(x + y * width, ingredient);
                }
            }
        }
        return new ShapedRecipe(group, width, height, ingredients, result);
    }

    /** Pattern rows with one letter per distinct ingredient (for writing back). */
    private List<String> pattern() {
        // Letters are handed out in first-seen order, so written JSON uses A, B and so on instead
        // of the symbols that were read, while Minecraft writes back the pattern and key it
        // decoded; key() must assign the same letters in the same row-major order.
        List<Ingredient> distinct = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = ingredients.get(x + y * width);
                if (ingredient.isEmpty()) {
                    row.append(' ');
                } else {
                    if (!distinct.contains(ingredient)) {
                        distinct.add(ingredient);
                    }
                    row.append((char) ('A' + distinct.indexOf(ingredient)));
                }
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private Map<String, Ingredient> key() {
        Map<String, Ingredient> key = new LinkedHashMap<>();
        for (Ingredient ingredient : ingredients) {
            if (!ingredient.isEmpty() && !key.containsValue(ingredient)) {
                key.put(String.valueOf((char) ('A' + key.size())), ingredient);
            }
        }
        return key;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    public String getGroup() {
        return group;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != width || input.height() != height) {
            return false;
        }
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack stack = input.getItem(x, y);
                if (ingredient.isEmpty() ? !stack.isEmpty() : !ingredient.test(stack)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int gridWidth, int gridHeight) {
        return gridWidth >= width && gridHeight >= height;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }
}
