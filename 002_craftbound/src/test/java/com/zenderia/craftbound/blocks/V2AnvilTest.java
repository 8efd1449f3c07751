/*
 * Opens the forging anvil's menu and checks two things. Menu button 1 flips hard mode on the
 * server block entity, and the change reaches the client copy. The 36 player slots are laid out on
 * a fixed 18-pixel grid.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import host.Launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.Slot;
import org.junit.jupiter.api.Test;

class V2AnvilTest {
    private static final BlockPos ANVIL = new BlockPos(0, 0, 0);

    private final Game game = Launcher.start();

    /**
     * Placing and then using the anvil opens its menu, which must be the forging anvil menu.
     */
    private ForgingAnvilMenu open() {
        game.place(ANVIL, CraftBoundBlocks.FORGING_ANVIL.get(), Direction.NORTH);
        game.use(ANVIL);
        return assertInstanceOf(ForgingAnvilMenu.class, game.player.containerMenu);
    }

    @Test
    void menuButtonOneTogglesHardModeAndPlayerSlotsSitOnTheScreensPlates() {
        ForgingAnvilMenu menu = open();
        ForgingAnvilBlockEntity anvil = menu.getBlockEntity();

        game.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 1);
        assertTrue(anvil.isHardMode());
        // The client level's block entity shows the same flag, so the toggle is synced.
        assertTrue(((ForgingAnvilBlockEntity) game.clientLevel.getBlockEntity(ANVIL)).isHardMode());
        game.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 1);
        assertFalse(anvil.isHardMode());

        // The 38 slots are the anvil's 2 followed by 36 player slots.
        assertEquals(38, menu.slots.size());
        for (int i = 0; i < 36; i++) {
            Slot slot = menu.getSlot(2 + i);
            // Each slot is 18 pixels from the next: x = 8 + 18 * column, main rows at y 108, 126
            // and 144, hotbar at 166; for example i = 27 is the first hotbar slot at (8, 166).
            assertEquals(8 + 18 * (i % 9), slot.x);
            assertEquals(i < 27 ? 108 + 18 * (i / 9) : 166, slot.y);
        }
    }
}
