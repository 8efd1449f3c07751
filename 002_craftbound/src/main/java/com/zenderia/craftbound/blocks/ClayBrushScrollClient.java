/*
 * While the R key is held with no screen open, scrolling over a clay table steps the table's brush
 * axis through three values. The new axis is set locally and sent to the server as an "!axis:"
 * message in a ClayTablePayload. The player sees the plane name on the action bar, and the scroll
 * event is cancelled.
 */
package com.zenderia.craftbound.blocks;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "craftbound", value = Dist.CLIENT)
public final class ClayBrushScrollClient {

    /**
     * Indexed by the axis value 0 to 2 that floorMod produces.
     */
    private static final String[] NAMES = {"side (left-right)", "floor (horizontal)", "front (vertical)"};

    private ClayBrushScrollClient() {}

    @SubscribeEvent
    public static void onScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.screen != null) {
            return;
        }
        if (!InputConstants.isKeyDown(mc.getWindow().getWindow(), InputConstants.KEY_R)) {
            return;
        }
        if (!(mc.hitResult instanceof BlockHitResult hit)) {
            return;
        }
        if (!(mc.level.getBlockEntity(hit.getBlockPos()) instanceof ClayTableBlockEntity table)) {
            return;
        }
        // Any positive delta steps forward; zero or negative steps back.
        int step = event.getScrollDeltaY() > 0 ? 1 : -1;
        // floorMod wraps in both directions: axis 0 stepping -1 gives 2, and axis 2 stepping +1
        // gives 0.
        int axis = Math.floorMod(table.getBrushAxis() + step, 3);
        table.setBrushAxis(axis);
        PacketDistributor.sendToServer(new ClayTablePayload(hit.getBlockPos(), "!axis:" + axis));
        mc.player.displayClientMessage(Component.literal("Brush plane: " + NAMES[axis])
                .withStyle(ChatFormatting.GREEN), true);
        // Cancelling keeps this scroll from reaching the normal scroll handling.
        event.setCanceled(true);
    }
}
