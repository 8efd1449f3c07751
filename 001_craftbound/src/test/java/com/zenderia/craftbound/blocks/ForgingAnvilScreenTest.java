/*
 * Walks the forging anvil screen end to end: the gauge tooltip before and after a selection, the
 * recipe book's paging and search, selecting a result cell, and a sneaking hammer strike shown on
 * the gauge. Click positions follow the layout noted below, and each check reads either the render
 * result or the server-side block entity.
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
    // Screen 178x178 at leftPos 151, topPos 46: book (170,65), panel from (39,46) with search (47,51),
    // result cells of 18 every 20 from (47,71), pager row y 172-190 ("<" below x 74, ">" from x 111),
    // gauge x 190-216, y 102-112.
    @Test
    void bookSearchesAndPagesCellClickSelectsOnServerAndGaugeShowsHits() {
        Game game = Launcher.start();
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        // Twenty-one recipes f00 to f20; only f20 yields a hammer head, and recipe i needs i + 1
        // hits, so f19 needs 20.
        for (int i = 0; i <= 20; i++) {
            recipes.add(new RecipeHolder<>(ResourceLocation.parse(String.format("craftbound:test/f%02d", i)), new ForgingRecipe(
                    Ingredient.of(Items.IRON_INGOT), 1,
                    new ItemStack(i == 20 ? CraftBoundItems.HAMMER_HEAD.get() : CraftBoundItems.SAW_HEAD.get()), i + 1)));
        }
        game.addRecipes(recipes);
        BlockPos pos = new BlockPos(0, 0, 0);
        game.place(pos, CraftBoundBlocks.FORGING_ANVIL.get(), Direction.SOUTH);
        ForgingAnvilBlockEntity anvil = (ForgingAnvilBlockEntity) game.level.getBlockEntity(pos);
        game.hold(ItemStack.EMPTY);
        game.use(pos);
        // (200, 107) lies inside the gauge.
        assertEquals(List.of("Choose a recipe first"), game.render(200, 107).tooltips);

        game.click(174, 69);
        GuiGraphics book = game.render(0, 0);
        // Twenty cells a page, so 21 recipes make two pages.
        assertEquals(20, book.items.size());
        assertTrue(book.strings.contains("1 / 2"));
        game.click(60, 57);
        game.type("hammer");
        book = game.render(0, 0);
        assertEquals(List.of(CraftBoundItems.HAMMER_HEAD.get()), book.items.stream().map(ItemStack::getItem).toList());
        assertTrue(book.strings.contains("1 / 1"));
        // (52, 76) is inside the first result cell, which starts at (47, 71).
        game.click(52, 76);
        assertEquals(ResourceLocation.parse("craftbound:test/f20"), anvil.getSelectedRecipe());

        game.click(174, 69);
        game.render(0, 0);
        game.click(60, 57);
        game.key(GLFW.GLFW_KEY_END);
        // End then six backspaces erase "hammer", restoring the full list.
        for (int i = 0; i < 6; i++) game.key(GLFW.GLFW_KEY_BACKSPACE);
        // x 120 is past 111, where the ">" button starts, so this goes to page 2, which holds the
        // one remaining cell.
        game.click(120, 180);
        book = game.render(0, 0);
        assertTrue(book.strings.contains("2 / 2"));
        assertEquals(1, book.items.size());
        game.click(52, 76);
        assertEquals(ResourceLocation.parse("craftbound:test/f19"), anvil.getSelectedRecipe());
        // f19 needs 20 hits and none have been struck.
        assertEquals(List.of("Hammer hits: 0 / 20"), game.render(200, 107).tooltips);

        anvil.getInventory().setStackInSlot(ForgingAnvilBlockEntity.INPUT_SLOT, new ItemStack(Items.IRON_INGOT, 4));
        game.hold(new ItemStack(CraftBoundItems.IRON_HAMMER.get()));
        game.sneak(true);
        game.use(pos);
        assertEquals(List.of("Hammer hits: 1 / 20"), game.render(200, 107).tooltips);
    }
}
