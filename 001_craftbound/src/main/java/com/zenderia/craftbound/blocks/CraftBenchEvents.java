/*
 * Turns right-clicks on bench blocks into one of three actions: a sneaking hammer strike on an
 * assembly, a sneaking take-back of an assembly item, or an empty-handed opening of the bench
 * storage menu. onRightClickBlock filters the click and chooses the action, and handleHammerHit
 * resolves a strike against the owning block entity. Every handled click cancels the event and
 * sets a sided result. Strike effects and the menu are produced only on the server side.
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "craftbound")
public class CraftBenchEvents {

    // Items that count as a hammer for finishing assemblies. Add other hammer tools to this tag.
    private static final TagKey<Item> HAMMERS =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("craftbound", "hammers"));

    // Game ticks before the same hammer can strike again.
    private static final int HIT_COOLDOWN_TICKS = 15;

    /**
     * True for anything in the hammers tag, and also for the stone and iron hammer items even if
     * the tag does not list them.
     */
    private static boolean isHammer(ItemStack stack) {
        return stack.is(HAMMERS) || stack.is(CraftBoundItems.STONE_HAMMER.get()) || stack.is(CraftBoundItems.IRON_HAMMER.get());
    }

    /**
     * Called only for a sneaking hammer click on an assembly that has an owner. ownerPos holds the
     * bench block entity, while state belongs to the clicked block and supplies the facing that
     * places the effects.
     */
    private static void handleHammerHit(PlayerInteractEvent.RightClickBlock event, BlockPos ownerPos, BlockState state) {
        Level level = event.getLevel();
        Player player = event.getEntity();
        ItemStack hammer = event.getItemStack();
        // Canceling first stops both the block's own use and the hammer's item use, even when the
        // strike is refused below.
        event.setCanceled(true);

        // The cooldown is keyed by item, so every stack of the same hammer item shares it. A click
        // during the cooldown is swallowed with CONSUME and changes nothing.
        if (player.getCooldowns().isOnCooldown(hammer.getItem())) {
            event.setCancellationResult(InteractionResult.CONSUME);
            return;
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server; only the server resolves the strike.
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide()));
        if (level.isClientSide()) return;

        if (level.getBlockEntity(ownerPos) instanceof CraftBenchBlockEntity be) {
            CraftBenchBlockEntity.HammerResult result = be.hitWithHammer();
            // A refused strike plays a low note, shows a red action-bar message and returns before
            // the cooldown starts, so the player can retry at once.
            if (result == CraftBenchBlockEntity.HammerResult.NO_RECIPE
                    || result == CraftBenchBlockEntity.HammerResult.MISMATCH) {
                level.playSound(null, ownerPos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 1.0F, 0.7F);
                player.displayClientMessage(Component.literal(
                        result == CraftBenchBlockEntity.HammerResult.NO_RECIPE
                                ? "Pick a recipe first." : "The ingredients don't match the recipe.")
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
            boolean finished = result == CraftBenchBlockEntity.HammerResult.FINISHED;
            // Only a counted strike starts the cooldown. At 20 ticks per second, 15 ticks allows
            // about one strike every 0.75 seconds.
            player.getCooldowns().addCooldown(hammer.getItem(), HIT_COOLDOWN_TICKS);

            Vec3 center = CraftBenchBlock2.getAssemblyCenter(ownerPos, state.getValue(CraftBenchBlock2.FACING));
            // A finishing strike plays the anvil sound with 16 crit particles, and any other
            // counted strike plays the iron-door bang with 6, all centered on the assembly rather
            // than the clicked block.
            level.playSound(null, center.x, center.y, center.z,
                    finished ? SoundEvents.ANVIL_USE : SoundEvents.ZOMBIE_ATTACK_IRON_DOOR,
                    SoundSource.BLOCKS, 1.0F, 1.0F);
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.CRIT, center.x, center.y, center.z,
                        finished ? 16 : 6, 0.25, 0.05, 0.25, 0.15);
            }
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Off-hand passes fall through untouched, so only the main-hand pass of a click is handled
        // here.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getLevel().getBlockState(event.getPos()).getBlock() instanceof CraftBenchBlock2)) return;

        Level level = event.getLevel();
        BlockState state = level.getBlockState(event.getPos());

        // Sneak-right-click a block around the assembly: a hammer swing, or an item jump back into the inventory.
        if (event.getEntity().isShiftKeyDown() && isHammer(event.getItemStack())) {
            // A null owner means no assembly owner was found, so the click falls through to the
            // take-item check with the hammer still in hand.
            BlockPos ownerPos = CraftBenchBlock2.findAssemblyOwner(level, event.getPos(), state);
            if (ownerPos != null) {
                handleHammerHit(event, ownerPos, state);
                return;
            }
        }
        // Tried for any sneaking click, hammer or not. Only a true return consumes the click.
        if (event.getEntity().isShiftKeyDown()
                && CraftBenchBlock2.tryTakeAssemblyItem(level, event.getPos(), state, event.getEntity(), event.getHitVec())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide()));
            return;
        }

        if (!event.getItemStack().isEmpty()) return; // with an item in hand, let the block use it
        // From here the hand is empty: the click is always consumed, and the steps below run only
        // on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide()));
        if (level.isClientSide()) return;

        // Open the bench storage. A connected non-giant bench with a connected giant bench of the same facing
        // directly to its left or right opens the giant bench's storage instead.
        if (!state.getValue(CraftBenchBlock2.CONNECTED)) {
            // An unconnected bench opens nothing and only gives the player a low note and a red
            // message.
            level.playSound(null, event.getPos(), SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 1.0F, 0.7F);
            event.getEntity().displayClientMessage(
                    Component.literal("Digger make me bigger.").withStyle(ChatFormatting.RED), true);
            return;
        }
        BlockPos possibleMenuPos = event.getPos();
        if (!state.getValue(CraftBenchBlock2.GIANT)) {
            Direction facing = state.getValue(CraftBenchBlock2.FACING);
            // Example: a bench facing north has east as its right, so only its east and west
            // neighbors can redirect the menu.
            Direction right = facing.getClockWise();
            find: for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos neighbor = event.getPos().relative(dir);
                BlockState neighborState = level.getBlockState(neighbor);
                if (neighborState.getBlock() instanceof CraftBenchBlock2
                        && neighborState.getValue(CraftBenchBlock2.CONNECTED)
                        && neighborState.getValue(CraftBenchBlock2.GIANT)
                        && neighborState.getValue(CraftBenchBlock2.FACING) == facing
                        && (dir == right || dir == right.getOpposite())) {
                    possibleMenuPos = neighbor;
                    break find;
                }
            }
        }
        if (level.getBlockEntity(possibleMenuPos) instanceof CraftBenchBlockEntity be) {
            if (event.getEntity() instanceof ServerPlayer serverPlayer) {
                // The lambda needs an effectively final copy because the loop may reassign
                // possibleMenuPos.
                BlockPos menuPos = possibleMenuPos;
                // The opening data carries the position of the bench whose storage opens, which
                // may be the giant neighbor instead of the clicked block.
                serverPlayer.openMenu(
                        new SimpleMenuProvider(
                                (containerId, playerInventory, player) -> new CraftBenchMenu(containerId, playerInventory, be),
                                Component.literal("Crafting")
                        ),
                        buf -> buf.writeBlockPos(menuPos)
                );
            }
        } else {
            event.getEntity().displayClientMessage(Component.literal("Craft bench storage not found."), true);
        }
    }
}
