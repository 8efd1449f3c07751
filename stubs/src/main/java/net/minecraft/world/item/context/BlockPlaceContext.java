// Stand-in for Minecraft's BlockPlaceContext: where a block item places its block (the clicked air block or the one in front).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        this.replaceClicked = context.getLevel().getBlockState(context.getHitResult().getBlockPos()).isAir();
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace());
    }

    /** Only air is replaced here. */
    public boolean canPlace() {
        return getLevel().getBlockState(getClickedPos()).isAir();
    }
}
