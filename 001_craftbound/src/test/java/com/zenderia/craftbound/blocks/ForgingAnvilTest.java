/*
 * Tests the forging anvil block in a host world: the menu it opens on both sides and how quick
 * moves route stacks through it, its drops, recipe selection by menu button, and the sneaking
 * hammer strikes that count hits and then forge. Each test starts its own game before anvil() adds
 * the two recipes and places the block. Strikes meant to count are spaced by at least 15 ticks for
 * the hammer's cooldown.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.junit.jupiter.api.Test;

class ForgingAnvilTest {
    private static final BlockPos POS = BlockPos.ZERO;
    private static final ResourceLocation HEAD = ResourceLocation.fromNamespaceAndPath("craftbound", "test_anvil_head");

    /** A world with an anvil and the recipe 2 iron ingots + 3 hits -> 1 hammerhead (plus one more recipe sorted before it). */
    private static ForgingAnvilBlockEntity anvil(Game game) {
        // test_anvil_base needs an iron block and 5 hits; it sorts before the head recipe, so the
        // head is not at index 0 of the listed recipes.
        game.addRecipes(List.of(
                new RecipeHolder<>(HEAD, new ForgingRecipe(Ingredient.of(Items.IRON_INGOT), 2, new ItemStack(CraftBoundItems.HAMMER_HEAD.get()), 3)),
                new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("craftbound", "test_anvil_base"),
                        new ForgingRecipe(Ingredient.of(Items.IRON_BLOCK), 1, new ItemStack(CraftBoundItems.ANVIL_BASE.get()), 5))));
        game.place(POS, CraftBoundBlocks.FORGING_ANVIL.get(), Direction.NORTH);
        return (ForgingAnvilBlockEntity) game.level.getBlockEntity(POS);
    }

    private static String lastMessage(Game game) {
        // Returns null when no message has been sent, so checking before any message does not
        // throw.
        return game.player.messages.isEmpty() ? null : game.player.messages.get(game.player.messages.size() - 1).getString();
    }

    @Test
    void plainUseOpensTheMenuOnBothSidesOverTheAnvilSlots() {
        Game game = Launcher.start();
        ForgingAnvilBlockEntity anvil = anvil(game);
        anvil.getInventory().setStackInSlot(ForgingAnvilBlockEntity.OUTPUT_SLOT, new ItemStack(CraftBoundItems.HAMMER_HEAD.get(), 2));
        game.player.getInventory().setItem(9, new ItemStack(Items.IRON_INGOT, 5));

        game.use(POS);

        ForgingAnvilMenu server = assertInstanceOf(ForgingAnvilMenu.class, game.player.containerMenu);
        ForgingAnvilMenu client = assertInstanceOf(ForgingAnvilMenu.class, game.localPlayer.containerMenu);
        assertSame(anvil, server.getBlockEntity());
        assertSame(game.clientLevel.getBlockEntity(POS), client.getBlockEntity());
        assertInstanceOf(ForgingAnvilScreen.class, game.minecraft.screen);
        // 38 slots: input at 0 and output at 1, then the 36 player slots, with menu slots 2-28
        // holding main inventory 9-35 and 29-37 the hotbar 0-8.
        assertEquals(38, client.slots.size());
        assertEquals(2, client.getSlot(1).getItem().getCount());
        assertTrue(server.getSlot(0).mayPlace(new ItemStack(Items.IRON_INGOT)));
        // The output only gives items out; placing into it is refused.
        assertFalse(server.getSlot(1).mayPlace(new ItemStack(CraftBoundItems.HAMMER_HEAD.get())));

        // Quick-moving menu slot 2 (inventory slot 9) sends all 5 ingots into the input slot.
        server.clicked(2, 0, ClickType.QUICK_MOVE, game.player);
        assertEquals(5, anvil.getInputItem().getCount());
        assertTrue(game.player.getInventory().getItem(9).isEmpty());
        // The output's 2 hammer heads go back to the player and land in hotbar slot 8.
        server.clicked(1, 0, ClickType.QUICK_MOVE, game.player);
        assertTrue(anvil.getOutputItem().isEmpty());
        assertEquals(2, game.player.getInventory().getItem(8).getCount());
    }

    @Test
    void breakingTheAnvilDropsItsInputAndOutput() {
        Game game = Launcher.start();
        ForgingAnvilBlockEntity anvil = anvil(game);
        anvil.getInventory().setStackInSlot(ForgingAnvilBlockEntity.INPUT_SLOT, new ItemStack(Items.IRON_INGOT, 3));
        anvil.getInventory().setStackInSlot(ForgingAnvilBlockEntity.OUTPUT_SLOT, new ItemStack(CraftBoundItems.HAMMER_HEAD.get(), 2));

        game.breakBlock(POS);

        assertTrue(game.level.getBlockState(POS).isAir());
        // Drops come in slot order, input before output, with their full counts.
        assertEquals(List.of("3 iron_ingot", "2 hammerhead"), game.level.getDrops().stream()
                .map(stack -> stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()).toList());
    }

    @Test
    void quickMoveSwapsWhatTheInputRefusesBetweenInventoryAndHotbar() {
        Game game = Launcher.start();
        ForgingAnvilBlockEntity anvil = anvil(game);
        anvil.getInventory().setStackInSlot(ForgingAnvilBlockEntity.INPUT_SLOT, new ItemStack(Items.IRON_INGOT));
        game.player.getInventory().setItem(9, new ItemStack(Items.GOLD_INGOT, 3));
        game.player.getInventory().setItem(0, new ItemStack(Items.COPPER_INGOT, 4));
        game.use(POS);
        ForgingAnvilMenu server = (ForgingAnvilMenu) game.player.containerMenu;

        // Gold is refused by the input, so it falls back to the hotbar and lands in slot 1, slot 0
        // holding copper; the copper from menu slot 29 then goes to inventory slot 9, which the
        // gold just freed.
        server.clicked(2, 0, ClickType.QUICK_MOVE, game.player);
        server.clicked(29, 0, ClickType.QUICK_MOVE, game.player);

        assertEquals(Items.GOLD_INGOT, game.player.getInventory().getItem(1).getItem());
        assertEquals(Items.COPPER_INGOT, game.player.getInventory().getItem(9).getItem());
        // The single ingot in the input is untouched by both moves.
        assertEquals(1, anvil.getInputItem().getCount());
    }

    @Test
    void menuButtonSelectsTheRecipeOfThatIndexOnBothSides() {
        Game game = Launcher.start();
        ForgingAnvilBlockEntity anvil = anvil(game);
        game.use(POS);
        ForgingAnvilMenu server = (ForgingAnvilMenu) game.player.containerMenu;
        ForgingAnvilMenu client = (ForgingAnvilMenu) game.localPlayer.containerMenu;

        List<ResourceLocation> listed = client.getRecipeHolders().stream().map(RecipeHolder::id).toList();
        // Button ids are 100 plus an index in the client's list, which must match the server's
        // order for the right recipe to be chosen.
        game.minecraft.gameMode.handleInventoryButtonClick(client.containerId, 100 + listed.indexOf(HEAD));

        assertEquals(listed, server.getRecipeHolders().stream().map(RecipeHolder::id).toList());
        assertEquals(HEAD, anvil.getSelectedRecipe());
        // The selection also reaches the client copy of the block entity.
        assertEquals(HEAD, client.getBlockEntity().getSelectedRecipe());
        // Ids past the end of the list (100 + size) and ids below 100 are rejected with false.
        assertFalse(server.clickMenuButton(game.player, 100 + server.getRecipeHolders().size()));
        assertFalse(server.clickMenuButton(game.player, 99));
    }

    @Test
    void hammerStrikesCountUpThenForgeTheResult() {
        Game game = Launcher.start();
        ForgingAnvilBlockEntity anvil = anvil(game);
        anvil.setSelectedRecipe(HEAD);
        anvil.getInventory().insertItem(ForgingAnvilBlockEntity.INPUT_SLOT, new ItemStack(Items.IRON_INGOT, 5), false);
        ItemStack hammer = new ItemStack(CraftBoundItems.IRON_HAMMER.get());
        game.hold(hammer);
        game.sneak(true);

        for (int hit = 1; hit <= 2; hit++) {
            game.use(POS);
            game.tick(15);
            assertEquals(hit, anvil.getHits());
        }
        // The third strike reaches the 3 hits: 2 of the 5 ingots are used, one hammer head is
        // made, the count resets and the hammer takes its third point of damage.
        game.use(POS);

        assertEquals(0, anvil.getHits());
        assertEquals(3, anvil.getInputItem().getCount());
        assertEquals(CraftBoundItems.HAMMER_HEAD.get(), anvil.getOutputItem().getItem());
        assertEquals(1, anvil.getOutputItem().getCount());
        assertEquals(3, hammer.getDamageValue());
        // A sneaking use strikes instead of opening the menu.
        assertFalse(game.player.containerMenu instanceof ForgingAnvilMenu);
    }

    @Test
    void strikesWithoutRecipeOrIngredientOrRoomAreRefused() {
        Game game = Launcher.start();
        ForgingAnvilBlockEntity anvil = anvil(game);
        ItemStack hammer = new ItemStack(CraftBoundItems.STONE_HAMMER.get());
        game.hold(hammer);
        game.sneak(true);

        game.use(POS);
        // With no recipe selected the strike is refused with a message.
        assertEquals("Choose a recipe first.", lastMessage(game));
        anvil.setSelectedRecipe(ResourceLocation.fromNamespaceAndPath("craftbound", "test_anvil_gone"));
        // An id with no matching recipe is refused without a message, so the count stays at 1.
        game.use(POS);
        assertEquals(1, game.player.messages.size());
        anvil.setSelectedRecipe(HEAD);
        game.use(POS);
        assertEquals("No ingredient present.", lastMessage(game));
        anvil.getInventory().insertItem(ForgingAnvilBlockEntity.INPUT_SLOT, new ItemStack(Items.IRON_INGOT, 1), false);
        // One ingot is below the recipe's 2, so the same refusal repeats as the third message.
        game.use(POS);
        assertEquals("No ingredient present.", lastMessage(game));

        anvil.getInventory().insertItem(ForgingAnvilBlockEntity.INPUT_SLOT, new ItemStack(Items.IRON_INGOT, 1), false);
        // With 2 ingots but a full output of 64, strikes count up to 2 hits, then the third, which
        // would forge, is refused without a message.
        anvil.getInventory().setStackInSlot(ForgingAnvilBlockEntity.OUTPUT_SLOT, new ItemStack(CraftBoundItems.HAMMER_HEAD.get(), 64));
        for (int strike = 0; strike < 3; strike++) {
            game.tick(15);
            game.use(POS);
        }
        // A refused strike leaves no cooldown and no wear: the hammer's 2 damage comes from the
        // two counted hits alone.
        assertFalse(game.player.getCooldowns().isOnCooldown(hammer.getItem()));
        assertEquals(2, anvil.getHits());
        assertEquals(2, anvil.getInputItem().getCount());
        assertEquals(64, anvil.getOutputItem().getCount());
        assertEquals(2, hammer.getDamageValue());
        assertEquals(3, game.player.messages.size());
    }
}
