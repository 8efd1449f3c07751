/*
 * Starts the game once and checks the registrations the mod makes at startup: its two entry
 * points, blocks with their items, block entity types, menus, recipe types and serializers, the
 * forge quality data component, server-bound payloads, the config type, the GUI layer, renderers,
 * shipped recipes and the creative tab's contents.
 */
package com.zenderia.craftbound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderia.craftbound.blocks.CraftBoundBlocks;
import com.zenderia.craftbound.forge.ForgingHud;
import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

class StartTest {
    /**
     * Builds an id in the craftbound namespace, so each check below names only the path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("craftbound", path);
    }

    @Test
    void versionTwoRegistersItsAdditionsBesideVersionOnesFiles() {
        Game game = Launcher.start();

        // Entry points are compared by simple class name and in order, the common one before the
        // client one.
        assertEquals(List.of("CraftBound", "CraftBoundClient"),
                game.mod.entryPoints().stream().map(o -> o.getClass().getSimpleName()).toList());
        // Each of these four names must exist both as a block and as an item under the same id.
        for (String block : List.of("forging_anvil", "clay_table", "craftbench", "craftbench2")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id(block)), block);
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(block)), block);
        }
        for (String type : List.of("forging_anvil", "craftbench", "clay_table")) {
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id(type)), type);
        }
        for (String menu : List.of("forging_anvil", "craftbench")) {
            assertTrue(BuiltInRegistries.MENU.containsKey(id(menu)), menu);
        }
        // Each recipe type needs a serializer registered under the same id.
        for (String recipe : List.of("assembly", "forging", "wood_working", "clay_forming")) {
            assertTrue(BuiltInRegistries.RECIPE_TYPE.containsKey(id(recipe)), recipe);
            assertTrue(BuiltInRegistries.RECIPE_SERIALIZER.containsKey(id(recipe)), recipe);
        }
        assertTrue(BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(id("forge_quality")));
        // containsAll allows other server-bound payloads; only these five ids must be present.
        assertTrue(PayloadRegistrar.TO_SERVER.keySet().containsAll(List.of(id("select_assembly_recipe"),
                id("select_wood_recipe"), id("wood_cut"), id("clay_table"), id("clay_figure_click"))));
        assertEquals(64, new ItemStack(CraftBoundItems.CLAY_PIXEL.get()).getMaxStackSize());
        // The first config registered on the container must be of the common type.
        assertEquals(ModConfig.Type.COMMON, game.mod.container().configs.get(0).type());
        assertEquals(List.of(ForgingHud.ID), List.copyOf(game.mod.guiLayers().keySet()));
        // Three renderers, matching the three block entity types checked above.
        assertEquals(3, game.mod.renderers().size());
        // The recipe manager may hold more recipes; these three are checked by id only.
        assertTrue(game.level.getRecipeManager().getRecipes().stream().map(RecipeHolder::id).toList()
                .containsAll(List.of(id("leather_to_string"), id("planks_to_slab"), id("stone_to_slab"))));

        // The tab must list block items first, then the other items, each group in its deferred
        // register's order, with nothing else between or after.
        List<Object> expected = new ArrayList<>();
        CraftBoundBlocks.ITEMS.getEntries().forEach(entry -> expected.add(entry.get()));
        CraftBoundItems.ITEMS.getEntries().forEach(entry -> expected.add(entry.get()));
        assertEquals(expected, CraftBoundTabs.CRAFTBOUND.get().getDisplayItems().stream().map(ItemStack::getItem).toList());
    }
}
