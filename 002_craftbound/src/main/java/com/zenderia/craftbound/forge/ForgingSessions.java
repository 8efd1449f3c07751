/*
 * Keeps, per player UUID, the position and dimension of the anvil where that player last started
 * hard forging. start records the new anvil and, when it replaces a different one, finds the
 * earlier anvil's block entity on the running server and cancels that player's forge there; end
 * only drops the entry.
 */
package com.zenderia.craftbound.forge;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.zenderia.craftbound.blocks.ForgingAnvilBlockEntity;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Which anvil each player is hard-forging at. Moving a session to another anvil abandons the
 * half-finished forge on the earlier one.
 */
public final class ForgingSessions {
    private static final Map<UUID, GlobalPos> SESSIONS = new HashMap<>();

    private ForgingSessions() {
    }

    public static void start(UUID player, GlobalPos anvil) {
        // put returns the replaced position, so null means a first session and an equal one a
        // restart at the same anvil; neither cancels anything.
        GlobalPos previous = SESSIONS.put(player, anvil);
        if (previous == null || previous.equals(anvil)) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no current server, or no level for the old dimension, only the map changes.
        ServerLevel level = server == null ? null : server.getLevel(previous.dimension());
        if (level != null && level.getBlockEntity(previous.pos()) instanceof ForgingAnvilBlockEntity earlier) {
            earlier.cancelForging(player);
        }
    }

    public static void end(UUID player) {
        SESSIONS.remove(player);
    }
}
