/*
 * Checks that an open vanilla crafting table never keeps a crafted result. One tick after a stone
 * is placed, the result slot is empty again. The warning reaches the player once across two
 * attempts spanning 40 ticks.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import host.Launcher;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import org.junit.jupiter.api.Test;

class VanillaCraftingDisablerTest {
    /**
     * Each test instance starts its own game.
     */
    private final Game game = Launcher.start();

    /** Stone in the first grid slot of the menu crafts stone bricks; each click adds one more stone. */
    private AbstractContainerMenu withStoneRecipe(AbstractContainerMenu menu) {
        // The recipe needs a single stone, so any stone in the grid gives a result.
        game.addRecipes(List.<RecipeHolder<?>>of(new RecipeHolder<>(ResourceLocation.parse("cbtest:bricks"),
                new ShapelessRecipe("", new ItemStack(Items.STONE_BRICKS), NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.STONE))))));
        menu.setCarried(new ItemStack(Items.STONE, 10));
        return menu;
    }

    private void addStone(AbstractContainerMenu menu) {
        menu.clicked(1, 1, ClickType.PICKUP, game.player);
        // Slot 0 is the result; asserting it here shows the recipe matched before any tick could
        // clear it.
        assertTrue(menu.getSlot(0).hasItem());
    }

    @Test
    void anOpenCraftingTableNeverKeepsAResultAndTheActionBarSaysWhyEvery40Ticks() {
        game.player.openMenu(new SimpleMenuProvider((id, inventory, player) -> new CraftingMenu(id, inventory),
                Component.literal("Crafting")));
        AbstractContainerMenu menu = withStoneRecipe(game.player.containerMenu);
        addStone(menu);
        game.tick(1);
        assertFalse(menu.getSlot(0).hasItem());
        // Ticks add up to 1 + 38 + 1 = 40 across both attempts, and the message list below still
        // has exactly one entry.
        game.tick(38);
        addStone(menu);
        game.tick(1);
        assertFalse(menu.getSlot(0).hasItem());
        assertEquals(List.of("The crafting table is useless now. Use a Craft bench."),
                game.player.messages.stream().map(Component::getString).toList());
    }
}
