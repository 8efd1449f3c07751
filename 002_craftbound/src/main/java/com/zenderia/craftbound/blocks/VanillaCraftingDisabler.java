package com.zenderia.craftbound.blocks;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Disables the vanilla crafting path in favour of the Craft bench.
 *
 * Two surfaces:
 *  - inventory 2x2 crafting grid: the output is cleared unless it matches a recipe from OUR namespace.
 *  - crafting table: its result slot is cleared every tick.
 */
@EventBusSubscriber(modid = "craftbound")
public class VanillaCraftingDisabler {

    public static final boolean ENABLED = true;

    /** Each player's tickCount at their last reminder. */
    private static final Map<ServerPlayer, Integer> LAST_REMINDER = new WeakHashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are handled; the server's cleared slot is what the client ends up
        // seeing.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        filterInventoryCrafting(player);
        if (player.containerMenu instanceof CraftingMenu menu) {
            // Clear the crafting table's result.
            if (menu.getSlot(0).hasItem()) {
                menu.getSlot(0).set(ItemStack.EMPTY);
                // Remind the player at most every 40 ticks.
                if (player.tickCount - LAST_REMINDER.getOrDefault(player, -40) >= 40) {
                    LAST_REMINDER.put(player, player.tickCount);
                    player.displayClientMessage(Component.literal("The crafting table is useless now. Use a Craft bench.").withStyle(ChatFormatting.RED), true);
                }
            }
        }
    }

    private static void filterInventoryCrafting(ServerPlayer player) {
        InventoryMenu menu = player.inventoryMenu;
        // Returning early when there is no result avoids a recipe lookup every tick.
        if (!menu.getSlot(0).hasItem()) {
            return;
        }
        boolean allowed = false;
        try {
            ServerLevel level = player.serverLevel();
            CraftingInput input = menu.getCraftSlots().asCraftInput();
            // The grid is checked again; the result is kept only if the first matching recipe's id
            // is in the craftbound namespace.
            Optional<RecipeHolder<CraftingRecipe>> recipe = level.getRecipeManager()
                    .getRecipeFor(RecipeType.CRAFTING, input, level);
            allowed = recipe.isPresent() && "craftbound".equals(recipe.get().id().getNamespace());
        } catch (RuntimeException ignored) {
            // Recipe lookup failing must not destabilize crafting - treat as not allowed.
            allowed = false;
        }
        if (!allowed) {
            menu.getSlot(0).set(ItemStack.EMPTY);
        }
    }
}
