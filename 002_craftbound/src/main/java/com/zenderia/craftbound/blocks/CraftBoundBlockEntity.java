/*
 * Registers three block entity types under the craftbound namespace with NeoForge's deferred
 * register, each bound to one block from CraftBoundBlocks. The suppliers resolve only once
 * register has attached BLOCK_ENTITY_TYPES to the mod event bus and registration has run. The
 * craftbench type is tied to CRAFTBENCH2 only, not to CRAFTBENCH.
 */
package com.zenderia.craftbound.blocks;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CraftBoundBlockEntity {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "craftbound");

    public static final Supplier<BlockEntityType<ForgingAnvilBlockEntity>> FORGING_ANVIL =
            BLOCK_ENTITY_TYPES.register("forging_anvil",
                    () -> BlockEntityType.Builder.of(
                            ForgingAnvilBlockEntity::new,
                            new Block[]{CraftBoundBlocks.FORGING_ANVIL.get()}
                    ).build(null));

    public static final Supplier<BlockEntityType<CraftBenchBlockEntity>> CRAFTBENCH =
            BLOCK_ENTITY_TYPES.register("craftbench",
                    () -> BlockEntityType.Builder.of(
                            CraftBenchBlockEntity::new,
                            new Block[]{CraftBoundBlocks.CRAFTBENCH2.get()}
                    ).build(null));

    public static final Supplier<BlockEntityType<ClayTableBlockEntity>> CLAY_TABLE =
            BLOCK_ENTITY_TYPES.register("clay_table",
                    () -> BlockEntityType.Builder.of(
                            ClayTableBlockEntity::new,
                            new Block[]{CraftBoundBlocks.CLAY_TABLE.get()}
                    ).build(null));

    /**
     * Must be called during mod setup; otherwise none of the suppliers above ever resolve.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITY_TYPES.register(eventBus);
    }
}
