package com.zenderia.craftbound.blocks;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Hard-disables the vanilla crafting table: its result slot is kept empty and
 *  the player is pointed at the craft bench. */
@EventBusSubscriber(modid = "craftbound")
public class VanillaCraftingDisabler {

    public static final boolean ENABLED = true;

    /** Each player's tickCount at their last reminder. */
    private static final Map<ServerPlayer, Integer> LAST_REMINDER = new WeakHashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs only for server players, so the emptied slot is what the server holds.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.containerMenu instanceof CraftingMenu menu)) return;
        // slot 0 = the 3x3 grid's output; the actual inputs are slots 1-9
        if (menu.getSlot(0).hasItem()) {
            // Cleared on every tick, because the result slot is filled again whenever the grid
            // changes.
            menu.getSlot(0).set(ItemStack.EMPTY);
            // At most every 40 ticks (2 seconds at 20 ticks per second), shown on the action bar so
            // chat isn't flooded.
            if (player.tickCount - LAST_REMINDER.getOrDefault(player, -40) >= 40) {
                LAST_REMINDER.put(player, player.tickCount);
                player.displayClientMessage(Component.literal(
                        "The crafting table is useless now. Use a Craft bench.")
                        .withStyle(ChatFormatting.RED), true);
            }
        }
    }
}
