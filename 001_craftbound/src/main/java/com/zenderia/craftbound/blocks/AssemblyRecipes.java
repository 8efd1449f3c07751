package com.zenderia.craftbound.blocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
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

/**
 * Assembly recipes = cross-shaped workbench crafts. Anything made only of a
 * single metal ingredient becomes a forging recipe instead, and trivial
 * planks-only or stone-only grids are left out.
 * <p>
 * Two sources:
 * <ul>
 *   <li>Explicit {@link AssemblyRecipe}s from the assembly recipe type.</li>
 *   <li>Convertible normal shaped/shapeless crafts, read live from the
 *       {@link RecipeManager} and converted to assembly recipes (cached).</li>
 * </ul>
 * {@link #getAll} returns both, minus any recipe whose result is already
 * produced by forging or wood working. {@link #find} resolves a recipe by id
 * (works for converted ones too).
 */
public final class AssemblyRecipes {
    private AssemblyRecipes() {
    }

    /**
     * Any getter may trigger a full rebuild first, including reading wood working recipes.
     */
    public static List<RecipeHolder<AssemblyRecipe>> getAll(Level level) {
        return get(level).list;
    }

    /** Resolve any assembly recipe by id, including converted normal crafts. */
    public static RecipeHolder<AssemblyRecipe> find(Level level, ResourceLocation id) {
        // A null id returns null without reading the cache or triggering a rebuild.
        if (id == null) {
            return null;
        }
        return get(level).byId.get(id);
    }

    // ------------------------------------------------------------ cache ---

    private static final long CACHE_TTL_MS = 5000L;

    private static final class Cache {
        RecipeManager manager;
        long builtAt;
        List<RecipeHolder<AssemblyRecipe>> list = List.of();
        Map<ResourceLocation, RecipeHolder<AssemblyRecipe>> byId = Map.of();
        List<RecipeHolder<ForgingRecipe>> forging = List.of();
        Map<ResourceLocation, RecipeHolder<ForgingRecipe>> forgingById = Map.of();
    }

    // Client and server have independent recipe managers; keep caches separate
    // to avoid last-writer-wins thrash when both run in one JVM (singleplayer).
    private static final Cache CLIENT_CACHE = new Cache();
    private static final Cache SERVER_CACHE = new Cache();

    /** Converted normal metal crafts, as forging recipes. */
    public static List<RecipeHolder<ForgingRecipe>> getConvertedForging(Level level) {
        return get(level).forging;
    }

    /** Resolve a converted forging recipe by id. */
    public static RecipeHolder<ForgingRecipe> findConvertedForging(Level level, ResourceLocation id) {
        // A null id returns null without reading the cache or triggering a rebuild.
        if (id == null) {
            return null;
        }
        return get(level).forgingById.get(id);
    }

    private static Cache get(Level level) {
        // Rebuild when the recipe manager changed or the cache is older than the TTL.
        Cache cache = level.isClientSide() ? CLIENT_CACHE : SERVER_CACHE;
        // Locking on the per-side cache stops two callers on the same side from rebuilding at
        // once. The rebuild swaps in new collections rather than editing the old ones, so a list
        // already handed out never changes.
        synchronized (cache) {
            RecipeManager manager = level.getRecipeManager();
            long now = System.currentTimeMillis();
            // The cache is rebuilt when the level's recipe manager is a different instance or the
            // last build is more than 5000 ms old. For example, a cache built at t=1000 is reused
            // up to t=6000 and rebuilt at t=6001.
            if (cache.manager != manager || now - cache.builtAt > CACHE_TTL_MS) {
                rebuild(cache, level, manager, now);
            }
            return cache;
        }
    }

    private static void rebuild(Cache cache, Level level, RecipeManager manager, long now) {
        List<RecipeHolder<AssemblyRecipe>> all = new ArrayList<>();

        // 1. Explicit assembly recipes, minus trivial planks-only or
        //    stone-only grids.
        for (RecipeHolder<AssemblyRecipe> own : manager.getAllRecipesFor(AssemblyRecipeType.ASSEMBLY.get())) {
            List<Ingredient> ownGrid = new ArrayList<>();
            // An explicit recipe is read as 9 slots so it can go through the same planks/stone
            // test as converted grids.
            for (int i = 0; i < AssemblyRecipe.GRID_SIZE; i++) {
                ownGrid.add(own.value().ingredientAt(i));
            }
            if (!isOnlyPlanksOrStone(ownGrid)) {
                all.add(own);
            }
        }

        // 2. Convert normal shaped/shapeless crafts. Metal-only grids become
        //    FORGING recipes (forge); shape-preserving everything-else becomes
        //    assembly recipes (this workbench). Converted grids reproduce the
        //    recipe's shape for the assembly path, so the result places right.
        HolderLookup.Provider registries = level.registryAccess();
        List<RecipeHolder<ForgingRecipe>> forging = new ArrayList<>();
        for (RecipeHolder<CraftingRecipe> holder : manager.getAllRecipesFor(RecipeType.CRAFTING)) {
            Object converted = convert(holder, registries);
            // A converted recipe keeps the crafting recipe's id. A null result leaves the craft in
            // the normal grid and adds nothing here.
            if (converted instanceof ForgingRecipe forge) {
                forging.add(new RecipeHolder<>(holder.id(), forge));
            } else if (converted instanceof AssemblyRecipe assembly) {
                all.add(new RecipeHolder<>(holder.id(), assembly));
            }
        }
        // Drop any forging recipe whose result we already get from a wood
        // working recipe, so no duplicates.
        Set<Item> cuttingResults = new HashSet<>();
        for (RecipeHolder<WoodWorkingRecipe> cut : WoodWorkingRecipes.getAll(level)) {
            WoodWorkingRecipe recipe = cut.value();
            // A template recipe has no single result, so every sample input is run through it.
            // Inputs that give an empty stack add nothing.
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
        // This runs before forgingById and cache.forging are built, so a dropped forging recipe
        // cannot be found by id either.
        forging.removeIf(h -> cuttingResults.contains(h.value().result().getItem()));

        // Result items produced by wood working or forging (converted + own),
        // so no shape-preserving duplicate appears for any of them.
        Set<Item> forgingResults = new HashSet<>(cuttingResults);
        for (RecipeHolder<ForgingRecipe> h : forging) {
            forgingResults.add(h.value().result().getItem());
        }
        for (RecipeHolder<ForgingRecipe> own : manager.getAllRecipesFor(ForgingRecipeType.FORGING.get())) {
            forgingResults.add(own.value().result().getItem());
        }
        // Explicit assembly recipes are filtered here too. Any assembly recipe is dropped if its
        // result also comes from wood working, from a converted forging recipe or from an explicit
        // forging recipe.
        all.removeIf(h -> forgingResults.contains(h.value().getResultItem(registries).getItem()));

        Map<ResourceLocation, RecipeHolder<ForgingRecipe>> forgingById = new HashMap<>();
        for (RecipeHolder<ForgingRecipe> holder : forging) {
            forgingById.put(holder.id(), holder);
        }
        // The forging list is copied into an unmodifiable list. The byId maps stay plain HashMaps
        // built fresh on each rebuild.
        cache.forging = List.copyOf(forging);
        cache.forgingById = forgingById;

        Map<ResourceLocation, RecipeHolder<AssemblyRecipe>> byId = new HashMap<>();
        for (RecipeHolder<AssemblyRecipe> holder : all) {
            // If an id appears twice, the first holder wins. Explicit assembly recipes are added
            // before converted crafts, so they take priority over a converted craft with the same
            // id.
            byId.putIfAbsent(holder.id(), holder);
        }
        cache.manager = manager;
        cache.builtAt = now;
        cache.list = List.copyOf(all);
        cache.byId = byId;
    }

    private static final String[] METALS = {"iron", "gold", "copper", "netherite"};

    private static final Set<Item> METAL_ITEMS = Set.of(
            Items.IRON_INGOT, Items.IRON_NUGGET, Items.IRON_BLOCK,
            Items.GOLD_INGOT, Items.GOLD_NUGGET, Items.GOLD_BLOCK,
            Items.COPPER_INGOT, Items.COPPER_BLOCK,
            Items.NETHERITE_INGOT, Items.NETHERITE_BLOCK);

    private static final List<TagKey<Item>> METAL_TAGS = buildMetalTags();

    private static List<TagKey<Item>> buildMetalTags() {
        List<TagKey<Item>> tags = new ArrayList<>();
        for (String metal : METALS) {
            for (String kind : new String[]{"ingots", "nuggets", "storage_blocks"}) {
                // The loop builds 4 metals × 3 kinds = 12 tags, for example c:ingots/iron or
                // c:storage_blocks/netherite.
                tags.add(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", kind + "/" + metal)));
            }
        }
        return List.copyOf(tags);
    }

    /** True if the stack is a known metal item or carries one of the common metal tags. */
    private static boolean isMetal(ItemStack stack) {
        if (METAL_ITEMS.contains(stack.getItem())) {
            return true;
        }
        for (TagKey<Item> tag : METAL_TAGS) {
            if (stack.is(tag)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isToolOrArmor(ItemStack stack) {
        Item item = stack.getItem();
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
        // Any planks (incl. modded).
        return stack.is(ItemTags.PLANKS);
    }

    private static boolean isStone(ItemStack stack) {
        return stack.is(Items.STONE)
                || stack.is(Items.STONE_BRICKS)
                || stack.is(ItemTags.STONE_CRAFTING_MATERIALS)
                || stack.is(ItemTags.STONE_BRICKS);
    }

    /**
     * True = the ingredient has candidates and every one of them passes the
     * test.
     */
    private static boolean allMatch(Ingredient ingredient, Predicate<ItemStack> test) {
        ItemStack[] choices = ingredient.getItems();
        // An ingredient with no candidate items never counts as matching. A slot that resolves to
        // nothing therefore never makes a grid trivial.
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
     * True = every leg of this grid is planks or a stone block — a trivial
     * basic craft. Every non-empty ingredient must be NARROWED to planks
     * (all candidates in the planks tag — modded items included) or to stone;
     * mixed grids do not qualify and stay assembly crafts.
     */
    private static boolean isOnlyPlanksOrStone(List<Ingredient> grid) {
        boolean sawAny = false;
        boolean allPlanks = true;
        boolean allStone = true;
        for (Ingredient ingredient : grid) {
            // Empty slots are skipped. A grid with no filled slot leaves sawAny false and is not
            // treated as trivial.
            if (ingredient.isEmpty()) {
                continue;
            }
            sawAny = true;
            allPlanks &= allMatch(ingredient, AssemblyRecipes::isPlanks);
            allStone &= allMatch(ingredient, AssemblyRecipes::isStone);
        }
        // Both flags may stay true when every candidate is in both sets. A grid mixing planks
        // slots and stone slots clears both flags and returns false.
        return sawAny && (allPlanks || allStone);
    }

    /**
     * Shape-free identity of an ingredient: the set of items among its
     * candidates. Stable under any shape/placement, so a metal-ingot slot
     * compares equal to the same ingot in another slot.
     */
    private static Set<Item> itemsOf(Ingredient ingredient) {
        Set<Item> items = new java.util.HashSet<>();
        for (ItemStack choice : ingredient.getItems()) {
            items.add(choice.getItem());
        }
        return items;
    }

    private static boolean allMetal(Ingredient ingredient) {
        ItemStack[] choices = ingredient.getItems();
        if (choices.length == 0) {
            // An ingredient with no candidates is not metal. toForging then returns null for it.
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
     * Turns a grid made of one single metal ingredient into a forging recipe
     * that takes that ingredient as many times as it occurs in the grid.
     *
     * @param grid the original grid
     * @param result result of the crafting
     * @return forging recipe or null for something else
     */
    private static ForgingRecipe toForging(List<Ingredient> grid, ItemStack result) {
        Ingredient metal = null;
        Set<Item> metalItems = null;
        int metalCount = 0;

        for (Ingredient ingredient : grid) {
            if (ingredient.isEmpty()) {
                continue;
            }
            Set<Item> items = itemsOf(ingredient);
            if (metal == null) {
                metal = ingredient;
                metalItems = items;
            } else if (!metalItems.equals(items)) {
                return null; // only one ingredient type per piece
            }
            // The count is the number of non-empty slots. A full grid of 9 gold ingots gives a
            // count of 9.
            metalCount++;
        }

        // Only the first ingredient is checked for metal, because every other slot has the same
        // item set. A grid with no non-empty slots returns null.
        if (metal == null || !allMetal(metal)) {
            return null;
        }

        return new ForgingRecipe(metal, metalCount, result.copy(), 5);
    }

    /**
     * Convert one normal crafting recipe into a forging or assembly recipe,
     * or null if it should stay in the normal grid (vanilla tools/armor,
     * trivial planks/stone crafts, or it doesn't fit the 3x3 model).
     */
    private static Object convert(RecipeHolder<CraftingRecipe> holder, HolderLookup.Provider registries) {
        Recipe<?> recipe = holder.value();
        try {
            ItemStack result = recipe.getResultItem(registries);
            if (result.isEmpty()) {
                return null;
            }
            // Only recipes in the minecraft namespace are kept out this way. The same kind of item
            // from another namespace is still converted.
            if ("minecraft".equals(holder.id().getNamespace()) && isToolOrArmor(result)) {
                return null; // vanilla tools/armor: normal grid. Third-party gear converts.
            }

            // Normalize to a 3x3 ingredient list.
            List<Ingredient> grid = new ArrayList<>(AssemblyRecipe.GRID_SIZE);
            for (int i = 0; i < AssemblyRecipe.GRID_SIZE; i++) {
                grid.add(Ingredient.EMPTY);
            }

            if (recipe instanceof ShapedRecipe shaped) {
                int width = shaped.getWidth();
                int height = shaped.getHeight();
                // Shapes wider or taller than 3 cannot fit the grid, so they stay normal crafts.
                if (width > 3 || height > 3) {
                    return null;
                }
                List<Ingredient> ingredients = shaped.getIngredients();
                // Center the placement in the 3x3.
                int dx = (3 - width) / 2;
                int dy = (3 - height) / 2;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // The shape is read row-major into the 3x3 grid. For a 1x2 column, dx=1
                        // and dy=0, so it fills cells 1 and 4.
                        grid.set((dy + y) * 3 + dx + x, ingredients.get(y * width + x));
                    }
                }
            } else if (recipe instanceof ShapelessRecipe shapeless) {
                // More than 9 ingredients cannot be laid out in the grid, so the recipe stays a
                // normal craft.
                List<Ingredient> ingredients = shapeless.getIngredients();
                if (ingredients.size() > AssemblyRecipe.GRID_SIZE) {
                    return null;
                }
                // Shapeless ingredients fill slots from 0 onward in list order, with no shape to
                // keep.
                for (int i = 0; i < ingredients.size(); i++) {
                    grid.set(i, ingredients.get(i));
                }
            } else {
                return null; // special recipes (fireworks, etc.) stay normal
            }

            // The planks/stone check runs before the forging check. A grid that passes it is never
            // turned into a forging or assembly recipe.
            if (isOnlyPlanksOrStone(grid)) {
                return null; // trivial wood/stone crafts stay in the normal grid
            }

            // Single-metal grid → dedicated forging recipe (forge, not bench).
            ForgingRecipe converted = toForging(grid, result);
            if (converted != null) {
                return converted;
            }

            return new AssemblyRecipe(grid, result.copy());
        } catch (RuntimeException ignored) {
            // Skip a recipe that fails to convert rather than breaking the
            // whole rebuild.
            return null;
        }
    }
}
