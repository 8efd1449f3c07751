/*
 * Immutable 3×3 recipe for the assembly recipe type. Every form of input is normalised into a
 * fixed list of nine ingredients, where slot = row * 3 + column and unused cells hold empty
 * ingredients. The JSON codec accepts three placement formats: an ingredients list with optional
 * slot numbers, a slot-number map, and a pattern with a key. The six-argument constructor merges
 * these in a fixed priority order. The positional constructors take an already ordered list, which
 * is what the network decoder uses. Matching compares each of the nine cells exactly, with no
 * shifting or mirroring.
 */
package com.zenderia.craftbound.blocks;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public final class AssemblyRecipe implements Recipe<AssemblyRecipeInput> {
    /**
     * Number of cells in the 3×3 grid, in row-major order. Inputs, the stored list and the network
     * format all use exactly this many entries.
     */
    public static final int GRID_SIZE = 9;
    /**
     * Used when the JSON has no hits field, and by the two-argument constructor.
     */
    public static final int DEFAULT_HITS = 3;

    /**
     * 原始配方项：支持可选的 slot（0-8）
     */
    public record RawIngredient(Optional<Integer> slot, Ingredient ingredient) {
    }

    /**
     * Reads one entry of the ingredients list in either of two shapes: {"slot": 4, "ingredient":
     * {...}}, or the ingredient object itself with an extra slot field beside its own fields.
     */
    private static final Codec<RawIngredient> RAW_INGREDIENT_CODEC = new Codec<RawIngredient>() {
        @Override
        public <T> DataResult<Pair<RawIngredient, T>> decode(DynamicOps<T> ops, T input) {
            Dynamic<T> dynamic = new Dynamic<>(ops, input);
            // 尝试读取 slot（数字，可选）
            Optional<Number> slotNum = dynamic.get("slot").asNumber().result();
            // A slot that is missing or not a number becomes empty instead of failing the decode,
            // and the constructor then puts that entry in the next free cell. Fractional numbers
            // are truncated by intValue.
            Optional<Integer> slot = slotNum.map(Number::intValue);
            
            // 如果有 ingredient 字段，使用该字段；否则使用整个对象（除了 slot）
            Optional<Dynamic<T>> nestedIngredient = dynamic.get("ingredient").result();
            // Without a nested ingredient field, the slot key is stripped so that Ingredient.CODEC
            // sees only ingredient fields.
            Dynamic<T> ingredientDynamic = nestedIngredient.orElseGet(() -> dynamic.remove("slot"));
            
            // Ingredient parse errors become the result. On success, the whole input is reported
            // as consumed by returning an empty remainder.
            return Ingredient.CODEC.parse(ingredientDynamic).map(ingredient ->
                Pair.of(new RawIngredient(slot, ingredient), ops.empty())
            );
        }

        @Override
        public <T> DataResult<T> encode(RawIngredient input, DynamicOps<T> ops, T prefix) {
            DataResult<T> res = Ingredient.CODEC.encodeStart(ops, input.ingredient());
            // An encoding error is returned unchanged, with no slot added.
            if (res.result().isEmpty()) {
                return res;
            }
            T encoded = res.result().get();
            // 如果有 slot，添加到 JSON 对象中
            if (input.slot().isPresent()) {
                // Normal case: the slot is added as a sibling of the ingredient's own fields,
                // which is the shape decode reads via remove("slot").
                DataResult<T> merged = ops.mergeToMap(encoded, ops.createString("slot"), ops.createInt(input.slot().get()));
                // If the ingredient did not encode to something a field can be merged into, it is
                // wrapped as {slot, ingredient} instead. Decode reads that back through the nested
                // ingredient field.
                if (merged.result().isPresent()) {
                    return merged;
                }
                // 如果合并失败，创建正确的格式
                return ops.mergeToMap(ops.emptyMap(), ops.createString("slot"), ops.createInt(input.slot().get()))
                    .flatMap(m -> ops.mergeToMap(m, ops.createString("ingredient"), encoded));
            }
            return DataResult.success(encoded);
        }
    };

    /**
     * Decodes all three placement formats plus the result and hits. Hits must be 1 to 64 and
     * default to 3; values out of range fail. On encode, the slots, pattern and key getters return
     * empty values equal to their defaults. So the grid is written back only as ingredients
     * entries, each with an explicit slot.
     */
    private static final MapCodec<AssemblyRecipe> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    RAW_INGREDIENT_CODEC.listOf().optionalFieldOf("ingredients", List.of()).forGetter(AssemblyRecipe::getRawIngredients),
                    Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).optionalFieldOf("slots", Map.of()).forGetter(recipe -> Map.of()),
                    Codec.STRING.listOf().optionalFieldOf("pattern", List.of()).forGetter(recipe -> List.of()),
                    Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).optionalFieldOf("key", Map.of()).forGetter(recipe -> Map.of()),
                    ItemStack.CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
                    Codec.intRange(1, 64).optionalFieldOf("hits", DEFAULT_HITS).forGetter(recipe -> recipe.requiredHits)
            ).apply(instance, (ingredients, slots, pattern, key, result, hits) ->
                    new AssemblyRecipe(ingredients, slots, pattern, key, result, hits)
            )
    );

    /**
     * Always exactly GRID_SIZE entries and immutable; Ingredient.EMPTY marks a cell that must stay
     * empty.
     */
    private final List<Ingredient> ingredients;
    private final ItemStack result;
    private final int requiredHits;

    /**
     * Positional form: the list index is the slot, so a list shorter than nine leaves the
     * remaining cells empty.
     */
    public AssemblyRecipe(List<Ingredient> ingredients, ItemStack result) {
        this(ingredients, result, DEFAULT_HITS);
    }

    public AssemblyRecipe(List<Ingredient> ingredients, ItemStack result, int requiredHits) {
        if (requiredHits < 1) {
            throw new IllegalArgumentException("Assembly recipe must require at least one hit");
        }
        if (result.isEmpty()) {
            throw new IllegalArgumentException("Assembly recipe result cannot be empty");
        }
        // Longer lists are rejected here. The six-argument constructor instead drops entries that
        // find no free cell.
        if (ingredients.size() > GRID_SIZE) {
            throw new IllegalArgumentException("Assembly recipe ingredients cannot exceed " + GRID_SIZE + " positions");
        }

        NonNullList<Ingredient> grid = NonNullList.withSize(GRID_SIZE, Ingredient.EMPTY);
        boolean hasIngredient = false;
        for (int i = 0; i < ingredients.size(); i++) {
            final Ingredient ing = ingredients.get(i);
            grid.set(i, ing);
            if (!ing.isEmpty()) {
                hasIngredient = true;
            }
        }
        // An all-empty grid would match a completely empty input, so it is refused.
        if (!hasIngredient) {
            throw new IllegalArgumentException("Assembly recipe must contain at least one non-empty ingredient");
        }

        this.ingredients = List.copyOf(grid);
        // Copied so that later changes to the caller's stack do not alter the recipe's output.
        this.result = result.copy();
        this.requiredHits = requiredHits;
    }

    /**
     * 从 RawIngredient 列表和 slots Map 构造，支持有序和无序格式
     * @param rawIngredients 有序格式的配方项列表（可为空）
     * @param slotsMap slot映射（字符串key -> ingredient，可为空）
     * @param result 合成结果
     * @param requiredHits 需要的次数
     */
    public AssemblyRecipe(List<RawIngredient> rawIngredients, Map<String, Ingredient> slotsMap, ItemStack result, int requiredHits) {
        // Same as the full constructor, with no pattern and no key.
        this(rawIngredients, slotsMap, List.of(), Map.of(), result, requiredHits);
    }

    /**
     * 从 RawIngredient 列表、slots Map、pattern 和 key Map 构造
     * @param rawIngredients 有序格式的配方项列表（可为空）
     * @param slotsMap slot映射（字符串key -> ingredient，可为空）
     * @param pattern 模式定义（字符串列表，如 ["AAA", "A A", "AAA"]）
     * @param keyMap 键映射（字符 -> ingredient，用于pattern）
     * @param result 合成结果
     * @param requiredHits 需要的次数
     */
    public AssemblyRecipe(List<RawIngredient> rawIngredients, Map<String, Ingredient> slotsMap, List<String> pattern, Map<String, Ingredient> keyMap, ItemStack result, int requiredHits) {
        // Cells are filled in four passes: the pattern, then slotted ingredients entries, then the
        // slots map, then unslotted ingredients entries in list order. A slotted or mapped entry
        // that lands on an occupied cell moves to the lowest free cell, or overwrites the cell
        // when none is free. Example: pattern ["AB"] fills cells 0 and 1. An entry with slot 0
        // then moves to cell 2, and an unslotted entry goes to cell 3.
        if (requiredHits < 1) {
            throw new IllegalArgumentException("Assembly recipe must require at least one hit");
        }
        if (result.isEmpty()) {
            throw new IllegalArgumentException("Assembly recipe result cannot be empty");
        }

        // 构建 grid
        NonNullList<Ingredient> grid = NonNullList.withSize(GRID_SIZE, Ingredient.EMPTY);
        boolean[] occupied = new boolean[GRID_SIZE];
        
        // 优先处理 pattern
        if (!pattern.isEmpty()) {
            // Only the first three rows and three columns are read. A space, a character missing
            // from key, or an empty ingredient leaves that cell free for later passes.
            for (int r = 0; r < Math.min(pattern.size(), 3); r++) {
                String rowStr = pattern.get(r);
                for (int c = 0; c < Math.min(rowStr.length(), 3); c++) {
                    char ch = rowStr.charAt(c);
                    if (ch != ' ') {
                        Ingredient ing = keyMap.get(String.valueOf(ch));
                        if (ing != null && !ing.isEmpty()) {
                            // Row-major index: row 1, column 2 gives 1 * 3 + 2 = 5.
                            int slot = r * 3 + c;
                            grid.set(slot, ing);
                            occupied[slot] = true;
                        }
                    }
                }
            }
        }
        
        // 处理有 slot 的项（支持冲突避免和边缘槽位处理），在 pattern 之后应用
        for (RawIngredient raw : rawIngredients) {
            if (raw.slot().isPresent()) {
                // A slot of 9 is treated as 8. The clamp then maps any other out-of-range number
                // to the nearest edge, e.g. -2 to 0 and 12 to 8.
                int slot = raw.slot().get();
                // 如果槽位是9，放到8；其他情况正常处理
                if (slot == 9) {
                    slot = 8;
                }
                // 确保槽位在有效范围内（0-8）
                slot = Math.max(0, Math.min(8, slot));
                
                // 冲突检测和避免：如果槽位被占用，放到第一个可用槽位
                if (occupied[slot]) {
                    // 从 0 开始寻找可用的槽位
                    int free = 0;
                    // Searches from cell 0 for the first free cell. If all nine are taken, the
                    // requested cell is kept and its ingredient is overwritten.
                    while (free < GRID_SIZE && occupied[free]) {
                        free++;
                    }
                    if (free < GRID_SIZE) {
                        slot = free;
                    }
                }
                
                grid.set(slot, raw.ingredient());
                occupied[slot] = true;
            }
        }
        
        // 处理 slots Map
        for (Map.Entry<String, Ingredient> entry : slotsMap.entrySet()) {
            int slot;
            try {
                // Keys that are not integers are skipped. Entries are processed in the map's
                // iteration order, so that order decides which of two conflicting keys keeps the
                // requested cell.
                slot = Integer.parseInt(entry.getKey());
            } catch (NumberFormatException e) {
                // 无效的槽位号，跳过
                continue;
            }
            
            // 如果槽位是9，放到8；其他情况正常处理
            if (slot == 9) {
                slot = 8;
            }
            // 确保槽位在有效范围内（0-8）
            slot = Math.max(0, Math.min(8, slot));
            
            // 冲突检测和避免
            if (occupied[slot]) {
                // Same conflict rule as for slotted entries: move to the lowest free cell, or
                // overwrite when the grid is full.
                int free = 0;
                while (free < GRID_SIZE && occupied[free]) {
                    free++;
                }
                if (free < GRID_SIZE) {
                    slot = free;
                }
            }
            
            grid.set(slot, entry.getValue());
            occupied[slot] = true;
        }
        
        // 处理无 slot 的 rawIngredients
        int nextSlot = 0;
        // nextSlot only moves forward, since every cell before it is already occupied. Once the
        // grid is full, the remaining unslotted entries are dropped without error.
        for (RawIngredient raw : rawIngredients) {
            if (raw.slot().isEmpty()) {
                // 找下一个未占用的槽位
                while (nextSlot < GRID_SIZE && occupied[nextSlot]) {
                    nextSlot++;
                }
                if (nextSlot < GRID_SIZE) {
                    grid.set(nextSlot, raw.ingredient());
                    occupied[nextSlot] = true;
                }
            }
        }

        // 验证至少有一项非空
        boolean hasIngredient = false;
        // Checked on the final grid, because entries can be dropped or overwritten and can
        // themselves be empty ingredients.
        for (Ingredient ing : grid) {
            if (!ing.isEmpty()) {
                hasIngredient = true;
                break;
            }
        }
        if (!hasIngredient) {
            throw new IllegalArgumentException("Assembly recipe must contain at least one non-empty ingredient");
        }

        this.ingredients = List.copyOf(grid);
        this.result = result.copy();
        this.requiredHits = requiredHits;
    }

    /**
     * 获取原始配方项列表（用于编解码）
     */
    public List<RawIngredient> getRawIngredients() {
        // Lists each non-empty cell with its explicit index; for example, a recipe with cells 0
        // and 4 filled yields slots 0 and 4. Decoding that list puts every entry back in its own
        // cell, because no two entries share a slot.
        List<RawIngredient> list = new ArrayList<>();
        for (int i = 0; i < GRID_SIZE; i++) {
            Ingredient ing = ingredients.get(i);
            if (!ing.isEmpty()) {
                list.add(new RawIngredient(Optional.of(i), ing));
            }
        }
        return list;
    }

    public int requiredHits() {
        return this.requiredHits;
    }

    public Ingredient ingredientAt(int slot) {
        // Out-of-range indexes return EMPTY instead of throwing, so callers can probe any slot.
        if (slot < 0 || slot >= GRID_SIZE) {
            return Ingredient.EMPTY;
        }
        return ingredients.get(slot);
    }

    @Override
    public boolean matches(AssemblyRecipeInput input, Level level) {
        // Only a full nine-slot input can match.
        if (input.size() != GRID_SIZE) {
            return false;
        }

        for (int i = 0; i < GRID_SIZE; i++) {
            Ingredient ingredient = ingredients.get(i);
            net.minecraft.world.item.ItemStack stack = input.getItem(i);
            // An empty cell requires an empty stack, so an extra item anywhere rejects the recipe.
            if (ingredient.isEmpty()) {
                if (!stack.isEmpty()) {
                    return false;
                }
                continue;
            }
            if (!ingredient.test(stack)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public net.minecraft.world.item.ItemStack assemble(AssemblyRecipeInput input, HolderLookup.Provider registries) {
        // Returns a fresh copy on each call, so callers can modify or insert it without changing
        // the recipe.
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Needs a crafting area of at least 3×3.
        return width >= 3 && height >= 3;
    }

    @Override
    public net.minecraft.world.item.ItemStack getResultItem(HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public net.minecraft.core.NonNullList<Ingredient> getIngredients() {
        // A new list in slot order with all nine entries, empty ones included. The serializer's
        // network encoder relies on that fixed length.
        return net.minecraft.core.NonNullList.copyOf(ingredients);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Both the serializer and the type are supplier lookups, valid only after their registers
        // have been registered.
        return AssemblyRecipeSerializer.ASSEMBLY.get();
    }

    @Override
    public RecipeType<?> getType() {
        return AssemblyRecipeType.ASSEMBLY.get();
    }

    public static MapCodec<AssemblyRecipe> codec() {
        return CODEC;
    }
}
