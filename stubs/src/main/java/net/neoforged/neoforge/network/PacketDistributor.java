// Stand-in for NeoForge's PacketDistributor: client-to-server sending, encoded and decoded through the registered StreamCodec.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Runs each payload at once on the calling thread, encoding and decoding it through its registered
 * codec and passing it straight to the handler with serverPlayer. NeoForge instead sends it over
 * the client's connection and handles it on the server later.
 */
public final class PacketDistributor {
    /** Host glue: the server-side player of the client's connection (null = not connected). */
    public static ServerPlayer serverPlayer;
    /** Every payload sent to the server, in order; tests read and clear it. */
    public static final List<CustomPacketPayload> SENT = new ArrayList<>();

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(payload);
        for (CustomPacketPayload more : payloads) {
            deliver(more);
        }
    }

    private static void deliver(CustomPacketPayload payload) {
        SENT.add(payload);
        handle(PayloadRegistrar.TO_SERVER.get(payload.type().id()), payload, serverPlayer);
    }

    private static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> registration,
            CustomPacketPayload payload, ServerPlayer player) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        @SuppressWarnings("unchecked")
        T typed = (T) payload;
        registration.codec().encode(buf, typed);
        T received = registration.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " unread bytes");
        }
        registration.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
