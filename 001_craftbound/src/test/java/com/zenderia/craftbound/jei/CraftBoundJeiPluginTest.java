/*
 * Checks the JEI plugin through the harness's recorded runtime. The tests cover the five
 * categories in registration order, with their titles, icons, sizes and catalysts. They also cover
 * each recipe's layout as input, output and catalyst slots plus drawn text. Assembly lists the
 * mod's own recipes next to converted shaped crafting recipes, each with a hits count. Forging
 * also takes shaped recipes and folds their ingredients into one counted input. Cutting kinds
 * expand a template into one entry per input item that has a matching result, keyed as recipe id,
 * "/", then the item id with ":" turned into "_".
 */
package com.zenderia.craftbound.jei;

import static com.zenderia.craftbound.jei.CraftBoundJeiPlugin.ASSEMBLY;
import static com.zenderia.craftbound.jei.CraftBoundJeiPlugin.FORGING;
import static com.zenderia.craftbound.jei.CraftBoundJeiPlugin.LEATHER_CUTTING;
import static com.zenderia.craftbound.jei.CraftBoundJeiPlugin.STONE_KNAPPING;
import static com.zenderia.craftbound.jei.CraftBoundJeiPlugin.WOOD_WORKING;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenderia.craftbound.blocks.AssemblyRecipe;
import com.zenderia.craftbound.blocks.AssemblyRecipes;
import com.zenderia.craftbound.blocks.ForgingRecipe;
import com.zenderia.craftbound.blocks.WoodWorkingRecipe;
import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.JeiRuntime;
import host.Launcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import org.junit.jupiter.api.Test;

class CraftBoundJeiPluginTest {
    /** The slots of a recipe's layout as "ROLE x,y [stacks]". */
    private static List<String> slots(JeiRuntime.Layout layout) {
        return layout.slots().stream().map(slot -> slot.role() + " " + slot.x() + "," + slot.y() + " " + slot.stacks()).toList();
    }

    @Test
    void registersFiveCategoriesWithTitlesIconsAndSizes() {
        JeiRuntime jei = Launcher.start().jei();

        // Comparing against a list relies on tabs keeping registration order: assembly, forging,
        // then the three cutting kinds.
        assertEquals(List.of(ASSEMBLY, FORGING, WOOD_WORKING, STONE_KNAPPING, LEATHER_CUTTING), List.copyOf(jei.tabs.keySet()));
        // Each string is title key, icon count and item, then width x height; the three cutting
        // kinds share 166x108.
        assertEquals(List.of("jei.craftbound.category.assembly 1 craftbound:bi 116x54",
                        "jei.craftbound.category.forging 1 craftbound:iron_hammer 82x54",
                        "jei.craftbound.category.wood_working 1 craftbound:handsaw 166x108",
                        "jei.craftbound.category.stone_knapping 1 craftbound:chisel 166x108",
                        "jei.craftbound.category.leather_cutting 1 craftbound:iron_knife 166x108"),
                jei.tabs.values().stream().map(tab -> tab.title + " " + tab.icon + " " + tab.width + "x" + tab.height).toList());
    }

    @Test
    void assemblyShowsOwnAndConvertedRecipesAsGridOutputAndHits() {
        Game game = Launcher.start();
        // A 3x3 grid with only corners 0 and 8 filled.
        List<Ingredient> grid = new ArrayList<>(Collections.nCopies(9, Ingredient.EMPTY));
        grid.set(0, Ingredient.of(CraftBoundItems.CHISEL_HEAD.get()));
        grid.set(8, Ingredient.of(CraftBoundItems.CHISEL_HANDLE.get()));
        game.addRecipes(List.of(
                new RecipeHolder<>(ResourceLocation.parse("w6test:own_chisel"),
                        new AssemblyRecipe(grid, new ItemStack(CraftBoundItems.UNITED_CHISEL.get()), 4)),
                new RecipeHolder<>(ResourceLocation.parse("w6test:hammer_craft"), new ShapedRecipe("", 1, 2,
                        NonNullList.of(Ingredient.EMPTY, Ingredient.of(CraftBoundItems.HAMMER_HEAD.get()),
                                Ingredient.of(CraftBoundItems.HAMMER_HANDLE.get())),
                        new ItemStack(CraftBoundItems.STONE_HAMMER.get())))));

        JeiRuntime.Tab tab = game.jei().tabs.get(ASSEMBLY);

        // The tab shows exactly what AssemblyRecipes.getAll returns for the client level, own
        // recipe first.
        assertEquals(AssemblyRecipes.getAll(game.clientLevel), tab.recipes);
        assertEquals(List.of("w6test:own_chisel", "w6test:hammer_craft"),
                tab.recipes.stream().map(recipe -> ((RecipeHolder<?>) recipe).id().toString()).toList());
        // Cells sit 18 pixels apart from (1,1), so slot 8 (row 2, column 2) is at (37,37); empty
        // cells get no slot.
        assertEquals(List.of("INPUT 1,1 [1 craftbound:chiselhead]", "INPUT 37,37 [1 craftbound:chiselhandle]",
                "OUTPUT 95,19 [1 craftbound:unitedchisel]"), slots(tab.layouts.get(0)));
        assertEquals(List.of("jei.craftbound.hits[4]"), tab.layouts.get(0).drawn().strings);
        // The 1-wide, 2-high shaped recipe lands in the middle column (x 19) on rows 0 and 1, and
        // is shown with 3 hits.
        assertEquals(List.of("INPUT 19,1 [1 craftbound:hammerhead]", "INPUT 19,19 [1 craftbound:hammerhandle]",
                "OUTPUT 95,19 [1 craftbound:stone_hammer]"), slots(tab.layouts.get(1)));
        assertEquals(List.of("jei.craftbound.hits[3]"), tab.layouts.get(1).drawn().strings);
    }

    @Test
    void forgingShowsInputWithCountHammerCatalystAndOutput() {
        Game game = Launcher.start();
        game.addRecipes(List.of(
                new RecipeHolder<>(ResourceLocation.parse("w6test:forge_head"),
                        new ForgingRecipe(Ingredient.of(Items.IRON_INGOT), 3, new ItemStack(CraftBoundItems.HAMMER_HEAD.get()), 7)),
                new RecipeHolder<>(ResourceLocation.parse("w6test:gold_block"), new ShapedRecipe("", 3, 3,
                        NonNullList.withSize(9, Ingredient.of(Items.GOLD_INGOT)), new ItemStack(Items.GOLD_BLOCK)))));

        JeiRuntime.Tab tab = game.jei().tabs.get(FORGING);

        assertEquals(List.of("w6test:forge_head", "w6test:gold_block"),
                tab.recipes.stream().map(recipe -> ((RecipeHolder<?>) recipe).id().toString()).toList());
        // Input with its count at (1,1), the iron hammer catalyst below at (1,37), output at
        // (61,19), and the recipe's 7 hits.
        assertEquals(List.of("INPUT 1,1 [3 minecraft:iron_ingot]", "CATALYST 1,37 [1 craftbound:iron_hammer]",
                "OUTPUT 61,19 [1 craftbound:hammerhead]"), slots(tab.layouts.get(0)));
        assertEquals(List.of("jei.craftbound.hits[7]"), tab.layouts.get(0).drawn().strings);
        // The nine-cell gold recipe becomes one input of nine ingots with 5 hits, the same value
        // the JSON default gives.
        assertEquals(List.of("INPUT 1,1 [9 minecraft:gold_ingot]", "CATALYST 1,37 [1 craftbound:iron_hammer]",
                "OUTPUT 61,19 [1 minecraft:gold_block]"), slots(tab.layouts.get(1)));
        assertEquals(List.of("jei.craftbound.hits[5]"), tab.layouts.get(1).drawn().strings);
    }

    @Test
    void cuttingKindsShowTheGridMarksOutputAndToolWithTemplatesExpandedPerInput() {
        // The item registry is static and shared, so ids already present are skipped rather than
        // registered again.
        for (String name : List.of("ash_planks", "ash_beam", "elm_planks")) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("w6test", name);
            if (!BuiltInRegistries.ITEM.containsKey(id)) Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties()));
        }
        Game game = Launcher.start();
        // A template cutting the whole top row (six bits), suffix _beam, count 3, for elm or ash
        // planks. Only ash_beam exists as an item, so only the ash input gets an entry.
        game.addRecipes(List.of(new RecipeHolder<>(ResourceLocation.parse("w6test:beam"), new WoodWorkingRecipe(0b111111L,
                Optional.of(Ingredient.of(BuiltInRegistries.ITEM.get(ResourceLocation.parse("w6test:elm_planks")),
                        BuiltInRegistries.ITEM.get(ResourceLocation.parse("w6test:ash_planks")))),
                Optional.empty(), "_beam", 3, "wood", ""))));

        Map<RecipeType<?>, JeiRuntime.Tab> tabs = game.jei().tabs;
        // Per recipe of a type, maps its id to slot count, first slot, output (second-last),
        // catalyst (last), and the number of "x" marks drawn.
        Function<RecipeType<?>, Map<String, List<Object>>> shown = type -> {
            Map<String, List<Object>> byId = new LinkedHashMap<>();
            for (int i = 0; i < tabs.get(type).recipes.size(); i++) {
                JeiRuntime.Layout layout = tabs.get(type).layouts.get(i);
                List<String> slots = slots(layout);
                byId.put(((CraftBoundJeiPlugin.WoodJeiRecipe) tabs.get(type).recipes.get(i)).id().toString(),
                        List.of(slots.size(), slots.get(0), slots.get(slots.size() - 2), slots.get(slots.size() - 1),
                                Collections.frequency(layout.drawn().strings, "x")));
            }
            return byId;
        };

        Map<String, List<Object>> wood = shown.apply(WOOD_WORKING);
        assertEquals(List.of("w6test:beam/w6test_ash_planks"), wood.keySet().stream().filter(id -> id.startsWith("w6test:")).toList());
        // The six top-row cells are drawn as x instead of inputs, leaving 30 inputs plus output
        // and catalyst = 32. The first input is row 1, column 0, at (1,19).
        assertEquals(List.of(32, "INPUT 1,19 [1 w6test:ash_planks]", "OUTPUT 148,46 [3 w6test:ash_beam]",
                "CATALYST 116,4 [1 craftbound:handsaw]", 6), wood.get("w6test:beam/w6test_ash_planks"));
        // planks_to_slab cuts the top three rows: 18 x marks, 18 inputs + 2 = 20 slots, and the
        // first input on row 3 at y 55.
        assertEquals(List.of(20, "INPUT 1,55 [1 minecraft:oak_planks]", "OUTPUT 148,46 [2 minecraft:oak_slab]",
                "CATALYST 116,4 [1 craftbound:handsaw]", 18), wood.get("craftbound:planks_to_slab/minecraft_oak_planks"));
        // Stone uses the same layout, with the chisel as catalyst.
        assertEquals(List.of(20, "INPUT 1,55 [1 minecraft:stone]", "OUTPUT 148,46 [2 minecraft:stone_slab]",
                "CATALYST 116,4 [1 craftbound:chisel]", 18), shown.apply(STONE_KNAPPING).get("craftbound:stone_to_slab/minecraft_stone"));
        // Leather has an explicit ingredient and result, so its only entry uses the bare recipe
        // id.
        assertEquals(List.of("craftbound:leather_to_string"), List.copyOf(shown.apply(LEATHER_CUTTING).keySet()));

        JeiRuntime.Tab leather = tabs.get(LEATHER_CUTTING);
        List<String> expected = new ArrayList<>();
        // Inputs fill columns 1 to 4 of all six rows at x = 1 + 18*col, y = 1 + 18*row. Columns 0
        // and 5 are the 12 cut cells drawn as x.
        for (int row = 0; row < 6; row++) {
            for (int col = 1; col < 5; col++) expected.add("INPUT " + (1 + col * 18) + "," + (1 + row * 18) + " [1 minecraft:leather]");
        }
        expected.add("OUTPUT 148,46 [4 minecraft:string]");
        expected.add("CATALYST 116,4 [1 craftbound:iron_knife]");
        assertEquals(expected, slots(leather.layouts.get(0)));
        assertEquals(12, Collections.frequency(leather.layouts.get(0).drawn().strings, "x"));
    }

    @Test
    void catalystsAreTheBenchForAssemblyAndCuttingAndTheAnvilForForging() {
        JeiRuntime jei = Launcher.start().jei();

        // Catalysts by tab: the bench for assembly and all three cutting kinds, the anvil for
        // forging.
        assertEquals(List.of("[1 craftbound:craftbench2]", "[1 craftbound:forging_anvil]", "[1 craftbound:craftbench2]",
                        "[1 craftbound:craftbench2]", "[1 craftbound:craftbench2]"),
                jei.tabs.values().stream().map(tab -> tab.catalysts.toString()).toList());
    }
}
