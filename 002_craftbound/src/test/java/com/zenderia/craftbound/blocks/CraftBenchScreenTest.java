/*
 * Drives the craft bench screen through clicks, scrolls, typing and keys at fixed window
 * coordinates, and checks both what render draws and the packets and server state that follow.
 * openBench registers ten one-ingot assembly recipes, places two benches, fills the owner's slots
 * and opens the screen from the east half; openAssembly then enters assembly mode from the first
 * menu row. Tests cover the mode buttons and their tool hints, the recipe book's list, search,
 * scrolling and selection, the craft-times box, the reset button, and Escape stepping back one
 * view at a time.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class CraftBenchScreenTest {
    // The screen is 176x176 in the 480x270 window: leftPos 152, topPos 47. Menu rows at x 185, y 91 + 22i; book (171,66);
    // recipe rows of 14 from (44,71); search (46,54); reset "x" (312,49); craft-times box (295,29).
    private static final BlockPos OWNER = new BlockPos(0, 0, 0);
    /**
     * Index i is the result of recipe craftbound:test/asm_i; tests compare rendered items against
     * slices of this list.
     */
    private static final List<Supplier<Item>> RESULTS = List.of(CraftBoundItems.IRON_HOE, CraftBoundItems.IRON_SWORD,
            CraftBoundItems.IRON_PICKAXE, CraftBoundItems.IRON_SHOVEL, CraftBoundItems.IRON_AXE, CraftBoundItems.SAW_HEAD,
            CraftBoundItems.ANVIL_HEAD, CraftBoundItems.ANVIL_BASE, CraftBoundItems.ANVIL_FACE, CraftBoundItems.HAMMER_HEAD);

    /**
     * Each call starts its own game. bench lists items for owner slots 0 upward, and a null entry
     * leaves that slot empty.
     */
    private static Game openBench(ResourceLocation selected, Item... bench) {
        Game game = Launcher.start();
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        for (int i = 0; i < RESULTS.size(); i++) {
            recipes.add(new RecipeHolder<>(ResourceLocation.parse("craftbound:test/asm_" + i), new AssemblyRecipe(
                    List.of(Ingredient.of(Items.IRON_INGOT)), new ItemStack(RESULTS.get(i).get()))));
        }
        game.addRecipes(recipes);
        game.place(OWNER, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.SOUTH);
        game.place(OWNER.east(), CraftBoundBlocks.CRAFTBENCH2.get(), Direction.SOUTH);
        for (int slot = 0; slot < bench.length; slot++) {
            if (bench[slot] != null) bench(game).setItem(slot, new ItemStack(bench[slot]));
        }
        // The selection is set directly on the block entity before the screen opens, so the screen
        // starts from it.
        bench(game).setSelectedAssemblyRecipeId(selected);
        game.hold(ItemStack.EMPTY);
        // With an empty hand, using the east half opens the owner's screen.
        game.use(OWNER.east());
        // Clearing sent packets means each test sees only the packets its own actions cause.
        PacketDistributor.SENT.clear();
        return game;
    }

    private static Game openAssembly(ResourceLocation selected) {
        // BI in slot 4 lets the first menu row, at y 96, open assembly mode; without it, that row
        // only shows a hint, as the first test checks.
        Game game = openBench(selected, null, null, null, null, CraftBoundItems.BI.get());
        game.click(240, 96);
        return game;
    }

    private static CraftBenchBlockEntity bench(Game game) {
        return (CraftBenchBlockEntity) game.level.getBlockEntity(OWNER);
    }

    private static List<Item> lastItems(GuiGraphics graphics, int count) {
        // Takes the last count stacks the render drew, in draw order.
        return graphics.items.subList(graphics.items.size() - count, graphics.items.size()).stream().map(ItemStack::getItem).toList();
    }

    private static List<Item> results(int from, int to) {
        return RESULTS.subList(from, to).stream().map(Supplier::get).toList();
    }

    @Test
    void menuButtonsOpenAModeOnlyWithItsToolsElseShowTheHint() {
        Game game = openBench(null);
        // Hints shown by menu rows 0 to 3 when their tools are missing; the five section titles
        // stay visible throughout.
        List<String> hints = List.of("put a blueprint.", "put a saw.", "put a hammer and a chisel.", "put a knife.");
        for (int i = 0; i < 4; i++) {
            game.click(240, 96 + 22 * i);
            List<String> strings = game.render(0, 0).strings;
            assertEquals(hints.get(i), strings.get(strings.size() - 1));
            assertTrue(strings.containsAll(List.of("ASSEMBLY", "WOOD WORKING", "STONE CUTTING", "LEATHER CUTTING", "CRAFT MENU")));
        }
        // No mode was entered, so no packet was sent.
        assertTrue(PacketDistributor.SENT.isEmpty());

        CraftBenchBlockEntity bench = bench(game);
        List<Item> tools = List.of(CraftBoundItems.IRON_HAMMER.get(), CraftBoundItems.HANDSAW.get(),
                CraftBoundItems.IRON_KNIFE.get(), CraftBoundItems.CHISEL.get(), CraftBoundItems.BI.get());
        // Slots 0 to 4 get iron hammer, handsaw, iron knife, chisel and BI; with these, every mode
        // opens.
        for (int slot = 0; slot < 5; slot++) bench.setItem(slot, new ItemStack(tools.get(slot)));
        // The server-side menu is reached through the same player, so the mode switch can be
        // checked on it directly.
        CraftBenchMenu serverMenu = (CraftBenchMenu) game.player.containerMenu;
        List<String> kinds = List.of("wood", "stone", "leather");
        for (int i = 1; i < 4; i++) {
            game.click(240, 96 + 22 * i);
            // Rows 1 to 3 each send !mode:wood, !mode:stone or !mode:leather through
            // SelectWoodRecipePayload and put the server menu in wood mode of that kind; Escape
            // leaves that mode.
            assertEquals(new SelectWoodRecipePayload(OWNER, "!mode:" + kinds.get(i - 1)), PacketDistributor.SENT.get(0));
            assertTrue(serverMenu.isWoodMode());
            assertEquals(kinds.get(i - 1), serverMenu.getWoodKind());
            assertFalse(game.render(0, 0).strings.contains("CRAFT MENU"));
            game.key(GLFW.GLFW_KEY_ESCAPE);
            assertFalse(serverMenu.isWoodMode());
            PacketDistributor.SENT.clear();
        }
        // Row 0 opens assembly mode locally: no packet is sent and no recipe is selected.
        game.click(240, 96);
        assertFalse(game.render(0, 0).strings.contains("CRAFT MENU"));
        assertTrue(PacketDistributor.SENT.isEmpty());
        assertNull(bench.getSelectedAssemblyRecipeId());
    }

    @Test
    void assemblyBookListsSearchesScrollsAndARowClickSelectsOnTheServerAndClosesTheScreen() {
        Game game = openAssembly(null);
        // A click near the book at (171, 66) opens the recipe list, showing eight rows.
        game.click(175, 70);
        assertEquals(results(0, 8), lastItems(game.render(0, 0), 8));
        // Three steps down move the list only two rows: with ten results and eight shown, it stops
        // at results 2 to 9.
        for (int i = 0; i < 3; i++) game.scroll(60, 100, -1);
        assertEquals(results(2, 10), lastItems(game.render(0, 0), 8));

        // A click near the search box at (46, 54) focuses it for typing.
        game.click(60, 60);
        game.type("zzz");
        assertTrue(game.render(0, 0).strings.contains("No recipes found"));
        for (int i = 0; i < 3; i++) game.key(GLFW.GLFW_KEY_BACKSPACE);
        game.type("anvil");
        GuiGraphics graphics = game.render(0, 0);
        // "anvil" leaves results 6 to 8, ANVIL_HEAD, ANVIL_BASE and ANVIL_FACE; every drawn item
        // but the first is compared.
        assertEquals(results(6, 9), lastItems(graphics, graphics.items.size() - 1));
        // Rows are 14 high from y 71, so y 88 falls in the second filtered row, asm_7.
        game.click(60, 88);
        assertEquals(List.of(new SelectAssemblyRecipePayload(OWNER, "craftbound:test/asm_7")), PacketDistributor.SENT);
        assertEquals(ResourceLocation.parse("craftbound:test/asm_7"), bench(game).getSelectedAssemblyRecipeId());
        // Selecting closes the screen and returns the player to the inventory menu.
        assertNull(game.minecraft.screen);
        assertSame(game.player.inventoryMenu, game.player.containerMenu);
    }

    @Test
    void craftTimesBoxSendsTheClampedCountEnterOrEscCommitsAndTheXButtonClearsTheRecipe() {
        ResourceLocation id = ResourceLocation.parse("craftbound:test/asm_3");
        Game game = openAssembly(id);
        GuiGraphics view = game.render(0, 0);
        // With asm_3 selected, the box shows its label and the current count 1, and the selected
        // result is the last item drawn.
        assertTrue(view.strings.containsAll(List.of("Craft times (1-64):", "1")));
        assertEquals(RESULTS.get(3).get(), view.items.get(view.items.size() - 1).getItem());

        // A click near the box at (295, 29) focuses it, and Backspace empties it.
        game.click(320, 35);
        game.key(GLFW.GLFW_KEY_BACKSPACE);
        game.type("12");
        assertEquals(12, bench(game).getAssemblyRepeat());
        game.key(GLFW.GLFW_KEY_BACKSPACE);
        game.key(GLFW.GLFW_KEY_BACKSPACE);
        game.type("99");
        // The focused box consumes E, so the screen does not close.
        assertTrue(game.key(GLFW.GLFW_KEY_E));
        // Enter commits the count, capped at 64.
        game.key(GLFW.GLFW_KEY_ENTER);
        assertEquals(64, bench(game).getAssemblyRepeat());
        game.click(320, 35);
        game.key(GLFW.GLFW_KEY_BACKSPACE);
        game.key(GLFW.GLFW_KEY_BACKSPACE);
        game.key(GLFW.GLFW_KEY_ESCAPE);
        // The expected list follows the edits in order: 12, then 1, from the first edits; 9 and
        // the capped 64 from typing 99; then 9 and a final 1 as two backspaces empty the box and
        // Escape commits it.
        assertEquals(List.of("!count:12", "!count:1", "!count:9", "!count:64", "!count:9", "!count:1"),
                PacketDistributor.SENT.stream().map(p -> ((SelectAssemblyRecipePayload) p).recipeId()).toList());
        assertEquals(1, bench(game).getAssemblyRepeat());
        // Here Escape only commits the box; the screen stays open.
        assertSame(CraftBenchScreen.class, game.minecraft.screen.getClass());

        bench(game).setAssemblyRepeat(7);
        // A count set on the server shows up in the next render.
        assertTrue(game.render(0, 0).strings.contains("7"));

        PacketDistributor.SENT.clear();
        // A click near the reset x at (312, 49) sends an empty recipe id. That clears the recipe,
        // resets the count to 1 and replaces the craft-times box with a notice.
        game.click(318, 55);
        assertEquals(List.of(new SelectAssemblyRecipePayload(OWNER, "")), PacketDistributor.SENT);
        assertNull(bench(game).getSelectedAssemblyRecipeId());
        assertEquals(1, bench(game).getAssemblyRepeat());
        List<String> strings = game.render(0, 0).strings;
        assertFalse(strings.contains("Craft times (1-64):"));
        assertEquals("recipe reset.", strings.get(strings.size() - 1));
    }

    @Test
    void escapeStepsBackFromSearchBookViewAndMenuBeforeClosing() {
        Game game = openAssembly(null);
        // Escape steps back in order: search focus, book, assembly view, menu, and finally the
        // screen itself.
        game.click(175, 70);
        game.render(0, 0);
        game.click(60, 60);
        game.key(GLFW.GLFW_KEY_ESCAPE);
        // With focus gone, typing q filters nothing, so the first eight results are still listed.
        game.type("q");
        assertEquals(results(0, 8), lastItems(game.render(0, 0), 8));
        game.key(GLFW.GLFW_KEY_ESCAPE);
        GuiGraphics view = game.render(0, 0);
        // Back in the assembly view, the only item drawn is the BI in slot 4.
        assertEquals(List.of(CraftBoundItems.BI.get()), lastItems(view, view.items.size()));
        assertFalse(view.strings.contains("CRAFT MENU"));
        game.key(GLFW.GLFW_KEY_ESCAPE);
        assertTrue(game.render(0, 0).strings.contains("CRAFT MENU"));
        // In the menu, E is consumed as well and does not close the screen.
        assertTrue(game.key(GLFW.GLFW_KEY_E));
        assertSame(CraftBenchScreen.class, game.minecraft.screen.getClass());
        game.key(GLFW.GLFW_KEY_ESCAPE);
        // Only this last Escape closes the screen and returns the player to the inventory menu.
        assertNull(game.minecraft.screen);
        assertSame(game.player.inventoryMenu, game.player.containerMenu);
    }
}
