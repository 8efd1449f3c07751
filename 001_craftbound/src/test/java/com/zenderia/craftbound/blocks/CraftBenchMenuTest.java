/*
 * Drives the bench pair's menu through shift-clicks and mode-selection payloads, then checks where
 * the stacks land. open places two CRAFTBENCH2 blocks facing north and uses the one at OWNER with
 * an empty hand. It then fills the hotbar from slot 0, which appear as menu slots 32 onward. The
 * first test covers the five tool slots and the wood input's filter in each mode. The second
 * covers shift-clicks that skip filled or refusing slots, and the wood input being handed back on
 * close.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

class CraftBenchMenuTest {
    /**
     * The bench that is used; its partner is placed at the origin, one block west.
     */
    private static final BlockPos OWNER = new BlockPos(1, 0, 0);
    private final Game game = Launcher.start();

    /** Opens the menu of a bench pair with the given stacks in the hotbar (menu slots 32-40). */
    private CraftBenchMenu open(ItemStack... hotbar) {
        game.place(BlockPos.ZERO, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        game.place(OWNER, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        game.hold(ItemStack.EMPTY);
        game.use(OWNER);
        // The hotbar is filled after the menu opens, and the player slots show the inventory as it
        // is now.
        for (int i = 0; i < hotbar.length; i++) game.player.getInventory().setItem(i, hotbar[i]);
        return (CraftBenchMenu) game.player.containerMenu;
    }

    /**
     * A quick move with button 0, as a shift-left-click does.
     */
    private void shiftClick(int slot) {
        game.player.containerMenu.clicked(slot, 0, ClickType.QUICK_MOVE, game.player);
    }

    @Test
    void slotsTakeOnlyTheirItemsAndShiftClickMovesBetweenBenchAndInventory() {
        List<Item> tools = List.of(CraftBoundItems.IRON_HAMMER.get(), CraftBoundItems.HANDSAW.get(),
                CraftBoundItems.IRON_KNIFE.get(), CraftBoundItems.CHISEL.get(), CraftBoundItems.BI.get());
        CraftBenchMenu menu = open(tools.stream().map(ItemStack::new).toArray(ItemStack[]::new));
        CraftBenchBlockEntity bench = menu.getBlockEntity();
        for (int i = 0; i < 5; i++) {
            // Tool slot i accepts only tool i, and shift-clicking hotbar slot i, menu slot 32 + i,
            // puts that tool into bench slot i.
            for (int j = 0; j < 5; j++) assertEquals(i == j, menu.getSlot(i).mayPlace(new ItemStack(tools.get(j))));
            shiftClick(32 + i);
            assertTrue(bench.getItem(i).is(tools.get(i)));
        }
        assertFalse(menu.getSlot(CraftBenchMenu.WOOD_OUTPUT_INDEX).mayPlace(new ItemStack(Items.OAK_PLANKS)));

        List<Item> inputs = List.of(Items.OAK_PLANKS,
                BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("leather")), Items.STONE);
        List<String> kinds = List.of("wood", "leather", "stone");
        for (int k = 0; k < 3; k++) {
            // A wood payload whose text starts with "!mode:" switches the bench into wood mode for
            // that material. The wood input then takes only the matching item; after "!mode:stone"
            // only stone fits.
            PacketDistributor.sendToServer(new SelectWoodRecipePayload(OWNER, "!mode:" + kinds.get(k)));
            assertTrue(menu.isWoodMode());
            for (int i = 0; i < 3; i++) {
                assertEquals(i == k, menu.getSlot(CraftBenchMenu.WOOD_INPUT_INDEX).mayPlace(new ItemStack(inputs.get(i))));
            }
        }
        // Hotbar slot 5 is menu slot 37, and the last mode was stone, so all four stone go to the
        // wood input.
        game.player.getInventory().setItem(5, new ItemStack(Items.STONE, 4));
        shiftClick(37);
        assertEquals(4, bench.getItem(CraftBenchBlockEntity.WOOD_INPUT_SLOT).getCount());

        // Shift-clicking bench slots sends stacks to the hotbar from its far end, so the stone
        // lands in hotbar slot 8 and then the hammer in slot 7.
        shiftClick(CraftBenchMenu.WOOD_INPUT_INDEX);
        shiftClick(0);
        assertTrue(bench.getItem(CraftBenchBlockEntity.WOOD_INPUT_SLOT).isEmpty() && bench.getItem(0).isEmpty());
        assertTrue(game.player.getInventory().getItem(8).is(Items.STONE));
        assertTrue(game.player.getInventory().getItem(7).is(tools.get(0)));
    }

    @Test
    void shiftClickSkipsTakenOrRefusingSlotsAndClosingGivesTheWoodInputBack() {
        CraftBenchMenu menu = open(new ItemStack(CraftBoundItems.HANDSAW.get()), new ItemStack(CraftBoundItems.HANDSAW.get()),
                new ItemStack(Items.IRON_INGOT), new ItemStack(Items.OAK_PLANKS, 3));
        // The first saw fills the saw slot, and the second finds no bench slot that takes it, so
        // it moves to the first main inventory slot, 9.
        shiftClick(32);
        shiftClick(33);
        assertTrue(game.player.getInventory().getItem(9).is(CraftBoundItems.HANDSAW.get()));
        PacketDistributor.sendToServer(new SelectWoodRecipePayload(OWNER, "!mode:wood"));
        // In wood mode the iron ingot fits no bench slot and moves to main slot 10, while the
        // three planks fill the wood input.
        shiftClick(34);
        assertTrue(game.player.getInventory().getItem(10).is(Items.IRON_INGOT));
        shiftClick(35);
        assertEquals(3, menu.getBlockEntity().getItem(CraftBenchBlockEntity.WOOD_INPUT_SLOT).getCount());

        // Closing hands the planks back, and they land in hotbar slot 0, which the first
        // shift-click emptied.
        game.player.closeContainer();
        assertTrue(menu.getBlockEntity().getItem(CraftBenchBlockEntity.WOOD_INPUT_SLOT).isEmpty());
        assertEquals(3, game.player.getInventory().getItem(0).getCount());
    }
}
