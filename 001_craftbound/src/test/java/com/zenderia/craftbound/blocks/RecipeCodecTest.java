/*
 * Parses forging, assembly and wood-working recipes from JSON through each serializer's codec,
 * then writes and reads them through the serializer's network stream codec. The same field checks
 * run on both copies, so the two paths cannot drift apart. Further tests pin down the defaults and
 * how malformed input is refused. Some cases come back as a DataResult error and others throw
 * IllegalArgumentException out of parse, and the assertions record which is which.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.zenderia.craftbound.item.CraftBoundItems;

import host.Launcher;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import org.junit.jupiter.api.Test;

class RecipeCodecTest {
    /**
     * A fresh game per test instance; its registry access is what RegistryFriendlyByteBuf needs to
     * write item and ingredient references.
     */
    private final RegistryAccess access = Launcher.start().level.registryAccess();
    /**
     * Six rows of six 0/1 digits form the 36-cell pattern, numbered row by row from the top-left.
     * "110000" sets cells 0 and 1, and the last row's final 1 is cell 5*6+5 = 35, giving (1L <<
     * 35) | 3 as asserted below.
     */
    private static final String ROWS = "\"pattern\":[\"110000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000001\"]";

    private static <T extends Recipe<?>> DataResult<T> parse(RecipeSerializer<T> serializer, String json) {
        // codec() gives a MapCodec and its codec() wraps it as a plain Codec, so a whole JSON
        // object can be parsed. Codec failures land in the DataResult, while exceptions raised
        // during parsing reach the caller.
        return serializer.codec().codec().parse(JsonOps.INSTANCE, JsonParser.parseString(json));
    }

    private static Item vanilla(String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(path));
    }

    /** What a client receives: the recipe written and read back through the serializer's STREAM_CODEC. */
    private <T extends Recipe<?>> T sent(RecipeSerializer<T> serializer, T recipe) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        serializer.streamCodec().encode(buf, recipe);
        T read = serializer.streamCodec().decode(buf);
        // Every written byte must be consumed; leftover bytes would mean encode and decode
        // disagree on the layout.
        assertEquals(0, buf.readableBytes());
        return read;
    }

    @Test
    void forgingJsonLoadsAndSurvivesTheStreamRoundTrip() {
        RecipeSerializer<ForgingRecipe> serializer = ForgingRecipeSerializer.FORGING.get();
        ForgingRecipe recipe = parse(serializer, "{\"type\":\"craftbound:forging\",\"ingredient\":{\"item\":\"minecraft:iron_ingot\"},"
                + "\"count\":3,\"result\":{\"id\":\"craftbound:hammerhead\",\"count\":2},\"required_hits\":7}").getOrThrow();

        // Each check runs on the parsed recipe and on its stream copy.
        for (ForgingRecipe each : new ForgingRecipe[]{recipe, sent(serializer, recipe)}) {
            assertEquals(Ingredient.of(Items.IRON_INGOT), each.ingredient());
            assertEquals(3, each.ingredientCount());
            assertTrue(ItemStack.matches(new ItemStack(CraftBoundItems.HAMMER_HEAD.get(), 2), each.result()));
            assertEquals(7, each.requiredHits());
        }
        // With count and required_hits left out, the recipe loads with 1 and 5.
        ForgingRecipe plain = parse(serializer, "{\"ingredient\":{\"item\":\"minecraft:iron_ingot\"},\"result\":{\"id\":\"craftbound:hammerhead\"}}")
                .getOrThrow();
        assertEquals(1, plain.ingredientCount());
        assertEquals(5, plain.requiredHits());
    }

    @Test
    void assemblyJsonLoadsAndSurvivesTheStreamRoundTrip() {
        RecipeSerializer<AssemblyRecipe> serializer = AssemblyRecipeSerializer.ASSEMBLY.get();
        AssemblyRecipe recipe = parse(serializer, "{\"type\":\"craftbound:assembly\",\"pattern\":[\"I I\",\"   \",\"I I\"],"
                + "\"key\":{\"I\":{\"item\":\"minecraft:iron_ingot\"}},\"ingredients\":[{\"slot\":4,\"item\":\"craftbound:hammerhandle\"}],"
                + "\"result\":{\"id\":\"craftbound:anvil_head\"},\"hits\":4}").getOrThrow();

        for (AssemblyRecipe each : new AssemblyRecipe[]{recipe, sent(serializer, recipe)}) {
            for (int slot = 0; slot < 9; slot++) {
                Ingredient expected = slot == 4 ? Ingredient.of(CraftBoundItems.HAMMER_HANDLE.get())
                        : slot % 2 == 0 ? Ingredient.of(Items.IRON_INGOT) : Ingredient.EMPTY;
                assertEquals(expected, each.ingredientAt(slot), "slot " + slot);
            }
            // Passes null for the registry access, so this result lookup runs without one.
            assertEquals(CraftBoundItems.ANVIL_HEAD.get(), each.getResultItem(null).getItem());
            assertEquals(4, each.requiredHits());
        }
    }

    @Test
    void woodWorkingJsonLoadsAndSurvivesTheStreamRoundTrip() {
        RecipeSerializer<WoodWorkingRecipe> serializer = WoodWorkingRecipeSerializer.WOOD_WORKING.get();
        WoodWorkingRecipe explicit = parse(serializer, "{\"type\":\"craftbound:wood_working\",\"kind\":\"leather\","
                + "\"ingredient\":{\"item\":\"minecraft:leather\"}," + ROWS + ",\"result\":{\"id\":\"minecraft:string\",\"count\":4}}").getOrThrow();
        // No kind, ingredient or result: result_suffix makes this a template, and kind comes back
        // as wood.
        WoodWorkingRecipe template = parse(serializer, "{" + ROWS + ",\"result_suffix\":\"_slab\",\"count\":2}").getOrThrow();

        for (WoodWorkingRecipe each : new WoodWorkingRecipe[]{explicit, sent(serializer, explicit)}) {
            assertEquals((1L << 35) | 3L, each.pattern());
            assertEquals("leather", each.kind());
            assertEquals(Ingredient.of(vanilla("leather")), each.explicitIngredient());
            assertTrue(ItemStack.matches(new ItemStack(vanilla("string"), 4), each.explicitResult()));
        }
        for (WoodWorkingRecipe each : new WoodWorkingRecipe[]{template, sent(serializer, template)}) {
            assertTrue(each.isTemplate());
            assertEquals((1L << 35) | 3L, each.pattern());
            assertEquals("wood", each.kind());
            assertEquals("_slab", each.suffix());
            assertEquals(2, each.count());
        }
    }

    @Test
    void recipesWithoutResultOrWithABadPatternDoNotLoad() {
        // A forging recipe without a result is a codec error.
        assertTrue(parse(ForgingRecipeSerializer.FORGING.get(), "{\"ingredient\":{\"item\":\"minecraft:iron_ingot\"}}").isError());
        // A count of 0 is not returned as an error result; parse throws IllegalArgumentException
        // instead.
        assertThrows(IllegalArgumentException.class, () -> parse(ForgingRecipeSerializer.FORGING.get(),
                "{\"ingredient\":{\"item\":\"minecraft:iron_ingot\"},\"count\":0,\"result\":{\"id\":\"craftbound:hammerhead\"}}"));
        // An assembly recipe with pattern and key but no result is also a codec error.
        assertTrue(parse(AssemblyRecipeSerializer.ASSEMBLY.get(), "{\"pattern\":[\"I\"],\"key\":{\"I\":{\"item\":\"minecraft:iron_ingot\"}}}")
                .isError());

        RecipeSerializer<WoodWorkingRecipe> wood = WoodWorkingRecipeSerializer.WOOD_WORKING.get();
        // Neither result nor result_suffix: wood-working parse throws rather than returning an
        // error.
        assertThrows(IllegalArgumentException.class, () -> parse(wood, "{\"ingredient\":{\"item\":\"minecraft:leather\"}," + ROWS + "}"));
        String result = ",\"ingredient\":{\"item\":\"minecraft:leather\"},\"result\":{\"id\":\"minecraft:string\"}}";
        // Five rows, a five-character row, and a digit other than 0 or 1 are each errors. A valid
        // 6x6 grid with a single set cell loads.
        assertTrue(parse(wood, "{\"pattern\":[\"000000\",\"000000\",\"000000\",\"000000\",\"000000\"]" + result).isError());
        assertTrue(parse(wood, "{\"pattern\":[\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"00000\"]" + result).isError());
        assertTrue(parse(wood, "{\"pattern\":[\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000002\"]" + result).isError());
        assertFalse(parse(wood, "{\"pattern\":[\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000001\"]" + result).isError());
    }
}
