/*
 * Checks that forging-anvil strikes wear the held hammer and respect its cooldown: a stone hammer
 * two points from breaking counts one hit, ignores a strike 14 ticks later, counts a second at 15
 * ticks and breaks, after which using the anvil with other items neither strikes nor loses the
 * count.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.junit.jupiter.api.Test;

class ForgingAnvilWearTest {
    private static final BlockPos POS = BlockPos.ZERO;
    private static final ResourceLocation HEAD = ResourceLocation.fromNamespaceAndPath("craftbound", "test_anvil_head");

    @Test
    void strikesWearTheHammerUntilItBreaksAndWaitOutTheCooldown() {
        Game game = Launcher.start();
        game.addRecipes(List.of(new RecipeHolder<>(HEAD,
                new ForgingRecipe(Ingredient.of(Items.IRON_INGOT), 2, new ItemStack(CraftBoundItems.HAMMER_HEAD.get()), 3))));
        game.place(POS, CraftBoundBlocks.FORGING_ANVIL.get(), Direction.NORTH);
        ForgingAnvilBlockEntity anvil = (ForgingAnvilBlockEntity) game.level.getBlockEntity(POS);
        anvil.setSelectedRecipe(HEAD);
        anvil.getInventory().insertItem(ForgingAnvilBlockEntity.INPUT_SLOT, new ItemStack(Items.IRON_INGOT, 2), false);
        ItemStack hammer = new ItemStack(CraftBoundItems.STONE_HAMMER.get());
        // Two uses left: the first counted strike brings damage to max - 1 and the second breaks
        // the hammer.
        hammer.setDamageValue(hammer.getMaxDamage() - 2);
        game.hold(hammer);
        game.sneak(true);

        game.use(POS);
        // 14 ticks is one short of the cooldown, so this use counts nothing.
        game.tick(14);
        game.use(POS);
        assertEquals(1, anvil.getHits());
        assertEquals(hammer.getMaxDamage() - 1, hammer.getDamageValue());

        game.tick(1);
        game.use(POS);
        assertEquals(2, anvil.getHits());
        // The breaking strike still counts: hits reach 2 and the main hand is empty.
        assertTrue(game.player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());

        game.hold(new ItemStack(Items.IRON_INGOT));
        // Sneaking with an ingot instead of a hammer is no strike.
        game.use(POS);
        game.sneak(false);
        game.hold(new ItemStack(CraftBoundItems.IRON_HAMMER.get()));
        // Without sneaking even a hammer opens the menu, and the hit count is kept.
        game.use(POS);
        assertEquals(2, anvil.getHits());
        assertInstanceOf(ForgingAnvilMenu.class, game.player.containerMenu);
    }
}
