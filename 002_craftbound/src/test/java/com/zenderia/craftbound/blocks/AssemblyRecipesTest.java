/*
 * Feeds hand-built crafting and assembly recipes into a started game and checks how
 * AssemblyRecipes sorts them: which ids become assembly recipes, how their ingredients fill a
 * nine-cell grid, how many hits they need, which turn into forging recipes instead, and how
 * variants with the same result merge under one id. Recipes gather in a list and reach the game
 * only when assemblyIds runs, so each test calls it before any find; lookups then read the results
 * back through AssemblyRecipes.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.ArrayList;
import java.util.Arrays;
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
     * Under JUnit's default per-method lifecycle these initializers run for each test, so each
     * test starts its own game and its own recipe list.
     */
    private final Game game = Launcher.start();
    private final Item leather = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("leather"));
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    private void add(String id, Recipe<?> recipe) {
        recipes.add(new RecipeHolder<>(ResourceLocation.parse(id), recipe));
    }

    /**
     * Builds a shaped recipe with an empty group from rows of key letters, turning each key item
     * into a single-item ingredient.
     */
    private static ShapedRecipe shaped(List<String> pattern, Map<String, Item> key, Item result) {
        return ShapedRecipe.fromPattern("", pattern,
                key.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> Ingredient.of(e.getValue()))),
                new ItemStack(result));
    }

    /**
     * Builds a shapeless recipe with an empty group; ingredients keep the order given.
     */
    private static ShapelessRecipe shapeless(Item result, Item... ingredients) {
        NonNullList<Ingredient> list = NonNullList.create();
        for (Item item : ingredients) list.add(Ingredient.of(item));
        return new ShapelessRecipe("", new ItemStack(result), list);
    }

    /**
     * Returns the item under this id, registering a bare TieredItem there first only when the id
     * is absent, so a second call with the same id registers nothing.
     */
    private static Item pickaxe(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        return BuiltInRegistries.ITEM.containsKey(key) ? BuiltInRegistries.ITEM.get(key)
                : Registry.register(BuiltInRegistries.ITEM, key, new TieredItem(new Item.Properties()));
    }

    /**
     * Reads cells 0 to 8 as the list of items each cell's ingredient accepts, so an empty cell
     * shows as an empty list.
     */
    private static List<List<Item>> grid(RecipeHolder<AssemblyRecipe> holder) {
        List<List<Item>> cells = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            cells.add(Arrays.stream(holder.value().ingredientAt(i).getItems()).map(ItemStack::getItem).toList());
        }
        return cells;
    }

    /**
     * Hands every collected recipe to the game, then returns the ids AssemblyRecipes lists as a
     * set, so order is not checked.
     */
    private Set<String> assemblyIds() {
        game.addRecipes(recipes);
        return AssemblyRecipes.getAll(game.level).stream().map(h -> h.id().toString()).collect(Collectors.toSet());
    }

    private RecipeHolder<AssemblyRecipe> find(String id) {
        return AssemblyRecipes.find(game.level, ResourceLocation.parse(id));
    }

    @Test
    void craftingRecipesBecomeAssemblyOrForgingRecipesAndVariantsMergeUnderTheFirstId() {
        List<Item> none = List.of(), iron = List.of(Items.IRON_INGOT), hide = List.of(leather);
        add("minecraft:cb_shaped", shaped(List.of("I", "L"), Map.of("I", Items.IRON_INGOT, "L", leather), CraftBoundItems.SAW_HEAD.get()));
        add("cbtest:shapeless", shapeless(CraftBoundItems.HAMMER_HANDLE.get(), leather, Items.STONE));
        add("minecraft:cb_metal", shaped(List.of("II", "II"), Map.of("I", Items.IRON_INGOT), CraftBoundItems.ANVIL_FACE.get()));
        add("minecraft:cb_planks", shapeless(CraftBoundItems.CHISEL_HANDLE.get(), Items.OAK_PLANKS, Items.OAK_PLANKS));
        add("minecraft:cb_stone", shaped(List.of("SS"), Map.of("S", Items.STONE), CraftBoundItems.ANVIL_BASE.get()));
        add("minecraft:cb_pickaxe", shaped(List.of("III", " L ", " L "), Map.of("I", Items.IRON_INGOT, "L", leather),
                pickaxe("minecraft:cb_test_pickaxe")));
        add("cbtest:b_chisel", shapeless(CraftBoundItems.CHISEL_HEAD.get(), leather, Items.GOLD_INGOT));
        add("cbtest:a_chisel", shapeless(CraftBoundItems.CHISEL_HEAD.get(), leather, Items.COPPER_INGOT));

        // Three ids survive: cb_shaped and shapeless, plus a_chisel standing for both chisel
        // variants; cb_metal becomes a forging recipe, and cb_planks, cb_stone and cb_pickaxe are
        // not among the assembly ids.
        assertEquals(Set.of("minecraft:cb_shaped", "cbtest:shapeless", "cbtest:a_chisel"), assemblyIds());
        assertEquals(List.of(none, iron, none, none, hide, none, none, none, none), grid(find("minecraft:cb_shaped")));
        assertEquals(3, find("minecraft:cb_shaped").value().requiredHits());
        // Shapeless ingredients fill the cells from 0 in the order given.
        assertEquals(List.of(hide, List.of(Items.STONE), none, none, none, none, none, none, none), grid(find("cbtest:shapeless")));
        RecipeHolder<AssemblyRecipe> chisel = find("cbtest:a_chisel");
        // The merged second cell accepts copper from a_chisel, then gold from b_chisel: the id
        // that sorts first keeps both its name and first place, although b_chisel was added first.
        assertEquals(List.of(hide, List.of(Items.COPPER_INGOT, Items.GOLD_INGOT)), grid(chisel).subList(0, 2));
        // Looking up the other variant's id returns the very same holder.
        assertSame(chisel, find("cbtest:b_chisel"));

        // The all-iron 2x2 keeps its id as a forging recipe, with four ingredients, one per ingot,
        // and five required hits.
        RecipeHolder<ForgingRecipe> forging = AssemblyRecipes.getConvertedForging(game.level).get(0);
        assertEquals("minecraft:cb_metal", forging.id().toString());
        assertEquals(List.of(4, 5), List.of(forging.value().ingredientCount(), forging.value().requiredHits()));
        assertSame(CraftBoundItems.ANVIL_FACE.get(), forging.value().result().getItem());
        assertSame(forging, AssemblyRecipes.findConvertedForging(game.level, forging.id()));
    }

    /**
     * Mixes own AssemblyRecipes with converted crafting recipes whose results overlap.
     */
    @Test
    void ownRecipesAllStayWhileConvertedOnesWhoseResultsOthersGiveAreLeftOut() {
        Item iron = Items.IRON_INGOT, gold = Items.GOLD_INGOT, slab = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("oak_slab"));
        Item string = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("string"));
        add("cbtest:own_planks", new AssemblyRecipe(List.of(Ingredient.of(Items.OAK_PLANKS)), new ItemStack(CraftBoundItems.TONGS.get())));
        add("cbtest:own_string", new AssemblyRecipe(List.of(Ingredient.of(leather)), new ItemStack(string)));
        add("cbtest:tongs", shapeless(CraftBoundItems.TONGS.get(), leather, Items.STONE));
        add("cbtest:head", shapeless(CraftBoundItems.HAMMER_HEAD.get(), leather, iron));
        add("cbtest:metal_slab", shapeless(slab, iron));
        add("cbtest:mixed_metal", shapeless(CraftBoundItems.ANVIL_HEAD.get(), iron, gold));
        add("cbtest:three_metals", shapeless(CraftBoundItems.ANVIL_HEAD.get(), iron, gold, Items.COPPER_INGOT));
        add("cbtest:pickaxe", shaped(List.of("III"), Map.of("I", leather), pickaxe("cbtest:cb_test_pickaxe")));

        // Both own recipes stay even though own_planks gives tongs, the same item as the converted
        // cbtest:tongs, which is left out; head and metal_slab are left out too, while
        // mixed_metal, three_metals and the leather pickaxe stay.
        assertEquals(Set.of("cbtest:own_planks", "cbtest:own_string", "cbtest:mixed_metal", "cbtest:three_metals", "cbtest:pickaxe"),
                assemblyIds());
        // No recipe here becomes a forging recipe, neither the mixed-metal ones nor the
        // single-iron slab.
        assertEquals(List.of(), AssemblyRecipes.getConvertedForging(game.level));
        // A left-out id finds nothing rather than a merged holder.
        assertNull(find("cbtest:tongs"));
        assertNull(find("cbtest:head"));
    }
}
