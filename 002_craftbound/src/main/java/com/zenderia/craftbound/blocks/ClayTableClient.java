/*
 * Opens the clay table screen for a block position through the client's Minecraft instance.
 */
package com.zenderia.craftbound.blocks;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** Client-only screen opening. */
public final class ClayTableClient {
    private ClayTableClient() {
    }

    public static void open(BlockPos pos) {
        // Replaces any open screen with a new one bound to pos.
        Minecraft.getInstance().setScreen(new ClayTableScreen(pos));
    }
}
