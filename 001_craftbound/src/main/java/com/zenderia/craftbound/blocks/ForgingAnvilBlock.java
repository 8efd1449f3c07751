/*
 * Creates a ForgingAnvilBlockEntity for each placed anvil and draws the block with its baked
 * model. An empty-handed use on the server opens ForgingAnvilMenu bound to that entity and writes
 * the position into the open buffer for the client. When the anvil is replaced by a different
 * block, each inventory slot is spilled at the block position while the entity still exists. The
 * codec, entity factory and render shape are the hooks BaseEntityBlock asks for.
 */
package com.zenderia.craftbound.blocks;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Hosts the forging anvil block entity. Hammer strikes are handled in ForgingAnvilEvents; any
 * other use opens the forging menu.
 */
public class ForgingAnvilBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone, which fits because the constructor
     * takes nothing else.
     */
    public static final MapCodec<ForgingAnvilBlock> CODEC = simpleCodec(ForgingAnvilBlock::new);

    public ForgingAnvilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The entity holds the input and output inventory that the menu, the renderer and the
        // removal drop all read.
        return new ForgingAnvilBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock draws nothing by default, so without MODEL the anvil itself would be
        // invisible; the items on top come from ForgingAnvilRenderer.
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client builds its menu from the one BlockPos written here (CraftBoundMenus).
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof ForgingAnvilBlockEntity anvil) {
            // The provider captures this anvil entity, so the server menu works on the same
            // inventory the block drops on removal.
            serverPlayer.openMenu(
                    new SimpleMenuProvider(
                            (containerId, playerInventory, p) -> new ForgingAnvilMenu(containerId, playerInventory, anvil),
                            Component.literal("Forging Anvil")
                    ),
                    buf -> buf.writeBlockPos(pos)
            );
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, including when no
        // menu was opened because the entity was missing.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The input and output drop only when the block really changes, before super removes the
        // block entity that holds them.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof ForgingAnvilBlockEntity anvil) {
            // Each stack is dropped as it is and the inventory is not cleared, since the entity
            // goes away with the block.
            for (int slot = 0; slot < anvil.getInventory().getSlots(); slot++) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), anvil.getInventory().getStackInSlot(slot));
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
