/*
 * Registers the mod's item data components under the "craftbound" namespace through a deferred
 * register. FORGE_QUALITY stores an integer percentage that is saved with the item and sent to
 * clients. register must be given the mod event bus before the component can be used.
 */
package com.zenderia.craftbound.forge;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CraftBoundComponents {

    /**
     * Entries are only queued here. They are created once the register is attached to the mod bus
     * in register.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents("craftbound");

    // Persisted percentage quality on a part or armor piece (see ForgeQuality),
    // saved with the item and synced to clients.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> FORGE_QUALITY =
            COMPONENTS.registerComponentType(
                    "forge_quality",
                    builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT)
            );

    private CraftBoundComponents() {
    }

    /**
     * Call this once during mod construction with the mod event bus.
     */
    public static void register(IEventBus modBus) {
        COMPONENTS.register(modBus);
    }
}
