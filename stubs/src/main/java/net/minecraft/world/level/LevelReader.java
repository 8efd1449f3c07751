// Stand-in for Minecraft's LevelReader: a BlockGetter that knows which positions are loaded (all of them here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    default boolean isLoaded(BlockPos pos) {
        return true;
    }
}
