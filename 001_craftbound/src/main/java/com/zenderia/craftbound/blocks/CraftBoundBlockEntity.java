/*
 * Registers block entity types in the craftbound namespace through a DeferredRegister. Each type
 * is built lazily from a block supplier, so the blocks in CraftBoundBlocks must already be
 * registered when these suppliers run, and register must be called with the mod event bus during
 * setup.
 */
package com.zenderia.craftbound.blocks;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CraftBoundBlockEntity {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "craftbound");

    public static final Supplier<BlockEntityType<ForgingAnvilBlockEntity>> FORGING_ANVIL =
        BLOCK_ENTITY_TYPES.register("forging_anvil", () ->
            BlockEntityType.Builder.of(ForgingAnvilBlockEntity::new, CraftBoundBlocks.FORGING_ANVIL.get()).build(null));

    /**
     * The craftbench entity type is attached to CRAFTBENCH2, not CRAFTBENCH.
     */
    public static final Supplier<BlockEntityType<CraftBenchBlockEntity>> CRAFTBENCH =
        BLOCK_ENTITY_TYPES.register("craftbench", () ->
            BlockEntityType.Builder.of(CraftBenchBlockEntity::new, CraftBoundBlocks.CRAFTBENCH2.get()).build(null));

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITY_TYPES.register(eventBus);
    }
}
