/*
 * Client-side listener that adds a colored "Forge quality" line to item tooltips, using
 * ForgeQuality.get for the value and ForgingMinigame.percentText for the text.
 */
package com.zenderia.craftbound.forge;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "craftbound", value = Dist.CLIENT)
public final class ForgeQualityTooltip {

    private ForgeQualityTooltip() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        int quality = ForgeQuality.get(event.getItemStack());
        // Stacks without the component read as 0, so unforged items get no extra line.
        if (quality == 0) {
            return;
        }

        // Right under the item's name line, so it's the first thing visible.
        List<Component> lines = event.getToolTip();
        // Math.min(1, size) puts the line just below the name, or at index 0 if the list is empty.
        // For example, 20 shows "+20%" in green and -10 shows "-10%" in red.
        lines.add(Math.min(1, lines.size()), Component.literal("Forge quality: " + ForgingMinigame.percentText(quality))
                .withStyle(quality > 0 ? ChatFormatting.GREEN : ChatFormatting.RED));
    }
}
