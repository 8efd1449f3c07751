/*
 * Drives the forging anvil's screen through a scripted game session. It registers twenty-one
 * forging recipes, places an anvil and opens it with an empty hand. It then sends clicks, typed
 * text and key presses at screen coordinates, checking what each render draws and what the block
 * entity records. Selection, the hit gauge and the mode toggle share the anvil's state, so the
 * steps run in order. A recipe is chosen from the book before the gauge shows progress, a strike
 * is made before the count moves, and the mode is toggled last because it resets that count.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ForgingAnvilScreenTest {
    // Screen 178x202 at leftPos 151, topPos 34: book (170,53), mode toggle (192,53), panel from (39,34) with search
    // (47,39), result cells of 18 every 20 from (47,59), pager row y 160-179 (">" from x 111), gauge x 190-216, y 90-100.
    // The background, with the toggle's hammer, is drawn once a frame.
    @Test
    void bookListsTheSelectionFirstCellClickSelectsGaugeShowsHitsAndToggleSwitchesHardMode() {
        Game game = Launcher.start();
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        // Builds f00 to f20 with i + 1 required hits, so f18 needs 19 and f20 needs 21; only f20
        // yields the anvil face, which makes it the single match for the search "face".
        for (int i = 0; i <= 20; i++) {
            recipes.add(new RecipeHolder<>(ResourceLocation.parse(String.format("craftbound:test/f%02d", i)), new ForgingRecipe(
                    Ingredient.of(Items.IRON_INGOT), 1,
                    new ItemStack(i == 20 ? CraftBoundItems.ANVIL_FACE.get() : CraftBoundItems.SAW_HEAD.get()), i + 1)));
        }
        game.addRecipes(recipes);
        BlockPos pos = new BlockPos(0, 0, 0);
        game.place(pos, CraftBoundBlocks.FORGING_ANVIL.get(), Direction.SOUTH);
        ForgingAnvilBlockEntity anvil = (ForgingAnvilBlockEntity) game.level.getBlockEntity(pos);
        game.hold(ItemStack.EMPTY);
        game.use(pos);
        // With nothing selected, hovering the gauge at (200, 95) gives a prompt instead of a hit
        // count.
        assertEquals(List.of("Choose a recipe first"), game.render(200, 95).tooltips);

        // (174, 57) lies inside the book button drawn from (170, 53), which opens the recipe
        // panel.
        game.click(174, 57);
        GuiGraphics book = game.render(0, 0);
        // The drawn items start with the toggle's hammer, so 21 items are that hammer plus 20
        // result cells, and the 21 recipes spill onto a second page.
        assertEquals(21, book.items.size());
        assertTrue(book.strings.contains("1 / 2"));
        // (60, 45) falls in the search field at (47, 39), giving it focus before typing.
        game.click(60, 45);
        game.type("face");
        book = game.render(0, 0);
        assertEquals(List.of(CraftBoundItems.IRON_HAMMER.get(), CraftBoundItems.ANVIL_FACE.get()),
                book.items.stream().map(ItemStack::getItem).toList());
        // (52, 64) is inside the first result cell, which spans x 47-65 and y 59-77.
        game.click(52, 64);
        assertEquals(ResourceLocation.parse("craftbound:test/f20"), anvil.getSelectedRecipe());

        // Reopening the book and pressing End then four Backspaces erases the four letters of
        // "face", leaving an empty filter.
        game.click(174, 57);
        game.click(60, 45);
        game.key(GLFW.GLFW_KEY_END);
        for (int i = 0; i < 4; i++) game.key(GLFW.GLFW_KEY_BACKSPACE);
        // Index 0 is the toggle's hammer, so index 1 is the first cell: the selected f20 is listed
        // ahead of the rest even without a filter.
        assertEquals(CraftBoundItems.ANVIL_FACE.get(), game.render(0, 0).items.get(1).getItem());
        // (120, 170) lies in the pager row to the right of x 111, on the ">" button.
        game.click(120, 170);
        book = game.render(0, 0);
        assertTrue(book.strings.contains("2 / 2"));
        // The second page draws the hammer plus two cells, and its first cell holds f18.
        assertEquals(3, book.items.size());
        game.click(52, 64);
        assertEquals(ResourceLocation.parse("craftbound:test/f18"), anvil.getSelectedRecipe());
        // f18 was built with 18 + 1 = 19 required hits, and none has been made yet.
        assertEquals(List.of("Hammer hits: 0 / 19"), game.render(200, 95).tooltips);

        // Four ingots in the input slot let a sneaking use with the iron hammer count as a strike.
        anvil.getInventory().setStackInSlot(ForgingAnvilBlockEntity.INPUT_SLOT, new ItemStack(Items.IRON_INGOT, 4));
        game.hold(new ItemStack(CraftBoundItems.IRON_HAMMER.get()));
        game.sneak(true);
        game.use(pos);
        assertEquals(List.of("Hammer hits: 1 / 19"), game.render(200, 95).tooltips);

        // The toggle tooltip names the mode a click switches to, not the current one.
        assertEquals(List.of("Hard mode"), game.render(196, 57).tooltips);
        game.click(196, 57);
        assertTrue(anvil.isHardMode());
        assertEquals(List.of("Normal mode"), game.render(196, 57).tooltips);
        // After the switch the gauge reads 0 / 3: the strike made in normal mode no longer counts,
        // and hard mode shows a different target.
        assertEquals(List.of("Hammer hits: 0 / 3"), game.render(200, 95).tooltips);
    }
}
