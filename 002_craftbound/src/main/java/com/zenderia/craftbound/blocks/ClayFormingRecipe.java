/*
 * Holds an immutable 16x16x16 clay shape as a bitmask, together with the result stack and the
 * number of hits required. CODEC reads the shape as text layers through bitsFromLayers and writes
 * it back through toLayers, which uses the same mirroring, so the two convert in both directions.
 * The constructor validates its input and stores copies, and the getters hand out copies. The
 * Recipe methods never match an input and never fit a crafting grid, so the recipe is only reached
 * by its type.
 */
package com.zenderia.craftbound.blocks;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Clay Forming recipe: a 16x16x16 clay shape whose completion yields a fixed result.
 * The shape is stored as 64 longs (4096 bits, bit index = y*256 + z*16 + x). The ItemStack result
 * has no item inputs — the completed clay shape itself is the ingredient.
 */
public final class ClayFormingRecipe implements Recipe<AssemblyRecipeInput> {

    public static final int SIZE = 16;
    /**
     * VOLUME >> 6 gives 64 words of 64 bits each, one bit per voxel.
     */
    public static final int VOLUME = SIZE * SIZE * SIZE; // 4096
    public static final int DEFAULT_HITS = 3;

    /**
     * Voxel i lives in word i >> 6 at bit i & 63. For example, x=3, y=1, z=2 gives i = 256 + 32 +
     * 3 = 291, which is word 4, bit 35.
     */
    private final long[] bits;
    /**
     * Pixel count is computed once, which is valid because the bits array is never changed after
     * construction.
     */
    private final int count;
    private final ItemStack result;
    private final int requiredHits;

    /**
     * required_hits may be left out and then defaults to 3. On encode, toLayers always writes 16
     * layers of 16 rows of 16 characters, even if the source layout was shorter.
     */
    public static final MapCodec<ClayFormingRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.listOf().listOf().fieldOf("layers").forGetter(ClayFormingRecipe::toLayers),
            ItemStack.CODEC.fieldOf("result").forGetter(ClayFormingRecipe::result),
            Codec.INT.optionalFieldOf("required_hits", DEFAULT_HITS).forGetter(ClayFormingRecipe::requiredHits)
    ).apply(instance, (layers, result, hits) ->
            new ClayFormingRecipe(bitsFromLayers(layers), result, hits)));

    public ClayFormingRecipe(long[] bits, ItemStack result, int requiredHits) {
        // Rejects a wrong word count, an empty result, fewer than one hit and a shape with no set
        // bits. A failing check throws IllegalArgumentException, both while parsing and while
        // decoding from the stream.
        if (bits.length != (VOLUME >> 6)) {
            throw new IllegalArgumentException("Clay shape must be 16x16x16");
        }
        if (result.isEmpty()) {
            throw new IllegalArgumentException("Clay forming result cannot be empty");
        }
        if (requiredHits < 1) {
            throw new IllegalArgumentException("Clay forming must require at least one hit");
        }
        int total = 0;
        for (long word : bits) {
            total += Long.bitCount(word);
        }
        if (total == 0) {
            throw new IllegalArgumentException("Clay shape cannot be empty");
        }
        // Storing copies means later changes to the caller's array or stack cannot alter the
        // recipe.
        this.bits = bits.clone();
        this.count = total;
        this.result = result.copy();
        this.requiredHits = requiredHits;
    }

    public static int index(int x, int y, int z) {
        return (y * SIZE * SIZE) + (z * SIZE) + x;
    }

    public static boolean inRange(int x, int y, int z) {
        return x >= 0 && x < SIZE && y >= 0 && y < SIZE && z >= 0 && z < SIZE;
    }

    public boolean has(int x, int y, int z) {
        if (!inRange(x, y, z)) {
            return false;
        }
        int i = index(x, y, z);
        // Coordinates outside 0..15 return false instead of throwing. Inside the range, the word
        // is shifted right by the bit offset and masked to its lowest bit.
        return ((bits[i >> 6] >>> (i & 63)) & 1L) != 0L;
    }

    /**
     * Returns a copy, so callers such as the stream codec cannot modify the shape.
     */
    public long[] bits() {
        return bits.clone();
    }

    public int pixelCount() {
        return count;
    }

    public int requiredHits() {
        return requiredHits;
    }

    public ItemStack result() {
        return result.copy();
    }

    /**
     * Parses the layer layout (up to 16 layers of up to 16 rows of up to 16 chars, '#' = clay pixel).
     * Rows and columns are mirrored onto z and x.
     */
    public static long[] bitsFromLayers(List<List<String>> layers) {
        // Shorter inputs are allowed: missing layers, rows or columns stay empty. Any character
        // other than '#' also counts as empty.
        if (layers.size() > SIZE) {
            throw new IllegalArgumentException("Clay shape has more than " + SIZE + " layers");
        }

        long[] bits = new long[VOLUME >> 6];
        for (int y = 0; y < layers.size(); y++) {
            List<String> rows = layers.get(y);
            if (rows.size() > SIZE) {
                throw new IllegalArgumentException("Clay layer " + y + " has more than " + SIZE + " rows");
            }
            for (int row = 0; row < rows.size(); row++) {
                String line = rows.get(row);
                if (line.length() > SIZE) {
                    throw new IllegalArgumentException("Clay layer " + y + " row " + row + " is longer than " + SIZE);
                }
                for (int col = 0; col < line.length(); col++) {
                    if (line.charAt(col) == '#') {
                        // Layout cell (row, col) maps to x = 15 - col, z = 15 - row.
                        int i = index(SIZE - 1 - col, y, SIZE - 1 - row);
                        bits[i >> 6] |= 1L << (i & 63);
                    }
                }
            }
        }
        return bits;
    }

    /** Renders the shape back to the full 16x16x16 layer layout. */
    private List<List<String>> toLayers() {
        List<List<String>> layers = new ArrayList<>();
        for (int y = 0; y < SIZE; y++) {
            List<String> rows = new ArrayList<>();
            for (int row = 0; row < SIZE; row++) {
                StringBuilder line = new StringBuilder();
                for (int col = 0; col < SIZE; col++) {
                    // Uses the same mirror as bitsFromLayers, so parsing this output gives back
                    // the same bits.
                    line.append(has(SIZE - 1 - col, y, SIZE - 1 - row) ? '#' : '.');
                }
                rows.add(line.toString());
            }
            layers.add(rows);
        }
        return layers;
    }

    // --- Recipe interface: this recipe never matches an input ---

    @Override
    public boolean matches(AssemblyRecipeInput input, Level level) {
        // Always false, so the vanilla crafting lookup never selects this recipe.
        return false;
    }

    @Override
    public ItemStack assemble(AssemblyRecipeInput input, HolderLookup.Provider registries) {
        return this.result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // No grid size fits, which keeps the recipe out of grid-based crafting.
        return false;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return this.result.copy();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ClayForming.SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ClayForming.TYPE.get();
    }

    /** Special recipes are excluded from the recipe book. */
    @Override
    public boolean isSpecial() {
        return true;
    }
}
