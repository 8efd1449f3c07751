/*
 * Checks that the player's 2x2 crafting grid keeps only results of recipes in the craftbound
 * namespace. A vanilla-namespace result appears when the grid changes but is gone after a game
 * tick, while a craftbound one survives the tick.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import host.Launcher;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import org.junit.jupiter.api.Test;

class InventoryCraftingTest {
    /**
     * NonNullList.of takes the default element first, so the list holds only the ingot ingredient;
     * the recipe id carries the namespace under test, e.g. craftbound:v2_disabler_craftbound.
     */
    private static RecipeHolder<ShapelessRecipe> nuggets(String namespace, Item ingot, Item nugget) {
        return new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, "v2_disabler_" + namespace),
                new ShapelessRecipe("", new ItemStack(nugget, 9), NonNullList.of(Ingredient.EMPTY, Ingredient.of(ingot))));
    }

    @Test
    void inventoryGridKeepsOnlyResultsOfCraftboundRecipes() {
        Game game = Launcher.start();
        game.addRecipes(List.of(nuggets("minecraft", Items.IRON_INGOT, Items.IRON_NUGGET),
                nuggets("craftbound", Items.GOLD_INGOT, Items.GOLD_NUGGET)));
        InventoryMenu grid = game.player.inventoryMenu;

        // Slot 1 is the first grid cell and slot 0 the result, which is filled as soon as the grid
        // changes.
        grid.getSlot(1).set(new ItemStack(Items.IRON_INGOT));
        assertEquals(Items.IRON_NUGGET, grid.getSlot(0).getItem().getItem());
        // The result is checked both before and after a tick, because it is only gone once the
        // tick has run.
        game.tick(1);
        assertTrue(grid.getSlot(0).getItem().isEmpty());

        grid.getSlot(1).set(new ItemStack(Items.GOLD_INGOT));
        game.tick(1);
        assertEquals(Items.GOLD_NUGGET, grid.getSlot(0).getItem().getItem());
    }
}
