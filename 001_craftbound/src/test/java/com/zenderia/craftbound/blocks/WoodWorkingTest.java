/*
 * Tests the server side of bench wood-working by sending the SelectWoodRecipePayload and
 * WoodCutPayload packets a client would. Controls starting with "!" (!mode:kind, !reset, !grid)
 * steer the panel, any other string names a recipe, and a cut names one of 36 cells. Covered
 * cases: a full cut for wood, stone and leather, with tools worn one point per cell. Also covered:
 * reset giving items back, the taken piece dropping when the recipe changes mid-cut, and cuts
 * refused for a missing tool, wrong kind or stray cell.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class WoodWorkingTest {
    /**
     * Every payload and use() call targets this position; the bench at the origin is placed first
     * as its partner.
     */
    private static final BlockPos OWNER = new BlockPos(1, 0, 0);
    private final Game game = Launcher.start();
    /**
     * Set by bench(), which must run before start() or any menu click.
     */
    private CraftBenchMenu menu;

    /** Opens a bench pair's menu and shift-clicks the given tools from the hotbar into their slots. */
    private CraftBenchBlockEntity bench(Item... tools) {
        game.place(BlockPos.ZERO, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        game.place(OWNER, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        game.hold(ItemStack.EMPTY);
        game.use(OWNER);
        menu = (CraftBenchMenu) game.player.containerMenu;
        for (Item tool : tools) {
            // Each tool is put in hotbar slot 8, which this menu exposes as slot 40, and
            // quick-moved from there.
            game.player.getInventory().setItem(8, new ItemStack(tool));
            menu.clicked(40, 0, ClickType.QUICK_MOVE, game.player);
        }
        return menu.getBlockEntity();
    }

    /** In the given mode, shift-clicks the input into the wood input slot and selects the recipe. */
    private void start(String kind, ItemStack input, String recipe) {
        // Mode first, then the input, then the recipe selection.
        send("!mode:" + kind);
        game.player.getInventory().setItem(8, input);
        menu.clicked(40, 0, ClickType.QUICK_MOVE, game.player);
        send(recipe);
    }

    private void send(String control) {
        PacketDistributor.sendToServer(new SelectWoodRecipePayload(OWNER, control));
    }

    private void cutPattern(CraftBenchBlockEntity bench) {
        // Sends one cut per set bit of the 36-bit pattern, lowest cell first; for 0b111 that is
        // cells 0, 1 and 2.
        long pattern = bench.getSelectedWoodRecipe().value().pattern();
        for (int cell = 0; cell < 36; cell++) {
            if ((pattern >> cell & 1) != 0) PacketDistributor.sendToServer(new WoodCutPayload(OWNER, cell));
        }
    }

    private int count(Item item) {
        // Sums the stack counts of this item across the player's main inventory.
        return game.player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void cuttingEachKindsPatternPutsTheResultInTheOutputAndResetGivesItBack() {
        Item leather = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("leather"));
        CraftBenchBlockEntity bench = bench(CraftBoundItems.IRON_HAMMER.get(), CraftBoundItems.HANDSAW.get(),
                CraftBoundItems.IRON_KNIFE.get(), CraftBoundItems.CHISEL.get());
        // worn lists bench tool slots expected to lose one point per cut cell. Tools went in as
        // hammer 0, handsaw 1, knife 2, chisel 3, so wood wears the saw, stone the hammer and
        // chisel, and leather the knife.
        record Case(String kind, Item input, String recipe, String result, int count, List<Integer> worn) {
        }
        for (Case c : List.of(new Case("wood", Items.OAK_PLANKS, "craftbound:planks_to_slab", "oak_slab", 2, List.of(1)),
                new Case("stone", Items.STONE, "craftbound:stone_to_slab", "stone_slab", 2, List.of(0, 3)),
                new Case("leather", leather, "craftbound:leather_to_string", "string", 4, List.of(2)))) {
            // Three inputs go in and one is taken for the attempt, so two remain.
            start(c.kind(), new ItemStack(c.input(), 3), c.recipe());
            assertEquals(c.kind(), menu.getWoodKind());
            int cells = Long.bitCount(bench.getSelectedWoodRecipe().value().pattern());
            cutPattern(bench);

            Item result = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(c.result()));
            ItemStack output = bench.getItem(CraftBenchBlockEntity.WOOD_OUTPUT_SLOT);
            assertTrue(output.is(result) && output.getCount() == c.count(), c.kind());
            assertEquals(2, bench.getItem(CraftBenchBlockEntity.WOOD_INPUT_SLOT).getCount());
            // Each listed tool's damage equals the number of cells in the pattern.
            for (int tool : c.worn()) assertEquals(cells, bench.getItem(tool).getDamageValue(), c.kind());

            // !reset hands the output and the two remaining inputs to the player and clears the
            // recipe, so the next case starts fresh.
            send("!reset");
            assertEquals(c.count(), count(result));
            assertEquals(2, count(c.input()));
            assertTrue(bench.getItem(CraftBenchBlockEntity.WOOD_OUTPUT_SLOT).isEmpty() && bench.getWoodRecipeId() == null);
        }
    }

    @Test
    void choosingAnotherPatternMidCutDropsThePieceTheFirstCutTook() {
        CraftBenchBlockEntity bench = bench(CraftBoundItems.HANDSAW.get());
        start("wood", new ItemStack(Items.OAK_PLANKS, 3), "craftbound:planks_to_slab");
        long pattern = bench.getSelectedWoodRecipe().value().pattern();
        // Cuts only the lowest set cell, which takes one plank.
        PacketDistributor.sendToServer(new WoodCutPayload(OWNER, Long.numberOfTrailingZeros(pattern)));
        assertEquals(2, bench.getItem(CraftBenchBlockEntity.WOOD_INPUT_SLOT).getCount());

        // Choosing another recipe mid-attempt empties the attempt and drops the one taken plank
        // into the level.
        send("craftbound:stone_to_slab");

        assertTrue(bench.getWoodAttempt().isEmpty());
        List<ItemStack> drops = game.level.getDrops();
        assertTrue(drops.size() == 1 && drops.get(0).is(Items.OAK_PLANKS) && drops.get(0).getCount() == 1, drops.toString());
    }

    @Test
    void refusedCutsChangeNothingAndAStrayCutBlocksTheResultUntilTheGridIsReset() {
        CraftBenchBlockEntity bench = bench(CraftBoundItems.IRON_KNIFE.get());
        start("wood", new ItemStack(Items.OAK_PLANKS, 3), "craftbound:planks_to_slab");
        // With only a knife present, a wood cut is refused: no mask bit and all three planks stay.
        PacketDistributor.sendToServer(new WoodCutPayload(OWNER, 0));
        assertEquals(0, bench.getWoodMask());
        assertEquals(3, bench.getItem(CraftBenchBlockEntity.WOOD_INPUT_SLOT).getCount());
        // The leather recipe is accepted as the selection, as the check after the unknown id
        // shows, yet cutting in wood mode with planks is still refused.
        send("craftbound:leather_to_string");
        PacketDistributor.sendToServer(new WoodCutPayload(OWNER, 0));
        assertEquals(0, bench.getWoodMask());
        // An unknown id leaves the current selection unchanged.
        send("craftbound:no_such_recipe");
        assertEquals("craftbound:leather_to_string", bench.getWoodRecipeId().toString());

        // Quick-moves the planks out of the wood input before switching to leather.
        menu.clicked(CraftBenchMenu.WOOD_INPUT_INDEX, 0, ClickType.QUICK_MOVE, game.player);
        start("leather", new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("leather")), 3),
                "craftbound:leather_to_string");
        // Cell 1 is outside the leather pattern, making it a stray cut. Cutting it twice wears the
        // knife by only one point.
        PacketDistributor.sendToServer(new WoodCutPayload(OWNER, 1));
        PacketDistributor.sendToServer(new WoodCutPayload(OWNER, 1));
        assertEquals(1, bench.getItem(CraftBenchBlockEntity.KNIFE_SLOT).getDamageValue());
        // With the stray bit set, cutting the whole pattern yields no output.
        cutPattern(bench);
        assertTrue(bench.getItem(CraftBenchBlockEntity.WOOD_OUTPUT_SLOT).isEmpty());
        // !grid clears the mask and the attempt; the next full cut succeeds.
        send("!grid");
        assertEquals(0, bench.getWoodMask());
        assertTrue(bench.getWoodAttempt().isEmpty());
        cutPattern(bench);
        assertEquals(4, bench.getItem(CraftBenchBlockEntity.WOOD_OUTPUT_SLOT).getCount());
        // Each attempt took one leather: 3 - 1 - 1 = 1.
        assertEquals(1, bench.getItem(CraftBenchBlockEntity.WOOD_INPUT_SLOT).getCount());

        // With leather in the input, the planks recipe is refused and the leather selection stays;
        // the following cut leaves the mask at zero.
        send("craftbound:planks_to_slab");
        assertEquals("craftbound:leather_to_string", bench.getWoodRecipeId().toString());
        PacketDistributor.sendToServer(new WoodCutPayload(OWNER, 0));
        assertEquals(0, bench.getWoodMask());
    }
}
