/*
 * Checks what the JEI plugin registers with the host's JeiRuntime. It covers the seven categories
 * in registration order, each with its title, icon, size and catalysts. For every kind it also
 * covers the recipe list, each recipe's slot layout and the text drawn on it. Each test starts a
 * game, adds its own recipes or items, and reads game.jei().tabs. slots turns a layout into
 * comparable "ROLE x,y [stacks]" strings, and item registers throwaway items under the w11test
 * namespace.
 */
package com.zenderia.craftbound.jei;

import static com.zenderia.craftbound.jei.CraftBoundJeiPlugin.ASSEMBLY;
import static com.zenderia.craftbound.jei.CraftBoundJeiPlugin.CLAY_FORMING;
import static com.zenderia.craftbound.jei.CraftBoundJeiPlugin.FORGING;
import static com.zenderia.craftbound.jei.CraftBoundJeiPlugin.LEATHER_CUTTING;
import static com.zenderia.craftbound.jei.CraftBoundJeiPlugin.LOG_CHOPPING;
import static com.zenderia.craftbound.jei.CraftBoundJeiPlugin.STONE_KNAPPING;
import static com.zenderia.craftbound.jei.CraftBoundJeiPlugin.WOOD_WORKING;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenderia.craftbound.blocks.AssemblyRecipe;
import com.zenderia.craftbound.blocks.AssemblyRecipes;
import com.zenderia.craftbound.blocks.ClayForming;
import com.zenderia.craftbound.blocks.ClayFormingRecipe;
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
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import org.junit.jupiter.api.Test;

class CraftBoundJeiPluginTest {
    /** The slots of a recipe's layout as "ROLE x,y [stacks]". */
    private static List<String> slots(JeiRuntime.Layout layout) {
        return layout.slots().stream().map(slot -> slot.role() + " " + slot.x() + "," + slot.y() + " " + slot.stacks()).toList();
    }

    private static Item item(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("w11test", name);
        // Registering only when the id is absent lets several tests ask for the same item in one
        // registry.
        if (!BuiltInRegistries.ITEM.containsKey(id)) Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties()));
        return BuiltInRegistries.ITEM.get(id);
    }

    @Test
    void registersSevenCategoriesWithTitlesIconsSizesAndCatalysts() {
        JeiRuntime jei = Launcher.start().jei();

        // The key set is compared as a list, so the categories must come back in this exact order.
        assertEquals(List.of(ASSEMBLY, FORGING, WOOD_WORKING, STONE_KNAPPING, LEATHER_CUTTING, LOG_CHOPPING, CLAY_FORMING),
                List.copyOf(jei.tabs.keySet()));
        // Each string joins title key, icon stack, width x height and the catalyst stacks, for
        // example a 94x66 forging category shown with the iron hammer and the forging anvil as
        // catalyst.
        assertEquals(List.of("jei.craftbound.category.assembly 1 craftbound:bi 128x66 [1 craftbound:craftbench2]",
                        "jei.craftbound.category.forging 1 craftbound:iron_hammer 94x66 [1 craftbound:forging_anvil]",
                        "jei.craftbound.category.wood_working 1 craftbound:handsaw 178x120 [1 craftbound:craftbench2]",
                        "jei.craftbound.category.stone_knapping 1 craftbound:chisel 178x120 [1 craftbound:craftbench2]",
                        "jei.craftbound.category.leather_cutting 1 craftbound:iron_knife 178x120 [1 craftbound:craftbench2]",
                        "jei.craftbound.category.log_chopping 1 craftbound:handsaw 108x60 [1 craftbound:handsaw]",
                        "jei.craftbound.category.clay_forming 1 craftbound:clay_table 112x98 [1 craftbound:clay_table]"),
                jei.tabs.values().stream().map(tab -> tab.title + " " + tab.icon + " " + tab.width + "x" + tab.height + " " + tab.catalysts).toList());
    }

    @Test
    void assemblyShowsOwnAndConvertedRecipesAsGridOutputAndHits() {
        Game game = Launcher.start();
        // Nine ingredients form a 3x3 grid in row order: index 0 is the top-left cell and index 8
        // the bottom-right.
        List<Ingredient> grid = new ArrayList<>(Collections.nCopies(9, Ingredient.EMPTY));
        grid.set(0, Ingredient.of(CraftBoundItems.CHISEL_HEAD.get()));
        grid.set(8, Ingredient.of(CraftBoundItems.CHISEL_HANDLE.get()));
        game.addRecipes(List.of(
                new RecipeHolder<>(ResourceLocation.parse("w11test:own_chisel"),
                        new AssemblyRecipe(grid, new ItemStack(CraftBoundItems.UNITED_CHISEL.get()), 4)),
                new RecipeHolder<>(ResourceLocation.parse("w11test:hammer_craft"), new ShapedRecipe("", 1, 2,
                        NonNullList.of(Ingredient.EMPTY, Ingredient.of(CraftBoundItems.HAMMER_HEAD.get()),
                                Ingredient.of(CraftBoundItems.HAMMER_HANDLE.get())),
                        new ItemStack(CraftBoundItems.STONE_HAMMER.get())))));

        JeiRuntime.Tab tab = game.jei().tabs.get(ASSEMBLY);

        // The tab lists exactly what AssemblyRecipes.getAll returns for the client level.
        assertEquals(AssemblyRecipes.getAll(game.clientLevel), tab.recipes);
        assertEquals(List.of("w11test:own_chisel", "w11test:hammer_craft"),
                tab.recipes.stream().map(recipe -> ((RecipeHolder<?>) recipe).id().toString()).toList());
        // Grid cells are 18 pixels apart from 7,7, so cell 8 (column 2, row 2) lands at 7 + 2 × 18
        // = 43 on both axes.
        assertEquals(List.of("INPUT 7,7 [1 craftbound:chiselhead]", "INPUT 43,43 [1 craftbound:chiselhandle]",
                "OUTPUT 101,25 [1 craftbound:unitedchisel]"), slots(tab.layouts.get(0)));
        // The hit count from the recipe's last argument, 4, is drawn through the hits translation
        // key.
        assertEquals(List.of("jei.craftbound.hits[4]"), tab.layouts.get(0).drawn().strings);
        // The one-wide shaped recipe is placed in the middle column at x 25, and the converted
        // recipe shows 3 hits.
        assertEquals(List.of("INPUT 25,7 [1 craftbound:hammerhead]", "INPUT 25,25 [1 craftbound:hammerhandle]",
                "OUTPUT 101,25 [1 craftbound:stone_hammer]"), slots(tab.layouts.get(1)));
        assertEquals(List.of("jei.craftbound.hits[3]"), tab.layouts.get(1).drawn().strings);
    }

    @Test
    void forgingShowsInputWithCountHammerCatalystAndOutput() {
        Game game = Launcher.start();
        game.addRecipes(List.of(
                new RecipeHolder<>(ResourceLocation.parse("w11test:forge_head"),
                        new ForgingRecipe(Ingredient.of(Items.IRON_INGOT), 3, new ItemStack(CraftBoundItems.ANVIL_HEAD.get()), 7)),
                new RecipeHolder<>(ResourceLocation.parse("w11test:gold_block"), new ShapedRecipe("", 3, 3,
                        NonNullList.withSize(9, Ingredient.of(Items.GOLD_INGOT)), new ItemStack(Items.GOLD_BLOCK)))));

        JeiRuntime.Tab tab = game.jei().tabs.get(FORGING);

        // The shipped hammerhead recipe is listed first, then the added ones, including the shaped
        // gold block recipe.
        assertEquals(List.of("craftbound:hammerhead", "w11test:forge_head", "w11test:gold_block"),
                tab.recipes.stream().map(recipe -> ((RecipeHolder<?>) recipe).id().toString()).toList());
        // Three required ingots show as one stack of 3, with the iron hammer as catalyst below the
        // input.
        assertEquals(List.of("INPUT 7,7 [3 minecraft:iron_ingot]", "CATALYST 7,43 [1 craftbound:iron_hammer]",
                "OUTPUT 67,25 [1 craftbound:anvil_head]"), slots(tab.layouts.get(1)));
        assertEquals(List.of("jei.craftbound.hits[7]"), tab.layouts.get(1).drawn().strings);
        // The nine matching gold ingots of the shaped recipe merge into one input stack of 9, and
        // the converted recipe shows 5 hits.
        assertEquals(List.of("INPUT 7,7 [9 minecraft:gold_ingot]", "CATALYST 7,43 [1 craftbound:iron_hammer]",
                "OUTPUT 67,25 [1 minecraft:gold_block]"), slots(tab.layouts.get(2)));
        assertEquals(List.of("jei.craftbound.hits[5]"), tab.layouts.get(2).drawn().strings);
    }

    @Test
    void cuttingKindsShowTheGridMarksOutputAndToolWithTemplatesExpandedPerInput() {
        Item ash = item("ash_planks"), elm = item("elm_planks");
        // Only the ash result item is registered, so only the ash input of the template yields a
        // listed recipe.
        item("ash_beam");
        Game game = Launcher.start();
        // The mask 0b111111L has six set bits, matching the six "x" marks expected on the beam's
        // layout.
        game.addRecipes(List.of(new RecipeHolder<>(ResourceLocation.parse("w11test:beam"), new WoodWorkingRecipe(0b111111L,
                Optional.of(Ingredient.of(elm, ash)), Optional.empty(), "_beam", 3, "wood", ""))));

        Map<RecipeType<?>, JeiRuntime.Tab> tabs = game.jei().tabs;
        // Maps each listed id to the slot count, the first slot, the last two slots and how many
        // "x" marks were drawn.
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
        // Expanded ids join the template id and the input's id with ':' turned into '_', for
        // example w11test:beam/w11test_ash_planks.
        assertEquals(List.of("w11test:beam/w11test_ash_planks"), wood.keySet().stream().filter(id -> id.startsWith("w11test:")).toList());
        assertEquals(List.of(32, "INPUT 7,25 [1 w11test:ash_planks]", "OUTPUT 154,52 [3 w11test:ash_beam]",
                "CATALYST 122,10 [1 craftbound:handsaw]", 6), wood.get("w11test:beam/w11test_ash_planks"));
        assertEquals(List.of(20, "INPUT 7,61 [1 minecraft:oak_planks]", "OUTPUT 154,52 [2 minecraft:oak_slab]",
                "CATALYST 122,10 [1 craftbound:handsaw]", 18), wood.get("craftbound:planks_to_slab/minecraft_oak_planks"));
        assertEquals(List.of(20, "INPUT 7,61 [1 minecraft:stone]", "OUTPUT 154,52 [2 minecraft:stone_slab]",
                "CATALYST 122,10 [1 craftbound:chisel]", 18), shown.apply(STONE_KNAPPING).get("craftbound:stone_to_slab/minecraft_stone"));
        assertEquals(List.of("craftbound:leather_to_string"), List.copyOf(shown.apply(LEATHER_CUTTING).keySet()));

        JeiRuntime.Tab leather = tabs.get(LEATHER_CUTTING);
        List<String> expected = new ArrayList<>();
        // Leather cutting fills columns 1 to 4 of six rows, so the last input sits at 7 + 4 × 18 =
        // 79, 7 + 5 × 18 = 97.
        for (int row = 0; row < 6; row++) {
            for (int col = 1; col < 5; col++) expected.add("INPUT " + (7 + col * 18) + "," + (7 + row * 18) + " [1 minecraft:leather]");
        }
        expected.add("OUTPUT 154,52 [4 minecraft:string]");
        expected.add("CATALYST 122,10 [1 craftbound:iron_knife]");
        assertEquals(expected, slots(leather.layouts.get(0)));
        assertEquals(12, Collections.frequency(leather.layouts.get(0).drawn().strings, "x"));
    }

    @Test
    void logChoppingListsEachTaggedLogWithItsPlanksByRecipeOrNameAndTheHandsaw() {
        Item ash = item("ash_log"), elm = item("elm_log"), dead = item("dead_log");
        // Binding elm_planks into the planks tag lets elm_log find its planks by name.
        BuiltInRegistries.ITEM.bindTag(ItemTags.PLANKS, List.of(item("elm_planks")));
        Game game = Launcher.start();
        game.addRecipes(List.of(new RecipeHolder<>(ResourceLocation.parse("w11test:ash_to_oak"),
                new ShapelessRecipe("", new ItemStack(Items.OAK_PLANKS, 3), NonNullList.of(Ingredient.EMPTY, Ingredient.of(ash))))));
        // The logs tag gets ash, elm and dead; dead_log has neither a recipe nor matching planks,
        // so only ash and elm appear below.
        BuiltInRegistries.ITEM.bindTag(ItemTags.LOGS, List.of(ash, elm, dead));

        JeiRuntime.Tab tab = game.jei().tabs.get(LOG_CHOPPING);

        Map<String, List<String>> shown = new LinkedHashMap<>();
        for (int i = 0; i < tab.recipes.size(); i++) {
            String id = ((CraftBoundJeiPlugin.ChopJeiRecipe) tab.recipes.get(i)).id().toString();
            if (id.startsWith("craftbound:chop/w11test_")) shown.put(id, slots(tab.layouts.get(i)));
        }
        // Ash uses its shapeless recipe for 3 oak planks; elm falls back to its same-named planks,
        // shown as a stack of 4.
        assertEquals(Map.of(
                "craftbound:chop/w11test_ash_log", List.of("INPUT 7,26 [1 w11test:ash_log]", "CATALYST 46,7 [1 craftbound:handsaw]",
                        "OUTPUT 81,26 [3 minecraft:oak_planks]"),
                "craftbound:chop/w11test_elm_log", List.of("INPUT 7,26 [1 w11test:elm_log]", "CATALYST 46,7 [1 craftbound:handsaw]",
                        "OUTPUT 81,26 [4 w11test:elm_planks]")), shown);
        // The first chop layout draws its click count, 3, through the clicks translation key.
        assertEquals(List.of("jei.craftbound.clicks[3]"), tab.layouts.get(0).drawn().strings);
    }

    @Test
    void clayFormingShowsThePixelsCappedAtAStackTheTableAndTheResult() {
        Game game = Launcher.start();
        String row = "################";
        // One layer of five 16-pixel rows needs 5 × 16 = 80 clay pixels.
        game.addRecipes(List.of(new RecipeHolder<>(ResourceLocation.parse("w11test:big_clay"), new ClayFormingRecipe(
                ClayFormingRecipe.bitsFromLayers(List.of(List.of(row, row, row, row, row))), new ItemStack(CraftBoundItems.ANVIL_BASE.get()), 3))));

        JeiRuntime.Tab tab = game.jei().tabs.get(CLAY_FORMING);

        assertEquals(ClayForming.getAll(game.clientLevel), tab.recipes);
        assertEquals(List.of("INPUT 7,7 [8 craftbound:clay_pixel]", "CATALYST 7,27 [1 craftbound:clay_table]",
                "OUTPUT 87,17 [1 craftbound:hammerhead]"), slots(tab.layouts.get(0)));
        assertEquals(List.of("jei.craftbound.clay_pixels[8]"), tab.layouts.get(0).drawn().strings);
        // The input slot is capped at one stack of 64, while the drawn text still gives the full
        // 80.
        assertEquals(List.of("INPUT 7,7 [64 craftbound:clay_pixel]", "CATALYST 7,27 [1 craftbound:clay_table]",
                "OUTPUT 87,17 [1 craftbound:anvil_base]"), slots(tab.layouts.get(1)));
        assertEquals(List.of("jei.craftbound.clay_pixels[80]"), tab.layouts.get(1).drawn().strings);
    }
}
