/*
 * Registers the mod's blocks and their block items under the craftbound namespace through two
 * NeoForge deferred registers. Each item's factory calls its block's get(), so it only resolves
 * after block registration has run. Both registers are attached to the mod event bus by register,
 * which must be called during setup.
 */
package com.zenderia.craftbound.blocks;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CraftBoundBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("craftbound");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("craftbound");

    /**
     * noOcclusion stops the block hiding neighbouring faces, and requiresCorrectToolForDrops means
     * it drops nothing unless mined with a suitable tool.
     */
    public static final DeferredBlock<Block> FORGING_ANVIL = BLOCKS.register("forging_anvil",
            () -> new ForgingAnvilBlock(BlockBehaviour.Properties.of()
                    .strength(3.0F, 3.0F)
                    .sound(SoundType.ANVIL)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()
            )
    );

    public static final DeferredItem<BlockItem> FORGING_ANVIL_ITEM =
            ITEMS.register("forging_anvil",
                    () -> new BlockItem(FORGING_ANVIL.get(), new Item.Properties()));

    /**
     * Unlike the anvil, this block drops its item regardless of the tool used.
     */
    public static final DeferredBlock<Block> CLAY_TABLE = BLOCKS.register("clay_table",
            () -> new ClayTableBlock(BlockBehaviour.Properties.of()
                    .strength(2.5F, 2.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
            )
    );

    public static final DeferredItem<BlockItem> CLAY_TABLE_ITEM =
            ITEMS.register("clay_table",
                    () -> new BlockItem(CLAY_TABLE.get(), new Item.Properties()));

    /**
     * The item for this block is registered further down after CRAFTBENCH2's; only CRAFTBENCH2 is
     * bound to the craftbench block entity type.
     */
    public static final DeferredBlock<Block> CRAFTBENCH = BLOCKS.register("craftbench",
            () -> new CraftBenchBlock(BlockBehaviour.Properties.of()
                    .strength(2.5F, 2.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
            )
    );

    /**
     * This is the block the craftbench block entity type is bound to, so it alone carries a
     * CraftBenchBlockEntity.
     */
    public static final DeferredBlock<Block> CRAFTBENCH2 = BLOCKS.register("craftbench2",
            () -> new CraftBenchBlock2(BlockBehaviour.Properties.of()
                    .strength(2.5F, 2.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));

    public static final DeferredItem<BlockItem> CRAFTBENCH2_ITEM =
            ITEMS.register("craftbench2",
                    () -> new BlockItem(CRAFTBENCH2.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> CRAFTBENCH_ITEM =
            ITEMS.register("craftbench",
                    () -> new BlockItem(CRAFTBENCH.get(), new Item.Properties()));

    /**
     * Both registers must be attached; attaching only BLOCKS would leave every block item
     * unregistered.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
        ITEMS.register(eventBus);
    }
}
