/*
 * Handles sneaking main-hand right clicks on a forging anvil with an item in the
 * craftbound:hammers tag, cancelling normal block use on both sides. On the server it resolves the
 * anvil's selected recipe. When the input matches, it delegates the strike to hitWithHammer and
 * then applies a cooldown, hammer wear, a sound and particles. Otherwise it plays a low note and
 * shows an action-bar message.
 */
package com.zenderia.craftbound.blocks;

import java.util.Optional;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "craftbound")
public class ForgingAnvilEvents {
    private static final TagKey<Item> HAMMERS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("craftbound", "hammers"));

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only sneaking main-hand clicks are handled; any other click reaches the block's usual
        // handling.
        if (!event.getEntity().isShiftKeyDown()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        BlockState state = event.getLevel().getBlockState(event.getPos());

        if (!(state.getBlock() instanceof ForgingAnvilBlock)) return;
        if (!event.getItemStack().is(HAMMERS)) return;

        // Canceling before the remaining checks keeps the block's own use action from running for
        // hammer clicks, even when no strike happens.
        event.setCanceled(true);

        // The cooldown is keyed on the item type; CONSUME swallows the click without striking.
        if (event.getEntity().getCooldowns().isOnCooldown(event.getItemStack().getItem())) {
            event.setCancellationResult(InteractionResult.CONSUME);
            return;
        }

        // sidedSuccess gives SUCCESS on the client, so the arm swings, and CONSUME on the server.
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));

        // The client stops here; the anvil's state changes only on the server and reaches clients
        // through block updates.
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (event.getLevel().getBlockEntity(event.getPos()) instanceof ForgingAnvilBlockEntity anvil) {
            ResourceLocation selected_id = anvil.getSelectedRecipe();

            if (selected_id == null) {
                event.getLevel().playSound(null, event.getPos(), SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 1f, 0.7f);
                event.getEntity().displayClientMessage(Component.literal("Choose a recipe first.").withStyle(ChatFormatting.RED), true);
                return;
            }

            Optional<RecipeHolder<ForgingRecipe>> recipeHolder_opt = ForgingRecipes.get(event.getLevel(), selected_id);

            // An id with no loaded recipe ends the click silently.
            if (recipeHolder_opt.isEmpty()) {
                return;
            }

            int required_hits = recipeHolder_opt.get().value().requiredHits();

            // This is computed before the strike because a completing strike resets hits to 0.
            // With 5 required and 4 hits it is true, so the anvil sound plays.
            boolean final_hit = anvil.getHits() + 1 >= required_hits;

            // This mirrors hitWithHammer's match check so empty or wrong input gets feedback. A
            // strike can still fail, for example with a full output, and then no cooldown, wear or
            // sound follows.
            if (!anvil.getInputItem().isEmpty() && recipeHolder_opt.get().value().matches(new SingleRecipeInput(anvil.getInputItem()), event.getLevel())) {
                if (!anvil.hitWithHammer()) {
                    return;
                }

                // Cooldown is 15 ticks on the item type, which blocks the next strike briefly. It
                // goes on before the wear, since a hammer that breaks leaves an empty stack.
                event.getEntity().getCooldowns().addCooldown(event.getItemStack().getItem(), 15);

                ItemStack hammer = event.getItemStack();
                // When damage returns true, the main hand is cleared.
                if (ToolWear.damage(hammer, event.getLevel(), event.getPos())) {
                    event.getEntity().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                }

                event.getLevel().playSound(null, event.getPos(), final_hit ? SoundEvents.ANVIL_USE : SoundEvents.ZOMBIE_ATTACK_IRON_DOOR,
                        SoundSource.BLOCKS, 1f, 1f);

                if (event.getLevel() instanceof ServerLevel server_level) {
                    // Four lava particles are spawned just above the block's center, spread 0.2,
                    // 0.05, 0.2 with zero speed.
                    server_level.sendParticles(ParticleTypes.LAVA, event.getPos().getX() + 0.5, event.getPos().getY() + 0.85,
                            event.getPos().getZ() + 0.5, 4, 0.2, 0.05, 0.2, 0.0);
                }
            } else {
                event.getLevel().playSound(null, event.getPos(), SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 1f, 0.7f);
                event.getEntity().displayClientMessage(Component.literal("No ingredient present.").withStyle(ChatFormatting.RED), true);
            }
        }
    }
}
