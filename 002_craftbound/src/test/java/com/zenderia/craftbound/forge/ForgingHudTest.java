/*
 * Checks the forging HUD layer against a live hard-mode round. liveRound places an anvil, starts a
 * round with a sneaking hammer use and aims the crosshair at it. draw then renders the layer into
 * a GuiGraphics whose recorded strings and items are asserted. One test reads the tally before and
 * after a perfect strike; the other shows the layer drawing nothing once any one condition for
 * showing it fails.
 */
package com.zenderia.craftbound.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderia.craftbound.blocks.CraftBoundBlocks;
import com.zenderia.craftbound.blocks.ForgingAnvilBlockEntity;
import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import org.junit.jupiter.api.Test;

class ForgingHudTest {
    private static final BlockPos POS = BlockPos.ZERO;

    private final Game game = Launcher.start();
    private final ItemStack hammer = new ItemStack(CraftBoundItems.IRON_HAMMER.get());

    /** A hard-mode anvil with the shipped hammerhead recipe and its input, looked at while a round is started. */
    private ForgingAnvilBlockEntity liveRound() {
        game.place(POS, CraftBoundBlocks.FORGING_ANVIL.get(), Direction.NORTH);
        ForgingAnvilBlockEntity anvil = (ForgingAnvilBlockEntity) game.level.getBlockEntity(POS);
        anvil.setSelectedRecipe(ResourceLocation.fromNamespaceAndPath("craftbound", "hammerhead"));
        anvil.setHardMode(true);
        anvil.getInventory().insertItem(ForgingAnvilBlockEntity.INPUT_SLOT, new ItemStack(Items.IRON_INGOT, 2), false);
        game.sneak(true);
        game.hold(hammer);
        // Waiting 20 ticks before the use keeps the round's backdated start time from going below
        // zero, which would read as an idle anvil.
        game.tick(20);
        game.use(POS);
        // The HUD needs the crosshair on this anvil's position; the second test shows a null
        // target or a neighbouring block drawing nothing.
        game.minecraft.hitResult = new BlockHitResult(POS.getCenter(), Direction.UP, POS, false);
        return anvil;
    }

    private GuiGraphics draw() {
        GuiGraphics graphics = new GuiGraphics();
        // The layer is looked up by ForgingHud.ID among the mod's GUI layers and rendered with a
        // zero delta.
        game.mod.guiLayers().get(ForgingHud.ID).render(graphics, DeltaTracker.ZERO);
        return graphics;
    }

    @Test
    void liveRoundShowsTheTallyTheHammerAndTheStrikeResult() {
        ForgingAnvilBlockEntity anvil = liveRound();
        GuiGraphics before = draw();
        assertEquals(List.of("Hits Left: ", "3", "  |  Perfect: ", "0", "  Good: ", "0", "  Miss: ", "0", "Quality: ", "0%"),
                before.strings);
        assertTrue(before.items.get(0).is(hammer.getItem()));

        game.tick(10);
        // Steps one tick at a time until the slider, placed by the ticks elapsed since the round's
        // start, reaches the green zone.
        while (ForgingMinigame.zoneAt(ForgingMinigame.sliderPos(game.level.getGameTime() - anvil.getMinigameStart()))
                != ForgingMinigame.Zone.GREEN) {
            game.tick(1);
        }
        game.use(POS);
        // One perfect strike leaves 2 hits, counts 1 perfect, and adds a trailing line for the
        // last result.
        assertEquals(List.of("Hits Left: ", "2", "  |  Perfect: ", "1", "  Good: ", "0", "  Miss: ", "0", "Quality: ", "+20%",
                "PERFECT!  +20%"), draw().strings);
    }

    @Test
    void hiddenUnlessLookingAtALiveHardRoundWithAHammer() {
        ForgingAnvilBlockEntity anvil = liveRound();
        game.minecraft.hitResult = null;
        assertTrue(draw().strings.isEmpty());
        game.minecraft.hitResult = new BlockHitResult(POS.getCenter(), Direction.UP, POS.east(), false);
        assertTrue(draw().strings.isEmpty());
        game.minecraft.hitResult = new BlockHitResult(POS.getCenter(), Direction.UP, POS, false);
        game.hold(new ItemStack(Items.IRON_INGOT));
        assertTrue(draw().strings.isEmpty());

        game.hold(hammer);
        // 161 idle ticks take the round past its 160-tick limit, so nothing is drawn.
        game.tick(161);
        assertTrue(draw().strings.isEmpty());
        game.tick(10);
        // The use makes the round live again, so the final empty draw comes only from hard mode
        // being off.
        game.use(POS);
        anvil.setHardMode(false);
        assertTrue(draw().strings.isEmpty());
    }
}
