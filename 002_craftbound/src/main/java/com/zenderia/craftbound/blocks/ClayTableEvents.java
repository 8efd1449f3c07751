/*
 * Routes main-hand right-clicks on a Clay Table to one outcome, checked in this order: a rotate
 * button, figure handling (take the finished result, hammer, remove clay, place clay), or opening
 * the recipe picker on the client. Every click that reaches the table is cancelled with a sided
 * success, so default block and item use don't run for it. Cancellation happens on both sides, but
 * state changes (rotation, taking results, strikes) run only on the server. Hammer strikes are
 * throttled through the player's per-item cooldown tracker.
 */
package com.zenderia.craftbound.blocks;

import com.zenderia.craftbound.item.CraftBoundItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/// Game-bus hooks for the Clay Table: the rotate buttons, figure interaction,
/// hammering and the recipe picker.
@EventBusSubscriber(modid = "craftbound")
public class ClayTableEvents {

    /**
     * Items in the craftbound:hammers tag count as hammers, and isHammer also accepts the two
     * built-in hammer items directly, so they work even if the tag data leaves them out.
     */
    private static final TagKey<Item> HAMMERS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("craftbound", "hammers"));
    /**
     * Applied per hammer item after each accepted strike; rejected strikes don't start it.
     */
    private static final int HIT_COOLDOWN_TICKS = 10;

    private static boolean isHammer(ItemStack stack) {
        return stack.is(HAMMERS)
                || stack.is(CraftBoundItems.STONE_HAMMER.get())
                || stack.is(CraftBoundItems.IRON_HAMMER.get());
    }

    /**
     * sidedSuccess yields SUCCESS on the client and CONSUME on the server, so both sides report
     * the click as handled.
     */
    private static void consume(PlayerInteractEvent.RightClickBlock event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock fires once per hand, so ignoring the off hand keeps one click from being
        // handled twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        var level = event.getLevel();
        var pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        // Both the block and its block entity must match; otherwise the event is left untouched
        // for other handlers.
        if (!(state.getBlock() instanceof ClayTableBlock)
                || !(level.getBlockEntity(pos) instanceof ClayTableBlockEntity table)) {
            return;
        }
        var player = event.getEntity();
        ItemStack held = event.getItemStack();
        Direction facing = state.getValue(ClayTableBlock.FACING);

        // Buttons on the table rotate the figure; served even without a recipe.
        int button = ClayTableBlock.buttonAt(event.getHitVec().getLocation(), pos, facing);
        // A negative result means the hit point is on no button. Buttons win over figure handling
        // and the picker.
        if (button >= 0) {
            consume(event);
            if (!level.isClientSide()) {
                table.rotate(button);
                level.playSound(null, pos, SoundEvents.WOODEN_BUTTON_CLICK_ON, SoundSource.BLOCKS, 0.8f, 1f);
            }
            return;
        }

        // A false result falls through to the picker below.
        if (handleFigure(level, pos, facing, table, player, held)) {
            consume(event);
            return;
        }

        // Nothing else handled the click: open the recipe picker on the client.
        consume(event);
        // Any click not taken above is still consumed on both sides, even with an empty hand, but
        // the picker opens only on the client.
        if (level.isClientSide()) {
            ClayTableClient.open(pos);
        }
    }

    /// Figure interaction: pick up a completed result; while sneaking hammer the
    /// figure or remove clay; otherwise place clay pixels once a recipe is selected.
    /// Returns true if it consumed the interaction.
    public static boolean handleFigure(Level level, BlockPos pos, Direction facing,
                                       ClayTableBlockEntity table, Player player, ItemStack held) {
        // Pickup wins when not sneaking. It returns true even on the client or when takeResult
        // fails, so the click is consumed either way.
        if (!player.isShiftKeyDown() && table.isComplete()) {
            if (!level.isClientSide() && table.takeResult(player)) {
                level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6f,
                        1f + level.random.nextFloat() * 0.4f);
            }
            return true;
        }
        // Consumed even when hammer() returns early for the client side or an active cooldown.
        if (player.isShiftKeyDown() && isHammer(held)) {
            hammer(level, pos, table, player, held);
            return true;
        }
        // If nothing is removed, this falls through. The placing branch needs the player not to be
        // sneaking, so a sneaking click that removes nothing returns false and the picker opens.
        if (player.isShiftKeyDown() && ClayInteraction.remove(level, pos, facing, table, player)) {
            return true;
        }
        // Without a selected recipe, a held pixel item does nothing here and the click opens the
        // picker instead.
        if (!player.isShiftKeyDown() && ClayInteraction.isPixel(held) && table.getSelectedRecipe() != null) {
            ClayInteraction.place(level, pos, facing, table, player, held);
            return true;
        }
        return false;
    }

    /// Strike the figure with the hammer. A valid strike wears the hammer and starts
    /// a short cooldown; without a recipe or with a mismatching figure it only gives
    /// feedback.
    private static void hammer(Level level, BlockPos pos, ClayTableBlockEntity table, Player player, ItemStack stack) {
        // The cooldown is keyed by item type, so a different hammer item is not blocked by
        // another's cooldown.
        if (level.isClientSide() || player.getCooldowns().isOnCooldown(stack.getItem())) {
            return;
        }
        // NO_RECIPE and MISMATCH only give feedback: no cooldown and no wear.
        CraftBenchBlockEntity.HammerResult result = table.hit(player);
        if (result == CraftBenchBlockEntity.HammerResult.NO_RECIPE
                || result == CraftBenchBlockEntity.HammerResult.MISMATCH) {
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 1f, 0.7f);
            // Passing true shows the message on the action bar rather than in chat.
            player.displayClientMessage(Component.literal(
                    result == CraftBenchBlockEntity.HammerResult.NO_RECIPE
                            ? "Pick a recipe first."
                            : "The figure doesn't match the recipe yet.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Any result other than the two rejections counts as a landed strike. FINISHED only
        // changes the sound and particle count.
        boolean finished = result == CraftBenchBlockEntity.HammerResult.FINISHED;
        // 10 ticks is half a second at 20 ticks per second. Set before the wear, which empties a
        // hammer that breaks.
        player.getCooldowns().addCooldown(stack.getItem(), HIT_COOLDOWN_TICKS);
        // A true result clears the main hand. The stack is the main-hand item because off-hand
        // clicks were dropped earlier.
        if (ToolWear.damage(stack, level, pos)) {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }

        // Effects come from the block's horizontal centre, 0.4 above ClayInteraction.MIN_Y
        // measured from the block base.
        Vec3 strike = new Vec3(pos.getX() + 0.5, pos.getY() + ClayInteraction.MIN_Y + 0.4, pos.getZ() + 0.5);
        level.playSound(null, strike.x, strike.y, strike.z,
                finished ? SoundEvents.ANVIL_USE : SoundEvents.MUD_BREAK, SoundSource.BLOCKS, 1f,
                finished ? 1f : 0.8f);
        // sendParticles exists only on ServerLevel. The client already returned at the top, so
        // this runs on the server.
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CRIT, strike.x, strike.y, strike.z, finished ? 16 : 6,
                    0.25, 0.1, 0.25, 0.15);
        }
    }
}
