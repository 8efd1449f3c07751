package com.zenderia.craftbound.blocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The plain craft bench. No block entity type is bound to it; the working bench is CraftBenchBlock2.
 */
public class CraftBenchBlock extends Block {
    public CraftBenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
