/*
 * After a full start, checks that the common entry point registered each block with its block
 * item, the tool and part items, the block entity and menu types, three recipe types with their
 * serializers, three server-bound payloads and the common config. It also checks that the creative
 * tab lists block items before other items, each group in registration order. The id helper builds
 * ids in the craftbound namespace.
 */
package com.zenderia.craftbound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderia.craftbound.blocks.CraftBoundBlocks;
import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

class StartTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("craftbound", path);
    }

    @Test
    void versionOneRegistersEverythingAndListsTheTabInOrder() {
        Game game = Launcher.start();

        // Both entry points are loaded, the common one before the client one.
        assertEquals(List.of("CraftBound", "CraftBoundClient"),
                game.mod.entryPoints().stream().map(o -> o.getClass().getSimpleName()).toList());
        // Every block, the plain craftbench included, must also have an item under the same id.
        for (String block : List.of("forging_anvil", "craftbench", "craftbench2")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id(block)), block);
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(block)), block);
        }
        for (String item : List.of("iron_hammer", "tongs", "stone_hammer", "handsaw", "iron_knife", "chisel", "bi", "hammerhead")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(item)), item);
        }
        // Only the anvil and the bench have block entity and menu types, so the plain craftbench
        // has neither.
        for (String type : List.of("forging_anvil", "craftbench")) {
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id(type)), type);
            assertTrue(BuiltInRegistries.MENU.containsKey(id(type)), type);
        }
        for (String recipe : List.of("assembly", "forging", "wood_working")) {
            assertTrue(BuiltInRegistries.RECIPE_TYPE.containsKey(id(recipe)), recipe);
            assertTrue(BuiltInRegistries.RECIPE_SERIALIZER.containsKey(id(recipe)), recipe);
        }
        // The bench's recipe selection and cutting travel as payloads, while the anvil selects its
        // recipe through menu buttons.
        assertTrue(PayloadRegistrar.TO_SERVER.keySet().containsAll(
                List.of(id("select_assembly_recipe"), id("select_wood_recipe"), id("wood_cut"))));
        assertEquals(ModConfig.Type.COMMON, game.mod.container().configs.get(0).type());
        // The single registered config is the COMMON spec from Config, which holds no options.
        assertEquals(Config.SPEC, game.mod.container().configs.get(0).spec());
        assertInstanceOf(IConfigScreenFactory.class, game.mod.container().getExtensionPoint(IConfigScreenFactory.class));
        // After start the level's recipe manager holds exactly three recipes.
        assertEquals(3, game.level.getRecipeManager().getRecipes().size());

        // The expected tab is every block item in registration order followed by every
        // CraftBoundItems entry, and the list comparison also rules out extra or repeated entries.
        List<Object> expected = new java.util.ArrayList<>();
        CraftBoundBlocks.ITEMS.getEntries().forEach(entry -> expected.add(entry.get()));
        CraftBoundItems.ITEMS.getEntries().forEach(entry -> expected.add(entry.get()));
        List<ItemStack> tab = CraftBoundTabs.CRAFTBOUND.get().getDisplayItems();
        assertEquals(expected, tab.stream().map(ItemStack::getItem).toList());
        // The anvil leads the tab, while the iron hammer is its icon.
        assertEquals(BuiltInRegistries.ITEM.get(id("forging_anvil")), tab.get(0).getItem());
        assertEquals(CraftBoundItems.IRON_HAMMER.get(), CraftBoundTabs.CRAFTBOUND.get().getIconItem().getItem());
    }
}
