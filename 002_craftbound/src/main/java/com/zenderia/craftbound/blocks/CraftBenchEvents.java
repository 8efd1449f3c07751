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

/**
 * Right-click interactions for the craft bench:
 *
 * <ul>
 *   <li>Hammer the assembly recipe to make progress
 *       (see {@link #handleHammerHit}).</li>
 *   <li>Take assembly items or the finished assembly result.</li>
 *   <li>Open the bench GUI on plain right-click when no assembly recipe is active.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "craftbound")
public class CraftBenchEvents {

    private static final TagKey<Item> HAMMERS = TagKey.create(
            Registries.ITEM, ResourceLocation.fromNamespaceAndPath("craftbound", "hammers"));

    /** Tool cooldown (ticks) between hammer strikes. */
    private static final int HIT_COOLDOWN_TICKS = 10;

    private static boolean isHammer(ItemStack stack) {
        // Our own hammer items count even when they are not in the hammers tag.
        return stack.is(HAMMERS)
                || stack.is(CraftBoundItems.STONE_HAMMER.get())
                || stack.is(CraftBoundItems.IRON_HAMMER.get());
    }

    /**
     * Sneak-right-click with a hammer (tag {@code #craftbound:hammers} or our hammer items)
     * on a block of this bench to hit the assembly recipe.
     */
    private static void handleHammerHit(PlayerInteractEvent.RightClickBlock event, BlockPos ownerPos, BlockState state) {
        Level level = event.getLevel();
        Player player = event.getEntity();
        ItemStack hammer = event.getItemStack();
        // Cancel before the cooldown check so a hammer strike never falls through to the menu or
        // the default block use, even while it is cooling down.
        event.setCanceled(true);

        // Both sides check the cooldown, so a hammer on cooldown gives CONSUME with no swing and
        // no server work.
        if (player.getCooldowns().isOnCooldown(hammer.getItem())) {
            event.setCancellationResult(InteractionResult.CONSUME);
            return;
        }
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide()));
        // The client stops here after reporting success, which lets the hand swing; only the
        // server changes the bench.
        if (level.isClientSide()) return;

        if (!(level.getBlockEntity(ownerPos) instanceof CraftBenchBlockEntity bench)) return;
        CraftBenchBlockEntity.HammerResult result = bench.hitWithHammer();

        if (result == CraftBenchBlockEntity.HammerResult.NO_RECIPE
                || result == CraftBenchBlockEntity.HammerResult.MISMATCH) {
            // Tell the player what is wrong and don't wear the hammer out in the process.
            level.playSound(null, ownerPos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 1.0F, 0.7F);
            // The true flag shows the message above the hotbar instead of in chat.
            player.displayClientMessage(Component.literal(result == CraftBenchBlockEntity.HammerResult.NO_RECIPE
                    ? "Pick a recipe first." : "The ingredients don't match the recipe.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // Read before hammer wear so the finishing strike still gets the anvil sound and extra
        // sparks even if the hammer breaks.
        boolean crafted = result == CraftBenchBlockEntity.HammerResult.FINISHED;

        // The cooldown starts only after a strike that counted, so NO_RECIPE and MISMATCH hits can
        // be retried at once. It goes on before the wear, which empties a hammer that breaks.
        player.getCooldowns().addCooldown(hammer.getItem(), HIT_COOLDOWN_TICKS);
        // Hammer wear: consumed hammers leave the hand.
        if (ToolWear.damage(hammer, level, ownerPos)) {
            // Main hand is correct here because onRightClickBlock only goes on for the main hand.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }

        // Feedback: thump + sparks, anvil clank + more sparks on the finishing strike, at the
        // assembly center.
        Vec3 assemblyCenter = CraftBenchBlock2.getAssemblyCenter(ownerPos, state.getValue(CraftBenchBlock2.FACING));
        level.playSound(null, assemblyCenter.x, assemblyCenter.y, assemblyCenter.z,
                crafted ? SoundEvents.ANVIL_USE : SoundEvents.ZOMBIE_ATTACK_IRON_DOOR,
                SoundSource.BLOCKS, 1.0F, 1.0F);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.CRIT,
                    assemblyCenter.x, assemblyCenter.y, assemblyCenter.z,
                    crafted ? 16 : 6, 0.25, 0.05, 0.25, 0.15);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The event fires once per hand; handling only the main hand keeps one click from acting
        // twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Level level = event.getLevel();
        BlockPos clickedPos = event.getPos();
        BlockState state = level.getBlockState(clickedPos);
        if (!(state.getBlock() instanceof CraftBenchBlock2)) return;

        // Sneaking + hammer = deliberate hammering of the assembly recipe.
        if (event.getEntity().isShiftKeyDown() && isHammer(event.getItemStack())) {
            // With no assembly owner, a sneaking hammer click falls through to taking items back
            // and then to the menu.
            BlockPos ownerPos = CraftBenchBlock2.findAssemblyOwner(level, clickedPos, state);
            if (ownerPos != null) {
                handleHammerHit(event, ownerPos, state);
                return;
            }
        }

        // Sneaking: try to take an item back from the assembly.
        if (event.getEntity().isShiftKeyDown()
                && CraftBenchBlock2.tryTakeAssemblyItem(level, clickedPos, state, event.getEntity(), event.getHitVec())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide()));
            return;
        }

        // Right-click: pull the finished result out of the assembly.
        BlockPos ownerForResult = CraftBenchBlock2.findAssemblyOwner(level, clickedPos, state);
        // Taking a ready result comes before opening the menu, but only without sneaking, since
        // sneak clicks belong to hammering and taking items back.
        if (!event.getEntity().isShiftKeyDown() && ownerForResult != null
                && level.getBlockEntity(ownerForResult) instanceof CraftBenchBlockEntity resultBench
                && resultBench.isAssemblyResultReady()) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide()));
            if (!level.isClientSide() && resultBench.takeAssemblyResult(event.getEntity())) {
                level.playSound(null, clickedPos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6F, 1.2F);
            }
            return;
        }

        // Returning without canceling leaves the event to its normal handling.
        if (!event.getItemStack().isEmpty() && ownerForResult != null
                && level.getBlockEntity(ownerForResult) instanceof CraftBenchBlockEntity selectedBench
                && selectedBench.getSelectedAssemblyRecipeId() != null) {
            // Holding an item while an assembly recipe is selected: don't open the menu,
            // leave the interaction to the default handling.
            return;
        }

        // Cancel on both sides before the client returns, so the client doesn't run its own
        // default use of the block.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide()));
        if (level.isClientSide()) return;

        // An unconnected bench has no menu.
        if (!state.getValue(CraftBenchBlock2.CONNECTED)) {
            level.playSound(null, clickedPos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 1.0F, 0.7F);
            event.getEntity().displayClientMessage(
                    Component.literal("Digger make me bigger.").withStyle(ChatFormatting.RED), true);
            return;
        }

        // A non-giant bench opens the menu of a connected giant bench directly to its left or
        // right that faces the same way, if there is one.
        BlockPos menuPos = clickedPos;
        if (!state.getValue(CraftBenchBlock2.GIANT)) {
            Direction facing = state.getValue(CraftBenchBlock2.FACING);
            Direction right = facing.getClockWise();
            // Only the left and right neighbours can match. If both match, the first one in
            // HORIZONTAL order wins.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos neighborPos = clickedPos.relative(d);
                BlockState neighbor = level.getBlockState(neighborPos);
                if (neighbor.getBlock() instanceof CraftBenchBlock2
                        && neighbor.getValue(CraftBenchBlock2.CONNECTED)
                        && neighbor.getValue(CraftBenchBlock2.GIANT)
                        && neighbor.getValue(CraftBenchBlock2.FACING) == facing
                        && (d == right || d == right.getOpposite())) {
                    menuPos = neighborPos;
                    break;
                }
            }
        }

        if (level.getBlockEntity(menuPos) instanceof CraftBenchBlockEntity blockEntity) {
            if (event.getEntity() instanceof ServerPlayer player) {
                // An effectively final copy is needed because the buffer lambda captures it.
                BlockPos finalMenuPos = menuPos;
                // The client is sent menuPos, which is the same position whose block entity backs
                // the server menu.
                player.openMenu(
                        new SimpleMenuProvider(
                                (containerId, inventory, p) -> new CraftBenchMenu(containerId, inventory, blockEntity),
                                Component.literal("Crafting")),
                        buffer -> buffer.writeBlockPos(finalMenuPos)
                );
            }
        } else {
            // Reached when neither the clicked bench nor the chosen giant neighbour has a
            // CraftBenchBlockEntity.
            event.getEntity().displayClientMessage(Component.literal("Craft bench storage not found."), true);
        }
    }
}
