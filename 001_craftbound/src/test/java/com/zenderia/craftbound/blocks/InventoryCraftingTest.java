/*
 * Checks that the player's own 2x2 inventory grid still crafts. The test registers a one-stone
 * shapeless recipe, drops one stone into the grid from a carried stack, and ticks the game. It
 * then expects stone bricks in the result slot and no message to the player.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import host.Launcher;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import org.junit.jupiter.api.Test;

class InventoryCraftingTest {
    @Test
    void theInventorys2x2GridStillCrafts() {
        Game game = Launcher.start();
        game.addRecipes(List.<RecipeHolder<?>>of(new RecipeHolder<>(ResourceLocation.parse("cbtest:bricks"),
                new ShapelessRecipe("", new ItemStack(Items.STONE_BRICKS), NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.STONE))))));
        InventoryMenu menu = game.player.inventoryMenu;
        menu.setCarried(new ItemStack(Items.STONE, 10));
        // Slot 1 is the first grid cell of the inventory menu. PICKUP with button 1 places a
        // single stone out of the ten carried.
        menu.clicked(1, 1, ClickType.PICKUP, game.player);
        // Forty ticks matches the 40-tick warning interval used in the crafting table test. Any
        // clearing or messaging would have happened before the assertions run.
        game.tick(40);
        assertTrue(menu.getSlot(0).getItem().is(Items.STONE_BRICKS));
        assertTrue(game.player.messages.isEmpty());
    }
}
