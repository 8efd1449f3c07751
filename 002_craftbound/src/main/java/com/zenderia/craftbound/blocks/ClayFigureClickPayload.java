/*
 * Client-to-server packet carrying one block position for a clay figure click. Its handler runs on
 * the main thread through enqueueWork. It returns early unless the position is loaded, within 8
 * blocks of the player and a clay table with its block entity. It then hands the table's facing,
 * the player and the main-hand item to ClayTableEvents.handleFigure.
 */
package com.zenderia.craftbound.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClayFigureClickPayload(BlockPos pos) implements CustomPacketPayload {

    public static final Type<ClayFigureClickPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftbound", "clay_figure_click"));

    /**
     * The position is the only field written and read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClayFigureClickPayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, ClayFigureClickPayload::pos, ClayFigureClickPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork defers the checks and the world access to the main game thread instead of the
     * network thread.
     */
    public static void handle(ClayFigureClickPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            Level level = player.level();
            BlockPos pos = payload.pos();
            // 64.0 is 8 squared, measured to the block's center, so a player 8.1 blocks from the
            // table's center is ignored.
            if (!level.isLoaded(pos) || player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64.0) {
                return;
            }
            BlockState state = level.getBlockState(pos);
            // The block type and the block entity are checked separately because the click is
            // handled only if both are clay table types.
            if (!(state.getBlock() instanceof ClayTableBlock)) {
                return;
            }
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (!(blockEntity instanceof ClayTableBlockEntity table)) {
                return;
            }
            ClayTableEvents.handleFigure(level, pos, state.getValue(ClayTableBlock.FACING), table, player,
                    player.getMainHandItem());
        });
    }
}
