/*
 * Drives the craft bench screen with simulated clicks, typing and keys to test the wood-working
 * panel. The flow covers opening the panel, searching and choosing a recipe in the book, cutting
 * cells by click and drag, resetting the grid, and leaving the panel. Each step is checked on the
 * screen, through the rendered strings, item icons and 16x16 grid sprites. It is also checked on
 * the payloads sent to the server and on the bench and menu state they leave behind. Both leaving
 * with Escape and losing the handsaw end in the same reset and mode-off pair.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class WoodWorkingPanelTest {
    // Bench screen at leftPos 152, topPos 47: book (176,60), reset (196,61), grid cells of 16 from (192,79),
    // recipe rows of 14 from (44,71).
    private static final BlockPos OWNER = new BlockPos(0, 0, 0);

    private static List<String> gridCells(GuiGraphics graphics) {
        // Grid cells are the only sprites recorded with a " 16x16" suffix.
        return graphics.sprites.stream().filter(s -> s.endsWith(" 16x16")).toList();
    }

    @Test
    void bookRowSelectsRecipeGridClicksAndDragsCutResetAndLeavingResets() {
        Game game = Launcher.start();
        game.addRecipes(List.of(
                new RecipeHolder<>(ResourceLocation.parse("craftbound:test/planks_to_handle"), new WoodWorkingRecipe(1L, Optional.of(
                        Ingredient.of(Items.OAK_PLANKS)), Optional.of(new ItemStack(CraftBoundItems.HAMMER_HANDLE.get())), "", 1, "wood", "")),
                new RecipeHolder<>(ResourceLocation.parse("craftbound:test/bricks_to_head"), new WoodWorkingRecipe(1L, Optional.of(
                        Ingredient.of(Items.STONE_BRICKS)), Optional.of(new ItemStack(CraftBoundItems.HAMMER_HEAD.get())), "", 1, "wood", ""))));
        game.place(OWNER, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.SOUTH);
        game.place(OWNER.east(), CraftBoundBlocks.CRAFTBENCH2.get(), Direction.SOUTH);
        CraftBenchBlockEntity bench = (CraftBenchBlockEntity) game.level.getBlockEntity(OWNER);
        // Handsaw in slot 1; slot 14 gets 64 planks, the count the first cut lowers to 63.
        bench.setItem(1, new ItemStack(CraftBoundItems.HANDSAW.get()));
        bench.setItem(14, new ItemStack(Items.OAK_PLANKS, 64));
        game.hold(ItemStack.EMPTY);
        game.use(OWNER);
        // The click at (240,118) enters the panel. The sent list is cleared afterwards so later
        // assertions start from the recipe selection.
        game.click(240, 118);
        PacketDistributor.SENT.clear();

        // Cell 0 at (196,83) clicked with no recipe chosen only shows a hint and sends nothing.
        game.click(196, 83);
        List<String> strings = game.render(0, 0).strings;
        assertEquals("Choose a recipe first.", strings.get(strings.size() - 1));
        assertTrue(PacketDistributor.SENT.isEmpty());

        // Opens the recipe book at (176,60).
        game.click(180, 64);
        GuiGraphics book = game.render(0, 0);
        // Icons in draw order are the planks, the oak slab planks_to_slab yields from them, and
        // the hammer handle. The bricks-to-head recipe draws no icon.
        assertEquals(List.of(Items.OAK_PLANKS, BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("oak_slab")),
                CraftBoundItems.HAMMER_HANDLE.get()), book.items.stream().map(ItemStack::getItem).toList());
        // Focuses the search box; "handle" filters the list so the handle takes the second icon
        // position.
        game.click(60, 60);
        game.type("handle");
        assertEquals(CraftBoundItems.HAMMER_HANDLE.get(), game.render(0, 0).items.get(1).getItem());
        // Six backspaces clear the six typed letters. y 75 then falls in the first 14-pixel row
        // starting at 71, which selects planks_to_slab.
        for (int i = 0; i < 6; i++) game.key(GLFW.GLFW_KEY_BACKSPACE);
        game.click(60, 75);
        assertEquals(ResourceLocation.parse("craftbound:planks_to_slab"), bench.getWoodRecipeId());

        // Escape closes the book, not the screen, and all 36 cells are drawn uncut.
        game.key(GLFW.GLFW_KEY_ESCAPE);
        assertEquals(36, gridCells(game.render(0, 0)).size());
        game.click(196, 83);
        // A click on cell 0, then a drag from cell 1 to cell 2, sends one cut per cell after the
        // queued recipe selection.
        game.drag(212, 83, 228, 83);
        assertEquals(List.of(new SelectWoodRecipePayload(OWNER, "craftbound:planks_to_slab"), new WoodCutPayload(OWNER, 0),
                new WoodCutPayload(OWNER, 1), new WoodCutPayload(OWNER, 2)), PacketDistributor.SENT);
        // Three cuts set bits 0 to 2 yet take only one plank, 64 to 63. Of the 36 sprites 33
        // remain: cell 3 at x 240 is still drawn, cell 0 at x 192 is not.
        assertEquals(0b111L, bench.getWoodMask());
        assertEquals(63, bench.getItem(14).getCount());
        List<String> cells = gridCells(game.render(0, 0));
        assertEquals(33, cells.size());
        assertTrue(cells.contains("minecraft:block/oak_planks 240 79 16x16"));
        assertFalse(cells.contains("minecraft:block/oak_planks 192 79 16x16"));

        // The reset button sends !grid, which clears the mask and brings back every cell.
        game.click(210, 66);
        assertEquals(new SelectWoodRecipePayload(OWNER, "!grid"), PacketDistributor.SENT.get(4));
        assertEquals(0L, bench.getWoodMask());
        assertEquals(36, gridCells(game.render(0, 0)).size());

        PacketDistributor.SENT.clear();
        game.key(GLFW.GLFW_KEY_ESCAPE);
        // Escape now leaves the panel, sending !reset then !mode:none. The 63 planks left in the
        // input slot end up in the player's inventory.
        assertEquals(List.of(new SelectWoodRecipePayload(OWNER, "!reset"), new SelectWoodRecipePayload(OWNER, "!mode:none")),
                PacketDistributor.SENT);
        CraftBenchMenu serverMenu = (CraftBenchMenu) game.player.containerMenu;
        assertFalse(serverMenu.isWoodMode());
        assertNull(bench.getWoodRecipeId());
        assertEquals(63, game.player.getInventory().items.stream().filter(s -> s.is(Items.OAK_PLANKS))
                .mapToInt(ItemStack::getCount).sum());
        // The screen is back on the craft menu.
        assertTrue(game.render(0, 0).strings.contains("CRAFT MENU"));

        game.click(240, 118);
        PacketDistributor.SENT.clear();
        // Removing the handsaw while the panel is open makes the next render send the same reset
        // and mode-off pair.
        bench.removeItem(1, 1);
        game.render(0, 0);
        assertEquals(List.of(new SelectWoodRecipePayload(OWNER, "!reset"), new SelectWoodRecipePayload(OWNER, "!mode:none")),
                PacketDistributor.SENT);
        assertFalse(serverMenu.isWoodMode());
    }
}
