/*
 * Builds and caches, separately for client and server, the assembly and forging recipes: the mod's
 * own assembly recipes plus crafting recipes converted onto the assembly grid. Conversion skips
 * results that are tools or armor from the "minecraft" namespace, skips grids made only of planks
 * or only of stone, and turns grids whose filled slots all hold the same all-metal ingredient into
 * forging recipes. Converted assembly recipes yield to own assembly results, woodworking results
 * and forging results. The remaining converted recipes that differ only in ingredients are merged,
 * with aliases so their old ids still resolve. Every public lookup goes through get, which
 * rebuilds the cache when the level's recipe manager changes or the cache is too old.
 */
package com.zenderia.craftbound.blocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.AnimalArmorItem;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SpyglassItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.Level;

public final class AssemblyRecipes {

    /**
     * A cache older than this many milliseconds is rebuilt on the next lookup, even when the
     * recipe manager is unchanged.
     */
    private static final long CACHE_TTL_MS = 5000L;

    /**
     * Combined with three kinds in buildMetalTags to make 4 × 3 = 12 common tags.
     */
    private static final String[] METALS = {"iron", "gold", "copper", "netherite"};

    /**
     * Checked before the tags so plain vanilla metals match without any tag lookup; there is no
     * copper nugget entry.
     */
    private static final Set<net.minecraft.world.item.Item> METAL_ITEMS = Set.of(
            Items.IRON_INGOT, Items.IRON_NUGGET, Items.IRON_BLOCK,
            Items.GOLD_INGOT, Items.GOLD_NUGGET, Items.GOLD_BLOCK,
            Items.COPPER_INGOT, Items.COPPER_BLOCK,
            Items.NETHERITE_INGOT, Items.NETHERITE_BLOCK);

    private static final List<TagKey<net.minecraft.world.item.Item>> METAL_TAGS = buildMetalTags();

    /**
     * Produces tags such as "c:ingots/iron" and "c:storage_blocks/netherite" and returns them as
     * an immutable list.
     */
    private static List<TagKey<net.minecraft.world.item.Item>> buildMetalTags() {
        List<TagKey<net.minecraft.world.item.Item>> tags = new ArrayList<>();
        for (String metal : METALS) {
            for (String kind : new String[] {"ingots", "nuggets", "storage_blocks"}) {
                tags.add(TagKey.create(Registries.ITEM,
                        ResourceLocation.fromNamespaceAndPath("c", kind + "/" + metal)));
            }
        }
        return List.copyOf(tags);
    }

    /**
     * A stack counts as metal if its item is in METAL_ITEMS or it carries any of the twelve common
     * metal tags.
     */
    private static boolean isMetal(ItemStack stack) {
        if (METAL_ITEMS.contains(stack.getItem())) {
            return true;
        }
        for (TagKey<net.minecraft.world.item.Item> tag : METAL_TAGS) {
            if (stack.is(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by item class or by the vanilla tool tags; convert uses this only for recipes in the
     * "minecraft" namespace, to keep those results out of conversion.
     */
    private static boolean isToolOrArmor(ItemStack stack) {
        net.minecraft.world.item.Item item = stack.getItem();
        return item instanceof TieredItem
                || item instanceof ArmorItem
                || item instanceof AnimalArmorItem
                || item instanceof ShearsItem
                || item instanceof FlintAndSteelItem
                || item instanceof FishingRodItem
                || item instanceof BowItem
                || item instanceof CrossbowItem
                || item instanceof ShieldItem
                || item instanceof BrushItem
                || item instanceof SpyglassItem
                || stack.is(ItemTags.PICKAXES)
                || stack.is(ItemTags.AXES)
                || stack.is(ItemTags.SHOVELS)
                || stack.is(ItemTags.HOES)
                || stack.is(ItemTags.SWORDS);
    }

    private static boolean isPlanks(ItemStack stack) {
        return stack.is(ItemTags.PLANKS);
    }

    private static boolean isStone(ItemStack stack) {
        return stack.is(Items.STONE)
                || stack.is(Items.STONE_BRICKS)
                || stack.is(ItemTags.STONE_CRAFTING_MATERIALS)
                || stack.is(ItemTags.STONE_BRICKS);
    }

    /**
     * An ingredient with no choices returns false, so an empty or unresolved ingredient never
     * passes a test.
     */
    private static boolean allMatch(Ingredient ingredient, Predicate<ItemStack> test) {
        ItemStack[] choices = ingredient.getItems();
        if (choices.length == 0) {
            return false;
        }
        for (ItemStack choice : choices) {
            if (!test.test(choice)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only if at least one slot is filled and either every filled slot is wholly planks or
     * every filled slot is wholly stone. A grid with planks in one slot and cobblestone in another
     * clears both flags and returns false.
     */
    private static boolean isOnlyPlanksOrStone(List<Ingredient> grid) {
        boolean planks = true;
        boolean stone = true;
        boolean any = false;
        for (Ingredient ingredient : grid) {
            if (ingredient.isEmpty()) {
                continue;
            }
            any = true;
            planks &= allMatch(ingredient, AssemblyRecipes::isPlanks);
            stone &= allMatch(ingredient, AssemblyRecipes::isStone);
        }
        return any && (planks || stone);
    }

    /**
     * Ingredients are compared by their set of items, so choice order and stack counts do not
     * matter.
     */
    private static Set<net.minecraft.world.item.Item> itemsOf(Ingredient ingredient) {
        Set<net.minecraft.world.item.Item> items = new HashSet<>();
        for (ItemStack choice : ingredient.getItems()) {
            items.add(choice.getItem());
        }
        return items;
    }

    private static boolean allMetal(Ingredient ingredient) {
        ItemStack[] choices = ingredient.getItems();
        if (choices.length == 0) {
            return false;
        }
        for (ItemStack choice : choices) {
            if (!isMetal(choice)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every filled slot must hold the same item set as the first filled slot, and that ingredient
     * must be all metal. The count is the number of filled slots. For example, nine iron-ingot
     * slots producing an iron block give a ForgingRecipe of the ingot ingredient, count 9 and the
     * block. Returns null for an empty grid or for mixed ingredients.
     */
    private static ForgingRecipe toForging(List<Ingredient> grid, ItemStack result) {
        Ingredient first = null;
        Set<net.minecraft.world.item.Item> firstItems = null;
        int count = 0;
        for (Ingredient ingredient : grid) {
            if (ingredient.isEmpty()) {
                continue;
            }
            Set<net.minecraft.world.item.Item> items = itemsOf(ingredient);
            if (first == null) {
                first = ingredient;
                firstItems = items;
            } else if (!firstItems.equals(items)) {
                return null;
            }
            count++;
        }
        if (first == null || !allMetal(first)) {
            return null;
        }
        // The result is copied so the forging recipe does not share its stack with the crafting
        // recipe.
        return new ForgingRecipe(first, count, result.copy(), 5);
    }

    /**
     * Holds one rebuild's output. The manager reference is compared by identity to detect a recipe
     * reload, and rebuild replaces every field.
     */
    private static final class Cache {
        RecipeManager manager;
        long builtAt;
        List<RecipeHolder<AssemblyRecipe>> list = List.of();
        Map<ResourceLocation, RecipeHolder<AssemblyRecipe>> byId = Map.of();
        List<RecipeHolder<ForgingRecipe>> forging = List.of();
        Map<ResourceLocation, RecipeHolder<ForgingRecipe>> forgingById = Map.of();
    }

    /**
     * One cache per side, since client and server levels each have their own recipe manager.
     */
    private static final Cache CLIENT_CACHE = new Cache();
    private static final Cache SERVER_CACHE = new Cache();

    /**
     * Holds only forging recipes converted from crafting; the mod's own forging recipes are not in
     * this list.
     */
    public static List<RecipeHolder<ForgingRecipe>> getConvertedForging(Level level) {
        return get(level).forging;
    }

    public static RecipeHolder<ForgingRecipe> findConvertedForging(Level level, ResourceLocation id) {
        return id == null ? null : get(level).forgingById.get(id);
    }

    private AssemblyRecipes() {}

    public static List<RecipeHolder<AssemblyRecipe>> getAll(Level level) {
        return get(level).list;
    }

    /**
     * Besides real ids, this also resolves the ids of merged variants to their merged recipe
     * through the aliases added in rebuild.
     */
    public static RecipeHolder<AssemblyRecipe> find(Level level, ResourceLocation id) {
        if (id == null) {
            return null;
        }
        return get(level).byId.get(id);
    }

    /**
     * The lock on the per-side cache ensures only one caller checks and rebuilds that cache at a
     * time.
     */
    private static Cache get(Level level) {
        Cache cache = level.isClientSide() ? CLIENT_CACHE : SERVER_CACHE;
        synchronized (cache) {
            RecipeManager manager = level.getRecipeManager();
            long now = System.currentTimeMillis();
            // With builtAt at 1000, a call at 6000 reuses the cache (age 5000), while a call at
            // 6001 rebuilds it (age 5001 > 5000).
            if (cache.manager != manager || now - cache.builtAt > CACHE_TTL_MS) {
                rebuild(cache, level, manager, now);
            }
            return cache;
        }
    }

    /**
     * Groups converted recipes by a key made of result item, count, required hits and the pattern
     * of empty and filled slots. Each group of two or more becomes one recipe whose slots accept
     * every variant's items. It keeps the first member's id, and every member id is recorded in
     * aliases.
     */
    private static List<RecipeHolder<AssemblyRecipe>> mergeVariants(List<RecipeHolder<AssemblyRecipe>> converted,
                                                                    HolderLookup.Provider registries,
                                                                    Map<ResourceLocation, ResourceLocation> aliases) {
        Map<String, List<RecipeHolder<AssemblyRecipe>>> groups = new LinkedHashMap<>();
        List<RecipeHolder<AssemblyRecipe>> sorted = new ArrayList<>(converted);
        // Sorting by id string makes both the grouping order and the chosen representative
        // independent of the manager's iteration order.
        sorted.sort(Comparator.comparing(h -> h.id().toString()));
        for (RecipeHolder<AssemblyRecipe> holder : sorted) {
            AssemblyRecipe recipe = holder.value();
            ItemStack result = recipe.getResultItem(registries);
            StringBuilder key = new StringBuilder();
            key.append(BuiltInRegistries.ITEM.getKey(result.getItem()));
            key.append('x').append(result.getCount());
            key.append('h').append(recipe.requiredHits()).append(':');
            // Appends one '0' or '1' per slot, so only recipes with the same occupied slots share
            // a key.
            for (int i = 0; i < AssemblyRecipe.GRID_SIZE; i++) {
                key.append(recipe.ingredientAt(i).isEmpty() ? '0' : '1');
            }
            groups.computeIfAbsent(key.toString(), k -> new ArrayList<>()).add(holder);
        }
        List<RecipeHolder<AssemblyRecipe>> merged = new ArrayList<>();
        for (List<RecipeHolder<AssemblyRecipe>> group : groups.values()) {
            RecipeHolder<AssemblyRecipe> first = group.get(0);
            // A recipe that is alone in its group passes through unchanged and gets no alias.
            if (group.size() == 1) {
                merged.add(first);
                continue;
            }
            List<Ingredient> grid = new ArrayList<>(AssemblyRecipe.GRID_SIZE);
            for (int slot = 0; slot < AssemblyRecipe.GRID_SIZE; slot++) {
                Ingredient base = first.value().ingredientAt(slot);
                // All members share the empty/filled pattern, so a slot that is empty in the first
                // member is empty in all of them.
                if (base.isEmpty()) {
                    grid.add(Ingredient.EMPTY);
                    continue;
                }
                Set<net.minecraft.world.item.Item> baseItems = itemsOf(base);
                boolean same = true;
                // A LinkedHashMap keeps one stack per item in first-seen order, so items repeated
                // across variants are not duplicated.
                Map<net.minecraft.world.item.Item, ItemStack> union = new LinkedHashMap<>();
                for (RecipeHolder<AssemblyRecipe> member : group) {
                    Ingredient ingredient = member.value().ingredientAt(slot);
                    if (!itemsOf(ingredient).equals(baseItems)) {
                        same = false;
                    }
                    for (ItemStack choice : ingredient.getItems()) {
                        union.putIfAbsent(choice.getItem(), choice.copy());
                    }
                }
                // When every member has the same item set in this slot, the first member's
                // ingredient is kept as it is; only slots that really differ get a new ingredient
                // built from the union.
                grid.add(same ? base : Ingredient.of(union.values().toArray(new ItemStack[0])));
            }
            // If building the merged recipe throws, the group's original recipes are kept unmerged
            // and no aliases are recorded for them.
            try {
                merged.add(new RecipeHolder<>(first.id(),
                        new AssemblyRecipe(grid, first.value().getResultItem(registries).copy(),
                                first.value().requiredHits())));
                for (RecipeHolder<AssemblyRecipe> member : group) {
                    aliases.put(member.id(), first.id());
                }
            } catch (RuntimeException exception) {
                merged.addAll(group);
            }
        }
        return merged;
    }

    /**
     * The order of these steps matters. Own results and ids are gathered before conversion.
     * Forging is filtered by woodworking results before forgingResults is built. Converted
     * assembly is filtered before merging, so merged groups never contain items that woodworking
     * or forging already produces. The cache fields are assigned at the end.
     */
    private static void rebuild(Cache cache, Level level, RecipeManager manager, long now) {
        List<RecipeHolder<AssemblyRecipe>> all = new ArrayList<>();
        for (RecipeHolder<AssemblyRecipe> own : manager.getAllRecipesFor(AssemblyRecipeType.ASSEMBLY.get())) {
            List<Ingredient> ownGrid = new ArrayList<>();
            for (int i = 0; i < AssemblyRecipe.GRID_SIZE; i++) {
                ownGrid.add(own.value().ingredientAt(i));
            }
            all.add(own);
        }
        Set<ResourceLocation> ownIds = new HashSet<>();
        for (RecipeHolder<AssemblyRecipe> own : all) {
            ownIds.add(own.id());
        }
        HolderLookup.Provider registries = level.registryAccess();
        // A converted assembly recipe whose result item matches any of the mod's own assembly
        // recipes is dropped, so own recipes take precedence.
        Set<net.minecraft.world.item.Item> ownAssemblyResults = new HashSet<>();
        for (RecipeHolder<AssemblyRecipe> own : all) {
            ownAssemblyResults.add(own.value().getResultItem(registries).getItem());
        }
        List<RecipeHolder<ForgingRecipe>> forging = new ArrayList<>();
        List<RecipeHolder<AssemblyRecipe>> convertedAssembly = new ArrayList<>();
        for (RecipeHolder<CraftingRecipe> holder : manager.getAllRecipesFor(RecipeType.CRAFTING)) {
            // Returns a ForgingRecipe, an AssemblyRecipe, or null for recipes that are skipped.
            Object converted = convert(holder, registries);
            if (converted instanceof ForgingRecipe forged) {
                forging.add(new RecipeHolder<>(holder.id(), forged));
            } else if (converted instanceof AssemblyRecipe assembly
                    && !ownAssemblyResults.contains(assembly.getResultItem(registries).getItem())) {
                convertedAssembly.add(new RecipeHolder<>(holder.id(), assembly));
            }
        }
        // Template woodworking recipes are expanded by running each sample input through
        // resultFor; other recipes add their explicit result.
        Set<net.minecraft.world.item.Item> cuttingResults = new java.util.HashSet<>();
        for (RecipeHolder<WoodWorkingRecipe> cut : WoodWorkingRecipes.getAll(level)) {
            WoodWorkingRecipe recipe = cut.value();
            if (recipe.isTemplate()) {
                for (ItemStack input : WoodWorkingRecipes.sampleInputs(recipe)) {
                    ItemStack out = WoodWorkingRecipes.resultFor(recipe, input);
                    if (!out.isEmpty()) {
                        cuttingResults.add(out.getItem());
                    }
                }
            } else {
                cuttingResults.add(recipe.explicitResult().getItem());
            }
        }
        // A converted forging recipe is dropped when woodworking already makes the same item.
        forging.removeIf(h -> cuttingResults.contains(h.value().result().getItem()));
        // Seeding with woodworking results means assembly conversions also give way to
        // woodworking, not only to forging.
        Set<net.minecraft.world.item.Item> forgingResults = new java.util.HashSet<>(cuttingResults);
        for (RecipeHolder<ForgingRecipe> h : forging) {
            forgingResults.add(h.value().result().getItem());
        }
        for (RecipeHolder<ForgingRecipe> own : manager.getAllRecipesFor(ForgingRecipeType.FORGING.get())) {
            forgingResults.add(own.value().result().getItem());
        }
        // The test requires an id outside ownIds, so the mod's own assembly recipes are never
        // removed here.
        all.removeIf(h -> !ownIds.contains(h.id())
                && forgingResults.contains(h.value().getResultItem(registries).getItem()));
        convertedAssembly.removeIf(h -> forgingResults.contains(h.value().getResultItem(registries).getItem()));
        Map<ResourceLocation, ResourceLocation> aliases = new HashMap<>();
        all.addAll(mergeVariants(convertedAssembly, registries, aliases));
        Map<ResourceLocation, RecipeHolder<ForgingRecipe>> forgingById = new HashMap<>();
        for (RecipeHolder<ForgingRecipe> holder : forging) {
            forgingById.put(holder.id(), holder);
        }
        cache.forging = List.copyOf(forging);
        cache.forgingById = forgingById;
        Map<ResourceLocation, RecipeHolder<AssemblyRecipe>> byId = new HashMap<>();
        for (RecipeHolder<AssemblyRecipe> holder : all) {
            // putIfAbsent keeps the first holder per id; own recipes are added before merged ones,
            // so they win on an id clash.
            byId.putIfAbsent(holder.id(), holder);
        }
        // Aliases are applied after every real id, and also with putIfAbsent, so an alias never
        // replaces a real recipe. An alias whose target is missing from byId is skipped.
        for (Map.Entry<ResourceLocation, ResourceLocation> alias : aliases.entrySet()) {
            RecipeHolder<AssemblyRecipe> target = byId.get(alias.getValue());
            if (target != null) {
                byId.putIfAbsent(alias.getKey(), target);
            }
        }
        cache.manager = manager;
        cache.builtAt = now;
        cache.list = List.copyOf(all);
        cache.byId = byId;
    }

    /**
     * Maps a crafting recipe onto the assembly grid. A shaped recipe is centered in the 3×3 grid.
     * A shapeless recipe fills slots in order from slot 0. Any RuntimeException yields null, so
     * one failing recipe does not stop the rebuild.
     */
    private static Object convert(RecipeHolder<CraftingRecipe> holder, HolderLookup.Provider registries) {
        Recipe<?> recipe = holder.value();
        try {
            ItemStack result = recipe.getResultItem(registries);
            if (result.isEmpty()) {
                return null;
            }
            if ("minecraft".equals(holder.id().getNamespace()) && isToolOrArmor(result)) {
                return null;
            }
            List<Ingredient> grid = new ArrayList<>(AssemblyRecipe.GRID_SIZE);
            for (int i = 0; i < AssemblyRecipe.GRID_SIZE; i++) {
                grid.add(Ingredient.EMPTY);
            }
            if (recipe instanceof ShapedRecipe shaped) {
                int width = shaped.getWidth();
                int height = shaped.getHeight();
                if (width > 3 || height > 3) {
                    return null;
                }
                List<Ingredient> ingredients = shaped.getIngredients();
                // Integer division centers the pattern. A 2-wide, 1-high pattern gets offsets (0,
                // 1) and lands in slots 3 and 4; a 1-wide, 3-high pattern gets offsets (1, 0) and
                // lands in slots 1, 4 and 7.
                int offsetX = (3 - width) / 2;
                int offsetY = (3 - height) / 2;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Shaped ingredients are stored row by row, so cell (x, y) is at y * width
                        // + x.
                        grid.set((offsetY + y) * 3 + offsetX + x, ingredients.get(y * width + x));
                    }
                }
            } else if (recipe instanceof ShapelessRecipe shapeless) {
                List<Ingredient> ingredients = shapeless.getIngredients();
                // A shapeless recipe with more ingredients than grid slots cannot be placed and is
                // skipped.
                if (ingredients.size() > AssemblyRecipe.GRID_SIZE) {
                    return null;
                }
                for (int i = 0; i < ingredients.size(); i++) {
                    grid.set(i, ingredients.get(i));
                }
            } else {
                return null;
            }
            // Pure planks and pure stone grids are rejected before the forging check, so they
            // become neither kind of recipe.
            if (isOnlyPlanksOrStone(grid)) {
                return null;
            }
            ForgingRecipe forged = toForging(grid, result);
            if (forged != null) {
                return forged;
            }
            return new AssemblyRecipe(grid, result.copy());
        } catch (RuntimeException exception) {
            return null;
        }
    }
}
