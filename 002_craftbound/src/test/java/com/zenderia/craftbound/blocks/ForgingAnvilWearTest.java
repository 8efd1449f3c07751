/*
 * Checks that sneaking strikes with an iron hammer on the forging anvil wear the hammer and finish
 * a craft once the selected recipe's hit count is reached. It also checks that strikes stop
 * finishing when the output has no room. The recipe is chosen through a menu button whose id is
 * 100 plus the recipe's index, and ingots reach the input by shift-clicking a hotbar slot. Game
 * ticks between strikes let each one count.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.junit.jupiter.api.Test;

class ForgingAnvilWearTest {
    private static final BlockPos ANVIL = new BlockPos(0, 0, 0);

    private final Game game = Launcher.start();

    /**
     * Sneaking with the hammer in hand makes the use a strike rather than opening the menu.
     */
    private void strike(ItemStack hammer) {
        game.sneak(true);
        game.hold(hammer);
        game.use(ANVIL);
    }

    @Test
    void normalModeStrikesWearTheHammerFinishAtTheRequiredHitsAndNeedOutputRoom() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("craftbound", "v2_anvil_test");
        game.addRecipes(List.of(new RecipeHolder<>(id, new ForgingRecipe(Ingredient.of(Items.IRON_INGOT), 1,
                new ItemStack(CraftBoundItems.ANVIL_HEAD.get(), 40), 2))));
        game.place(ANVIL, CraftBoundBlocks.FORGING_ANVIL.get(), Direction.NORTH);
        game.use(ANVIL);
        ForgingAnvilMenu menu = assertInstanceOf(ForgingAnvilMenu.class, game.player.containerMenu);
        ForgingAnvilBlockEntity anvil = menu.getBlockEntity();
        // The button id is the recipe's position in the menu's list offset by 100, so the index
        // must come from the same list the menu holds.
        int index = menu.getRecipeHolders().stream().map(RecipeHolder::id).toList().indexOf(id);
        game.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 100 + index);
        game.player.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT, 3));
        // Menu slot 29 is the first hotbar slot, after the anvil's 2 slots and 27 main-inventory
        // slots, which is inventory index 0; quick-moving it puts all three ingots in the input.
        menu.clicked(29, 0, ClickType.QUICK_MOVE, game.player);
        assertEquals(3, anvil.getInputItem().getCount());

        ItemStack hammer = new ItemStack(CraftBoundItems.IRON_HAMMER.get());
        // The second strike comes in the same tick and is ignored, so only one hit counts and the
        // hammer takes one point of wear.
        strike(hammer);
        strike(hammer);
        assertEquals(1, anvil.getHits());
        assertEquals(1, hammer.getDamageValue());

        game.tick(10);
        // This strike reaches the recipe's 2 hits: 40 anvil heads appear, one of the three ingots
        // is used and the count restarts.
        strike(hammer);
        assertEquals(40, anvil.getOutputItem().getCount());
        assertEquals(2, anvil.getInputItem().getCount());
        assertEquals(0, anvil.getHits());

        game.tick(10);
        strike(hammer);
        game.tick(10);
        // With 40 heads already in the output the finish is refused, so the count stays at 1 and
        // the input at 2, yet this strike still wears the hammer, bringing its damage to 3.
        strike(hammer);
        assertEquals(1, anvil.getHits());
        assertEquals(40, anvil.getOutputItem().getCount());
        assertEquals(2, anvil.getInputItem().getCount());
        assertEquals(3, hammer.getDamageValue());
    }
}
