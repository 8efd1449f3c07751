/*
 * Covers ForgingRecipes, which lists and looks up forging recipes for a level: the mod's own
 * ForgingRecipe entries first, then ones converted from vanilla crafting recipes. Crafting recipes
 * are built the way a datapack loads them, from JSON through the serializer their type names. Only
 * ids in the w4test namespace are compared, so recipes already in the game don't disturb the
 * checks.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.junit.jupiter.api.Test;

class ForgingRecipesTest {
    /** A vanilla crafting recipe as a datapack gives it: JSON through the serializer its "type" names. */
    private static RecipeHolder<?> crafting(String id, String json) {
        var object = JsonParser.parseString(json).getAsJsonObject();
        // The codec chain parses the JSON object with the serializer's map codec; getOrThrow fails
        // the test on a malformed recipe.
        Recipe<?> recipe = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(object.get("type").getAsString()))
                .codec().codec().parse(JsonOps.INSTANCE, object).getOrThrow();
        return new RecipeHolder<>(ResourceLocation.parse(id), recipe);
    }

    private static RecipeHolder<?> shaped(String id, String pattern, String key, String result) {
        return crafting(id, "{\"type\":\"minecraft:crafting_shaped\",\"pattern\":" + pattern + ",\"key\":" + key
                + ",\"result\":{\"id\":\"" + result + "\"}}");
    }

    /** The listed ids of this test's recipes (a version may ship forging recipes of its own). */
    private static List<String> ids(List<RecipeHolder<ForgingRecipe>> holders) {
        // Keeps the list's order, so tests can check ordering as well as membership.
        return holders.stream().map(holder -> holder.id().toString()).filter(id -> id.startsWith("w4test:")).toList();
    }

    @Test
    void getAllListsOwnRecipesThenConvertedMetalCraftsAndGetFindsBoth() {
        Game game = Launcher.start();
        game.addRecipes(List.of(
                new RecipeHolder<>(ResourceLocation.parse("w4test:forge_b"),
                        new ForgingRecipe(Ingredient.of(Items.IRON_INGOT), 1, new ItemStack(CraftBoundItems.HAMMER_HEAD.get()), 4)),
                new RecipeHolder<>(ResourceLocation.parse("w4test:forge_a"),
                        new ForgingRecipe(Ingredient.of(Items.GOLD_BLOCK), 1, new ItemStack(CraftBoundItems.ANVIL_FACE.get()), 6)),
                shaped("w4test:craft_iron_block", "[\"###\",\"###\",\"###\"]", "{\"#\":{\"item\":\"minecraft:iron_ingot\"}}",
                        "minecraft:iron_block"),
                crafting("w4test:craft_gold_nugget", "{\"type\":\"minecraft:crafting_shapeless\",\"ingredients\":[{\"item\":"
                        + "\"minecraft:gold_ingot\"}],\"result\":{\"id\":\"minecraft:gold_nugget\",\"count\":9}}"),
                shaped("w4test:craft_head", "[\"#\",\"#\"]", "{\"#\":{\"item\":\"minecraft:iron_ingot\"}}",
                        "craftbound:hammerhead")));

        List<RecipeHolder<ForgingRecipe>> all = ForgingRecipes.getAll(game.level);

        // Own recipes come first sorted by id (forge_a before forge_b though added second), then
        // converted crafting recipes sorted by id; craft_head, which makes a mod hammer head, is
        // not converted.
        assertEquals(List.of("w4test:forge_a", "w4test:forge_b", "w4test:craft_gold_nugget", "w4test:craft_iron_block"),
                ids(all));
        // Client and server levels list the same ids in the same order.
        assertEquals(ids(all), ids(ForgingRecipes.getAll(game.clientLevel)));
        ForgingRecipe block = ForgingRecipes.get(game.level, ResourceLocation.parse("w4test:craft_iron_block")).orElseThrow().value();
        // Nine iron ingot cells become an ingredient count of 9, with 5 hits and the block as
        // result.
        assertEquals(9, block.ingredientCount());
        assertEquals(5, block.requiredHits());
        assertEquals(Items.IRON_BLOCK, block.result().getItem());
        // The converted recipe keeps the crafting result's count of 9 nuggets.
        assertEquals(9, ForgingRecipes.get(game.level, ResourceLocation.parse("w4test:craft_gold_nugget")).orElseThrow()
                .value().result().getCount());
        assertEquals(6, ForgingRecipes.get(game.level, ResourceLocation.parse("w4test:forge_a")).orElseThrow()
                .value().requiredHits());
    }

    @Test
    void metalTagsMakeAForgingRecipeAndGetFindsNoOtherRecipe() {
        ResourceLocation barId = ResourceLocation.parse("w4test:steel_bar");
        // The item registry is static and outlives each game, so the bar is registered only once
        // across tests.
        if (!BuiltInRegistries.ITEM.containsKey(barId)) Registry.register(BuiltInRegistries.ITEM, barId, new Item(new Item.Properties()));
        // Binds c:ingots/iron to the bar before the game starts and the tagged recipe is added.
        BuiltInRegistries.ITEM.bindTag(TagKey.create(Registries.ITEM, ResourceLocation.parse("c:ingots/iron")),
                List.of(BuiltInRegistries.ITEM.get(barId)));
        Game game = Launcher.start();
        game.addRecipes(List.of(shaped("w4test:tagged", "[\"##\"]", "{\"#\":{\"tag\":\"c:ingots/iron\"}}", "craftbound:chiselhead")));

        assertEquals(List.of("w4test:tagged"), ids(ForgingRecipes.getAll(game.level)));
        // The two cells of the "##" pattern give an ingredient count of 2.
        assertEquals(2, ForgingRecipes.get(game.level, ResourceLocation.parse("w4test:tagged")).orElseThrow().value().ingredientCount());
        // get returns empty for an id outside the listed forging recipes, just as for an id with
        // no recipe.
        assertTrue(ForgingRecipes.get(game.level, ResourceLocation.parse("craftbound:planks_to_slab")).isEmpty());
        assertTrue(ForgingRecipes.get(game.level, ResourceLocation.parse("w4test:none")).isEmpty());
    }
}
