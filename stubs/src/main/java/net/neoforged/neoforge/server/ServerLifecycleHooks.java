// Stand-in for NeoForge's ServerLifecycleHooks: gives the running server, which the host sets when it starts one.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Host glue: set when the world's server starts, null when it stops. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
