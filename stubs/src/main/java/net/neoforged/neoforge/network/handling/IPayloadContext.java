// Stand-in for NeoForge's IPayloadContext: the receiving side's player and main-thread work queue for a payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player of the connection: the sending ServerPlayer on the server. */
    Player player();

    /** Runs the task on the main thread; here at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
