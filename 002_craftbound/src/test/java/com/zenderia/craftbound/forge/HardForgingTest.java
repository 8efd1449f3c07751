/*
 * Drives hard-mode forging through player actions and checks chat replies, block-entity state and
 * hammer wear. anvil sets up an anvil through its menu as a player would. strike right-clicks the
 * block and returns the striking player's last message. strikeIn waits out the cooldown and then
 * for a chosen slider zone before striking. The tests cover a full forge with summed quality, a
 * full output slot blocking the finishing hit, one player's round locking out another until it
 * idles, abandoning a round by starting at a second anvil, and the zone and slider maths.
 */
package com.zenderia.craftbound.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderia.craftbound.blocks.CraftBoundBlocks;
import com.zenderia.craftbound.blocks.ForgingAnvilBlockEntity;
import com.zenderia.craftbound.blocks.ForgingAnvilMenu;
import com.zenderia.craftbound.blocks.ForgingRecipe;
import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

class HardForgingTest {
    /**
     * B sits three blocks east of A, so the two anvils are separate block entities.
     */
    private static final BlockPos A = new BlockPos(0, 0, 0), B = new BlockPos(3, 0, 0);
    private static final ResourceLocation SHIPPED = ResourceLocation.fromNamespaceAndPath("craftbound", "hammerhead");

    private final Game game = Launcher.start();
    private final ItemStack hammer = new ItemStack(CraftBoundItems.IRON_HAMMER.get());

    /** An anvil with the recipe picked and hard mode switched on through its menu, two iron ingots in the input, and 20 ticks
     *  passed (a round started before tick 17 can be backdated below 0, which reads as idle). */
    private ForgingAnvilBlockEntity anvil(BlockPos pos, ResourceLocation recipe) {
        game.place(pos, CraftBoundBlocks.FORGING_ANVIL.get(), Direction.NORTH);
        game.sneak(false);
        game.hold(ItemStack.EMPTY);
        game.use(pos);
        ForgingAnvilMenu menu = (ForgingAnvilMenu) game.player.containerMenu;
        // Button id 100 plus the recipe's index in the menu's list picks that recipe; the second
        // listed recipe, for example, is button 101.
        game.minecraft.gameMode.handleInventoryButtonClick(menu.containerId,
                100 + menu.getRecipeHolders().stream().map(RecipeHolder::id).toList().indexOf(recipe));
        game.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 1);
        game.player.getInventory().setItem(9, new ItemStack(Items.IRON_INGOT, 2));
        // Quick-moving menu slot 2 carries the two ingots from player slot 9 into the anvil's
        // input.
        menu.quickMoveStack(game.player, 2);
        game.minecraft.screen.onClose();
        // Strikes need the player sneaking with a hammer in hand, so this is set after the menu is
        // closed.
        game.sneak(true);
        game.hold(hammer);
        game.tick(20);
        return menu.getBlockEntity();
    }

    /** Waits out the cooldown, then strikes when the slider is in the zone. */
    private String strikeIn(ForgingAnvilBlockEntity anvil, ForgingMinigame.Zone zone) {
        // The first 10 ticks cover the hammer's cooldown from the previous use; the loop then
        // polls the zone each tick until the slider reaches it.
        game.tick(10);
        while (ForgingMinigame.zoneAt(ForgingMinigame.sliderPos(game.level.getGameTime() - anvil.getMinigameStart())) != zone) {
            game.tick(1);
        }
        return strike(game.player, anvil.getBlockPos());
    }

    private String strike(Player player, BlockPos pos) {
        // The main player goes through game.use; any other player has a RightClickBlock event,
        // hitting the top of the block's centre, posted straight onto the NeoForge bus.
        if (player == game.player) game.use(pos);
        else NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(pos.getCenter(), Direction.UP, pos, false)));
        // The reply is the player's newest message, so each call expects the strike to have
        // produced one.
        return player.messages.get(player.messages.size() - 1).getString();
    }

    @Test
    void threeTimedStrikesForgeTheResultWithTheSummedQuality() {
        ResourceLocation plateId = ResourceLocation.fromNamespaceAndPath("craftbound_test", "hard_plate");
        // The item is registered only if absent, since the registry may already hold it from an
        // earlier test.
        if (!BuiltInRegistries.ITEM.containsKey(plateId)) {
            Registry.register(BuiltInRegistries.ITEM, plateId, new ArmorItem(new Item.Properties().durability(200)));
        }
        Item plate = BuiltInRegistries.ITEM.get(plateId);
        game.addRecipes(List.of(new RecipeHolder<>(plateId,
                new ForgingRecipe(Ingredient.of(Items.IRON_INGOT), 2, new ItemStack(plate), 5))));
        ForgingAnvilBlockEntity anvil = anvil(A, plateId);

        // The first use only starts the round: it answers with the prompt and leaves the hammer
        // undamaged.
        assertEquals("Strike when the marker is in the green zone!", strike(game.player, A));
        assertEquals(0, hammer.getDamageValue());
        assertEquals("Perfect +20%", strikeIn(anvil, ForgingMinigame.Zone.GREEN));
        assertEquals("Okay -10%", strikeIn(anvil, ForgingMinigame.Zone.YELLOW));
        assertEquals(2, anvil.getHits());
        // Each scored strike wears the hammer by one, so two strikes give damage 2.
        assertEquals(2, hammer.getDamageValue());
        // Quality sums over the strikes: +20 perfect, -10 okay, +20 perfect gives +30.
        assertEquals("Forged! Quality: +30%", strikeIn(anvil, ForgingMinigame.Zone.GREEN));

        assertTrue(anvil.getInputItem().isEmpty());
        assertEquals(3, hammer.getDamageValue());
        ItemStack forged = anvil.getOutputItem();
        assertTrue(forged.is(plate));
        assertEquals(30, ForgeQuality.get(forged));
        // A quality of +30 raises the plate's durability by 30 percent: 200 × 1.3 = 260.
        assertEquals(260, forged.getMaxDamage());
        // The client-side copy of the block entity carries the same quality, so the result reaches
        // the client.
        assertEquals(30, ForgeQuality.get(((ForgingAnvilBlockEntity) game.clientLevel.getBlockEntity(A)).getOutputItem()));
    }

    @Test
    void fullOutputRefusesTheFinishingStrikeUntilThereIsRoom() {
        ForgingAnvilBlockEntity anvil = anvil(A, SHIPPED);
        // A full stack of 64 hammer heads leaves no room for the recipe's output.
        anvil.getInventory().setStackInSlot(ForgingAnvilBlockEntity.OUTPUT_SLOT, new ItemStack(CraftBoundItems.HAMMER_HEAD.get(), 64));
        strike(game.player, A);
        strikeIn(anvil, ForgingMinigame.Zone.RED);
        strikeIn(anvil, ForgingMinigame.Zone.RED);

        // The refused strike changes nothing: hits stay at 2, the two ingots remain, the hammer
        // gets no extra wear and no cooldown.
        assertEquals("No room in the output slot.", strikeIn(anvil, ForgingMinigame.Zone.GREEN));
        assertEquals(2, anvil.getHits());
        assertEquals(2, anvil.getInputItem().getCount());
        assertEquals(2, hammer.getDamageValue());
        assertFalse(game.player.getCooldowns().isOnCooldown(hammer.getItem()));

        anvil.getInventory().extractItem(ForgingAnvilBlockEntity.OUTPUT_SLOT, 64, false);
        // Two red strikes and one green give -20 -20 +20 = -20.
        assertEquals("Forged! Quality: -20%", strikeIn(anvil, ForgingMinigame.Zone.GREEN));
        assertTrue(anvil.getOutputItem().is(CraftBoundItems.HAMMER_HEAD.get()));
        assertEquals(-20, ForgeQuality.get(anvil.getOutputItem()));
    }

    @Test
    void anotherPlayerIsTurnedAwayUntilTheRoundIdlesPast160TicksThenStartsAfresh() {
        ForgingAnvilBlockEntity anvil = anvil(A, SHIPPED);
        ServerPlayer other = new ServerPlayer(game.level, UUID.randomUUID());
        other.setShiftKeyDown(true);
        ItemStack otherHammer = new ItemStack(CraftBoundItems.STONE_HAMMER.get());
        other.setItemInHand(InteractionHand.MAIN_HAND, otherHammer);
        strike(game.player, A);
        strikeIn(anvil, ForgingMinigame.Zone.GREEN);

        // Ticks exactly up to the round's last activity plus 160, where the round still counts as
        // live.
        game.tick((int) (anvil.getMinigameLast() + 160 - game.level.getGameTime()));
        assertEquals("Someone else is forging here.", strike(other, A));
        assertEquals(0, otherHammer.getDamageValue());
        assertEquals(1, anvil.getHits());

        // One more tick passes the limit, so the other player's strike starts a new round with
        // hits and quality reset, and the first player is now the one turned away.
        game.tick(1);
        assertEquals("Strike when the marker is in the green zone!", strike(other, A));
        assertEquals(0, anvil.getHits());
        assertEquals(0, anvil.getQuality());
        assertTrue(anvil.isMinigameLive(game.level.getGameTime()));
        assertEquals("Someone else is forging here.", strike(game.player, A));
    }

    @Test
    void startingAtAnotherAnvilAbandonsTheHalfFinishedForge() {
        ForgingAnvilBlockEntity first = anvil(A, SHIPPED);
        strike(game.player, A);
        strikeIn(first, ForgingMinigame.Zone.GREEN);
        ForgingAnvilBlockEntity second = anvil(B, SHIPPED);

        // Starting a round at B clears the unfinished round at A: zero hits, zero quality, no
        // longer live.
        assertEquals("Strike when the marker is in the green zone!", strike(game.player, B));
        assertEquals(0, first.getHits());
        assertEquals(0, first.getQuality());
        assertFalse(first.isMinigameLive(game.level.getGameTime()));
        assertTrue(second.isMinigameLive(game.level.getGameTime()));
    }

    @Test
    void zonesIncludeTheirLowerBoundsAndTheSliderBouncesBetweenTheEdges() {
        // Each boundary value falls into the zone above it, so 0.28, 0.44, 0.56 and 0.72 start
        // their zones, while 0.2799 is still red.
        assertEquals(List.of(ForgingMinigame.Zone.RED, ForgingMinigame.Zone.YELLOW, ForgingMinigame.Zone.GREEN,
                        ForgingMinigame.Zone.YELLOW, ForgingMinigame.Zone.RED),
                Stream.of(0.2799f, 0.28f, 0.44f, 0.56f, 0.72f).map(ForgingMinigame::zoneAt).toList());
        // Both expectations fit a slider crossing from 0 to 1 in 9 ticks and bouncing back: at
        // 13.5 it is 4.5 ticks into the return, 1 - 4.5/9 = 0.5, and -2 mirrors to 2/9.
        assertEquals(0.5f, ForgingMinigame.sliderPos(13.5f));
        assertEquals(2f / 9, ForgingMinigame.sliderPos(-2f), 1e-6);
    }
}
