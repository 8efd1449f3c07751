/*
 * Turns a sneaking player's main-hand right-click with a hammer-tagged item on a forging anvil
 * into a strike on its block entity, and cancels the normal interaction. The client only reports
 * success. The server checks the selected recipe and the input, then calls hitWithHammer in normal
 * mode or hardStrike in hard mode. Each accepted strike gets a 10-tick cooldown, hammer wear,
 * sound, particles and action-bar feedback. In hard mode a ForgingSessions entry keyed by the
 * player's UUID is started or refreshed while a sequence runs, and ended when it finishes.
 */
package com.zenderia.craftbound.blocks;

import com.zenderia.craftbound.forge.ForgingMinigame;
import com.zenderia.craftbound.forge.ForgingSessions;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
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
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Lets a sneaking player strike the Forging Anvil with a held hammer through a
 * bare right-click on the block.
 */
@EventBusSubscriber(modid = "craftbound")
public class ForgingAnvilEvents {
    /**
     * Which items count as hammers is set by this item tag's data, not in code.
     */
    private static final TagKey<Item> HAMMERS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("craftbound", "hammers"));

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Every check before setCanceled returns without touching the event, so ordinary clicks
        // keep their usual handling.
        if (!event.getEntity().isShiftKeyDown()) {
            return;
        }

        // Restricting to the main hand keeps one strike per click and matches the later
        // setItemInHand(MAIN_HAND) when a hammer breaks.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        BlockState state = event.getLevel().getBlockState(event.getPos());
        if (!(state.getBlock() instanceof ForgingAnvilBlock)) {
            return;
        }

        if (!event.getItemStack().is(HAMMERS)) {
            return;
        }

        // Consume the click so it is not handled as a normal block/item use.
        event.setCanceled(true);

        // The click is already cancelled, so while the hammer cools down it is swallowed with
        // CONSUME and neither strikes nor falls through to normal use.
        if (event.getEntity().getCooldowns().isOnCooldown(event.getItemStack().getItem())) {
            event.setCancellationResult(InteractionResult.CONSUME);
            return;
        }

        // Both sides cancel the same way, but only the server goes on to change anvil state.
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof ForgingAnvilBlockEntity anvil)) {
            return;
        }

        ResourceLocation selectedId = anvil.getSelectedRecipe();
        if (selectedId == null) {
            // A low bass note at pitch 0.7 plus the red action-bar text is the shared refusal
            // feedback; it costs no cooldown or wear.
            event.getLevel().playSound(null, event.getPos(), SoundEvents.NOTE_BLOCK_BASS.value(),
                    SoundSource.BLOCKS, 1.0f, 0.7f);
            event.getEntity().displayClientMessage(
                    Component.literal("Choose a recipe first.").withStyle(ChatFormatting.RED), true);
            return;
        }

        Optional<RecipeHolder<ForgingRecipe>> recipeHolder =
                ForgingRecipes.get(event.getLevel(), selectedId);
        // An id that no longer resolves to a forging recipe ends the click silently, still
        // consumed.
        if (recipeHolder.isEmpty()) {
            return;
        }

        // Read before hitWithHammer runs, because a finishing hit resets hits to 0. For example,
        // with requiredHits 5 and 4 hits so far, this is true.
        boolean finalHit = anvil.getHits() + 1 >= recipeHolder.get().value().requiredHits();
        if (anvil.getInputItem().isEmpty()
                || !recipeHolder.get().value().matches(
                    new SingleRecipeInput(anvil.getInputItem()), event.getLevel())) {
            event.getLevel().playSound(null, event.getPos(), SoundEvents.NOTE_BLOCK_BASS.value(),
                    SoundSource.BLOCKS, 1.0f, 0.7f);
            event.getEntity().displayClientMessage(
                    Component.literal("No ingredient present.").withStyle(ChatFormatting.RED), true);
            return;
        }

        // Hard mode leaves before the normal hit path, because it uses the fixed minigame strike
        // count and its own result statuses.
        if (anvil.isHardMode()) {
            handleHardStrike(event, anvil);
            return;
        }

        // A refused hit (e.g. a final result that would not fit the output
        // slot) costs neither the hit nor the hammer's durability.
        if (!anvil.hitWithHammer()) {
            return;
        }

        // 10 ticks (half a second) between strikes, set before the wear empties a breaking hammer.
        event.getEntity().getCooldowns().addCooldown(event.getItemStack().getItem(), 10);
        // When ToolWear.damage returns true, the main hand is emptied.
        ItemStack hammer = event.getItemStack();
        if (ToolWear.damage(hammer, event.getLevel(), event.getPos())) {
            event.getEntity().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }

        // The finishing hit sounds like an anvil, and earlier hits use the iron-door strike sound.
        event.getLevel().playSound(null, event.getPos(),
                finalHit ? SoundEvents.ANVIL_USE : SoundEvents.ZOMBIE_ATTACK_IRON_DOOR,
                SoundSource.BLOCKS, 1.0f, 1.0f);
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // Four lava particles appear just above the block's centre, spread 0.2 horizontally
            // and 0.05 vertically.
            serverLevel.sendParticles(ParticleTypes.LAVA,
                    event.getPos().getX() + 0.5,
                    event.getPos().getY() + 0.85,
                    event.getPos().getZ() + 0.5,
                    4, 0.2, 0.05, 0.2, 0.0);
        }
    }

    /** Hard-mode strike from a bare right-click: start or advance the
     *  sliding-zone minigame and give feedback. */
    private static void handleHardStrike(PlayerInteractEvent.RightClickBlock event,
                                         ForgingAnvilBlockEntity anvil) {
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        Player player = event.getEntity();

        ForgingAnvilBlockEntity.HardStrike strike = anvil.hardStrike(player.getUUID());
        // A null result means client side, not hard mode, or no matching recipe. The click stays
        // consumed, with no cooldown or wear.
        if (strike == null) {
            return;
        }
        // BUSY and BLOCKED return before the cooldown and wear, so a refused strike costs the
        // player nothing.
        if (strike.status() == ForgingAnvilBlockEntity.HardStatus.BUSY) {
            player.displayClientMessage(Component.literal("Someone else is forging here.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (strike.status() == ForgingAnvilBlockEntity.HardStatus.BLOCKED) {
            player.displayClientMessage(Component.literal("No room in the output slot.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Keep the forging session while a sequence is live.
        if (strike.status() == ForgingAnvilBlockEntity.HardStatus.FINISHED) {
            // STARTED and HIT both call start with the anvil's dimension and position, so the
            // session stays pinned to this anvil until FINISHED ends it.
            ForgingSessions.end(player.getUUID());
        } else {
            ForgingSessions.start(player.getUUID(),
                    GlobalPos.of(level.dimension(), pos));
        }

        // The opening STARTED strike also gets the 10-tick cooldown, but it returns before wear,
        // so only scoring strikes damage the hammer.
        player.getCooldowns().addCooldown(event.getItemStack().getItem(), 10);
        if (strike.status() == ForgingAnvilBlockEntity.HardStatus.STARTED) {
            level.playSound(null, pos, SoundEvents.ANVIL_PLACE, SoundSource.BLOCKS, 0.5f, 1.6f);
            player.displayClientMessage(Component.literal("Strike when the marker is in the green zone!")
                    .withStyle(ChatFormatting.GOLD), true);
            return;
        }

        ItemStack hammer = event.getItemStack();
        if (ToolWear.damage(hammer, level, pos)) {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }

        // The zone is null only for STARTED, BUSY and BLOCKED results with no zone, all handled
        // above, so it is set for HIT and FINISHED here.
        var zone = strike.zone();
        boolean finishedHit = strike.status() == ForgingAnvilBlockEntity.HardStatus.FINISHED;
        // A green or finishing strike plays the anvil sound; other strikes play the iron-door
        // sound, dropped to pitch 0.6 for red.
        level.playSound(null, pos, zone == ForgingMinigame.Zone.GREEN
                || finishedHit ? SoundEvents.ANVIL_USE : SoundEvents.ZOMBIE_ATTACK_IRON_DOOR,
                SoundSource.BLOCKS, 1.0f,
                zone == ForgingMinigame.Zone.RED ? 0.6f : 1.0f);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.LAVA,
                    pos.getX() + 0.5, pos.getY() + 0.85, pos.getZ() + 0.5,
                    4, 0.2, 0.05, 0.2, 0.0);
            // Green strikes add six crit particles on top of the lava burst.
            if (zone == ForgingMinigame.Zone.GREEN) {
                serverLevel.sendParticles(ParticleTypes.CRIT,
                        pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5,
                        6, 0.25, 0.05, 0.25, 0.1);
            }
        }

        // A normal hit shows the zone's label, its percent and its colour.
        var text = zone.label() + " "
                + ForgingMinigame.percentText(zone.percent());
        var color = zone.format();
        if (finishedHit) {
            int total = strike.quality();
            text = "Forged! Quality: "
                    + ForgingMinigame.percentText(total);
            // The finished total is the sum of zone percents: positive shows green, negative red,
            // and exactly 0 yellow.
            color = total > 0 ? ChatFormatting.GREEN : total < 0 ? ChatFormatting.RED : ChatFormatting.YELLOW;
        }
        player.displayClientMessage(Component.literal(text).withStyle(color), true);
    }
}
