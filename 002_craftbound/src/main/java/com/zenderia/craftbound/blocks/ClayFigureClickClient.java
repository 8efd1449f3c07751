/*
 * On the use key, scans every clay table in a cube around the player and sends the server a click
 * for the first one that qualifies. A table qualifies if the player is sneaking, the table is
 * complete, or the player holds a pixel item while the table has a selected recipe.
 * ClayInteraction.pick must also find a target or a filled cell, and the table must not lie well
 * behind the block under the crosshair. If the crosshair is on a clay table, the handler returns
 * early and the key's normal handling goes ahead. When a click is sent, the key's normal handling
 * is cancelled and the hand swings.
 */
package com.zenderia.craftbound.blocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "craftbound", value = Dist.CLIENT)
public final class ClayFigureClickClient {

    /**
     * The scan covers offsets -6 to +6 on each axis, so 13 × 13 × 13 = 2197 positions per key
     * press.
     */
    private static final int RADIUS = 6;

    private ClayFigureClickClient() {
    }

    @SubscribeEvent
    public static void onUseKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        if (player == null || level == null || mc.screen != null) {
            return;
        }
        HitResult hit = mc.hitResult;
        if (hit instanceof BlockHitResult block
                && level.getBlockState(block.getBlockPos()).getBlock() instanceof ClayTableBlock) {
            return;
        }
        boolean shift = player.isShiftKeyDown();
        Vec3 eye = player.getEyePosition();
        BlockPos center = player.blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-RADIUS, -RADIUS, -RADIUS),
                center.offset(RADIUS, RADIUS, RADIUS))) {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof ClayTableBlock)) {
                continue;
            }
            if (!(level.getBlockEntity(pos) instanceof ClayTableBlockEntity table)) {
                continue;
            }
            // && binds tighter than ||, so the selected-recipe check pairs only with the
            // pixel-item check.
            boolean wanted = shift || table.isComplete()
                    || ClayInteraction.isPixel(player.getMainHandItem()) && table.getSelectedRecipe() != null;
            if (!wanted) {
                continue;
            }
            Direction facing = state.getValue(ClayTableBlock.FACING);
            ClayInteraction.Pick pick = ClayInteraction.pick(table, pos, facing, player);
            if (pick == null || (pick.target() == null && pick.filled() == null)) {
                continue;
            }
            // Skip tables hidden behind the block the player is looking at
            if (hit instanceof BlockHitResult
                    && hit.getType() == HitResult.Type.BLOCK
                    && hit.getLocation().distanceTo(eye) < eye.distanceTo(pos.getCenter()) - 1.0) {
                continue;
            }
            // betweenClosed reuses one mutable position, so it is copied before it goes into the
            // payload.
            PacketDistributor.sendToServer(new ClayFigureClickPayload(pos.immutable()));
            event.setCanceled(true);
            event.setSwingHand(true);
            // Only the first qualifying table in the scan order gets the click.
            return;
        }
    }
}
