/*
 * Declares the mod's blocks and their block items in the craftbound namespace through deferred
 * registers whose suppliers run at registration time. Each item supplier calls get() on its block,
 * so the items depend on the blocks being registered first. register hooks both registers onto the
 * mod event bus, and every holder resolves only after that registration has run.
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
     * noOcclusion keeps the non-full model from hiding neighbouring faces.
     * requiresCorrectToolForDrops means the block drops nothing unless broken with a suitable
     * tool.
     */
    public static final DeferredBlock<Block> FORGING_ANVIL = BLOCKS.register("forging_anvil", () ->
        new ForgingAnvilBlock(BlockBehaviour.Properties.of()
            .strength(3.0f, 3.0f)
            .sound(SoundType.ANVIL)
            .noOcclusion()
            .requiresCorrectToolForDrops()));

    public static final DeferredItem<BlockItem> FORGING_ANVIL_ITEM = ITEMS.register("forging_anvil", () ->
        new BlockItem(FORGING_ANVIL.get(), new Item.Properties()));

    /**
     * Unlike the other two blocks, this one is not marked as needing a correct tool for drops.
     */
    public static final DeferredBlock<Block> CRAFTBENCH = BLOCKS.register("craftbench", () ->
        new CraftBenchBlock(BlockBehaviour.Properties.of()
            .strength(2.5f, 2.5f)
            .sound(SoundType.WOOD)
            .noOcclusion()));

    /**
     * CRAFTBENCH2 is the block the craftbench block entity type is attached to in
     * CraftBoundBlockEntity.
     */
    public static final DeferredBlock<Block> CRAFTBENCH2 = BLOCKS.register("craftbench2", () ->
        new CraftBenchBlock2(BlockBehaviour.Properties.of()
            .strength(2.5f, 2.5f)
            .sound(SoundType.WOOD)
            .noOcclusion()
            .requiresCorrectToolForDrops()));

    public static final DeferredItem<BlockItem> CRAFTBENCH2_ITEM = ITEMS.register("craftbench2", () ->
        new BlockItem(CRAFTBENCH2.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> CRAFTBENCH_ITEM = ITEMS.register("craftbench", () ->
        new BlockItem(CRAFTBENCH.get(), new Item.Properties()));

    /**
     * Both registers must be attached to the mod event bus before registration runs, or the
     * deferred holders never resolve.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
        ITEMS.register(eventBus);
    }
}
