/*
 * Sets up a south-facing bench pair with a handsaw and a full plank stack in its slots. It checks
 * that a click on the wood-working recipe list is refused, with a message and no packet, while
 * slot 15 holds an item. The same click goes through once that slot is emptied.
 * PacketDistributor.SENT records client packets, so it is cleared after the setup clicks and
 * checked afterwards.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class V2WoodWorkingPanelTest {
    private static final BlockPos OWNER = new BlockPos(0, 0, 0);

    @Test
    void listClickIsRefusedWhileOutputIsFull() {
        Game game = Launcher.start();
        game.place(OWNER, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.SOUTH);
        game.place(OWNER.east(), CraftBoundBlocks.CRAFTBENCH2.get(), Direction.SOUTH);
        CraftBenchBlockEntity bench = (CraftBenchBlockEntity) game.level.getBlockEntity(OWNER);
        // Slot 1 holds the saw, slot 14 the planks, and slot 15, which the message treats as the
        // output, an item that blocks it.
        bench.setItem(1, new ItemStack(CraftBoundItems.HANDSAW.get()));
        bench.setItem(14, new ItemStack(Items.OAK_PLANKS, 64));
        bench.setItem(15, new ItemStack(CraftBoundItems.HAMMER_HANDLE.get()));
        game.hold(ItemStack.EMPTY);
        game.use(OWNER);
        // These two clicks come before SENT is cleared, so any packets they send are left out of
        // the later checks.
        game.click(240, 118);
        game.click(180, 64);
        PacketDistributor.SENT.clear();

        game.click(60, 75);
        List<String> strings = game.render(0, 0).strings;
        // The refusal shows as the last string drawn on the screen.
        assertEquals("Take the item from the output slot first.", strings.get(strings.size() - 1));
        assertTrue(PacketDistributor.SENT.isEmpty());
        assertNull(bench.getWoodRecipeId());

        bench.removeItem(15, 1);
        // With slot 15 empty the same click sends exactly one selection payload, and the server
        // stores the recipe id.
        game.click(60, 75);
        assertEquals(List.of(new SelectWoodRecipePayload(OWNER, "craftbound:planks_to_slab")), PacketDistributor.SENT);
        assertEquals(ResourceLocation.parse("craftbound:planks_to_slab"), bench.getWoodRecipeId());
    }
}
