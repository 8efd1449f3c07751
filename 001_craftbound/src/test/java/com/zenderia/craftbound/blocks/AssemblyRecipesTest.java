/*
 * Feeds hand-built vanilla shaped and shapeless crafting recipes, and AssemblyRecipes given
 * directly, into the test level. It then checks which ones AssemblyRecipes.getAll exposes as
 * assembly recipes and which getConvertedForging turns into forging recipes. add only collects
 * holders, and assemblyIds installs them all at once, so the id set covers every recipe added
 * before that call. Grids are compared through grid, which reduces each cell to its first item.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import org.junit.jupiter.api.Test;

class AssemblyRecipesTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own game and recipe list.
     */
    private final Game game = Launcher.start();
    private final Item leather = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("leather"));
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    private void add(String id, Recipe<?> recipe) {
        recipes.add(new RecipeHolder<>(ResourceLocation.parse(id), recipe));
    }

    /**
     * Builds a shaped recipe with an empty group, mapping each pattern symbol to a one-item
     * ingredient; every symbol used in the pattern must have a key entry.
     */
    private static ShapedRecipe shaped(List<String> pattern, Map<String, Item> key, Item result) {
        return ShapedRecipe.fromPattern("", pattern,
                key.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> Ingredient.of(e.getValue()))),
                new ItemStack(result));
    }

    private static ShapelessRecipe shapeless(Item result, Item... ingredients) {
        NonNullList<Ingredient> list = NonNullList.create();
        for (Item item : ingredients) list.add(Ingredient.of(item));
        return new ShapelessRecipe("", new ItemStack(result), list);
    }

    /**
     * Returns the item registered under the id, or registers a new TieredItem there, so a second
     * use of the same id does not register twice.
     */
    private static Item item(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        return BuiltInRegistries.ITEM.containsKey(key) ? BuiltInRegistries.ITEM.get(key)
                : Registry.register(BuiltInRegistries.ITEM, key, new TieredItem(new Item.Properties()));
    }

    private static List<Item> grid(RecipeHolder<AssemblyRecipe> holder) {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            ItemStack[] choices = holder.value().ingredientAt(i).getItems();
            items.add(choices.length == 0 ? Items.AIR : choices[0].getItem());
        }
        return items;
    }

    /**
     * The recipes are installed here rather than in add, so each test can finish its whole list
     * first.
     */
    private Set<String> assemblyIds() {
        game.addRecipes(recipes);
        return AssemblyRecipes.getAll(game.level).stream().map(h -> h.id().toString()).collect(Collectors.toSet());
    }

    @Test
    void vanillaCraftingRecipesBecomeAssemblyOrForgingRecipesUnderTheirIds() {
        Item air = Items.AIR, iron = Items.IRON_INGOT;
        add("minecraft:cb_shaped", shaped(List.of("I", "L"), Map.of("I", iron, "L", leather), CraftBoundItems.SAW_HEAD.get()));
        add("cbtest:shapeless", shapeless(CraftBoundItems.HAMMER_HANDLE.get(), leather, Items.STONE));
        add("minecraft:cb_metal", shaped(List.of("II", "II"), Map.of("I", iron), CraftBoundItems.ANVIL_FACE.get()));
        add("minecraft:cb_planks", shapeless(CraftBoundItems.CHISEL_HANDLE.get(), Items.OAK_PLANKS, Items.OAK_PLANKS));
        add("minecraft:cb_stone", shaped(List.of("SS"), Map.of("S", Items.STONE), CraftBoundItems.ANVIL_BASE.get()));
        add("minecraft:cb_pickaxe", shaped(List.of("III", " L ", " L "), Map.of("I", iron, "L", leather),
                item("minecraft:cb_test_pickaxe")));

        // Of the six recipes, only the iron-over-leather shaped one and the leather-and-stone
        // shapeless one become assembly recipes, each keeping its id whatever the namespace.
        assertEquals(Set.of("minecraft:cb_shaped", "cbtest:shapeless"), assemblyIds());
        RecipeHolder<AssemblyRecipe> shaped = AssemblyRecipes.find(game.level, ResourceLocation.parse("minecraft:cb_shaped"));
        assertEquals(List.of(air, iron, air, air, leather, air, air, air, air), grid(shaped));
        // This converted shaped recipe asks for 3 hits.
        assertEquals(3, shaped.value().requiredHits());
        // Shapeless ingredients fill the cells in list order from the top-left, and the rest stay
        // empty.
        assertEquals(List.of(leather, Items.STONE, air, air, air, air, air, air, air),
                grid(AssemblyRecipes.find(game.level, ResourceLocation.parse("cbtest:shapeless"))));
        // The client level sees the same two assembly recipes.
        assertEquals(2, AssemblyRecipes.getAll(game.clientLevel).size());

        // The all-iron 2x2 recipe comes back first as a forging recipe with 4 ingredients and 5
        // hits, the same result item and the same id. findConvertedForging returns the very holder
        // in that list.
        RecipeHolder<ForgingRecipe> forging = AssemblyRecipes.getConvertedForging(game.level).get(0);
        assertEquals("minecraft:cb_metal", forging.id().toString());
        assertEquals(List.of(4, 5), List.of(forging.value().ingredientCount(), forging.value().requiredHits()));
        assertSame(CraftBoundItems.ANVIL_FACE.get(), forging.value().result().getItem());
        assertSame(forging, AssemblyRecipes.findConvertedForging(game.level, forging.id()));
    }

    @Test
    void recipesWhoseResultAnotherBenchModeGivesOrThatAreTrivialAreLeftOut() {
        Item iron = Items.IRON_INGOT, gold = Items.GOLD_INGOT;
        Item string = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("string"));
        add("cbtest:own_planks", new AssemblyRecipe(List.of(Ingredient.of(Items.OAK_PLANKS)), new ItemStack(CraftBoundItems.TONGS.get())));
        add("cbtest:own_string", new AssemblyRecipe(List.of(Ingredient.of(leather)), new ItemStack(string)));
        add("cbtest:metal_slab", shapeless(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("oak_slab")), iron));
        add("cbtest:mixed_metal", shapeless(CraftBoundItems.ANVIL_HEAD.get(), iron, gold));
        add("cbtest:pickaxe", shaped(List.of("III"), Map.of("I", leather), item("cbtest:cb_test_pickaxe")));

        // Only the iron-and-gold shapeless recipe and the three-leather pickaxe stay. The two
        // AssemblyRecipes added directly and the one-iron slab recipe are dropped, and no forging
        // recipe results, not even from the mixed metals.
        assertEquals(Set.of("cbtest:mixed_metal", "cbtest:pickaxe"), assemblyIds());
        assertEquals(List.of(), AssemblyRecipes.getConvertedForging(game.level));
        // A dropped id is not found at all, so find returns null.
        assertNull(AssemblyRecipes.find(game.level, ResourceLocation.parse("cbtest:own_string")));
    }
}
