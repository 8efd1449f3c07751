/*
 * Carries either a wood-minigame recipe id or a control string starting with "!" for the craft
 * bench at a block position. After the same loaded, block-entity and stillValid checks on the main
 * thread, the handler splits on the leading "!". Controls reset the grid, close the HUD, or switch
 * the sender's open CraftBenchMenu between wood, stone, leather and no mode. Anything else is
 * treated as a recipe id and goes to selectWoodRecipe, with a bass note when it is refused.
 */
package com.zenderia.craftbound.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client picked a recipe in the wood minigame, or sent one of the
 * "!reset"/"!grid"/"!mode:..." controls.
 */
public record SelectWoodRecipePayload(BlockPos pos, String recipeId)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SelectWoodRecipePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftbound", "select_wood_recipe"));

    /**
     * The wire order is position, then string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectWoodRecipePayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, SelectWoodRecipePayload::pos,
                    ByteBufCodecs.STRING_UTF8, SelectWoodRecipePayload::recipeId,
                    SelectWoodRecipePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SelectWoodRecipePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            Level level = player.level();
            if (!level.isLoaded(payload.pos())) return;
            BlockEntity be = level.getBlockEntity(payload.pos());
            if (!(be instanceof CraftBenchBlockEntity bench) || !bench.stillValid(player)) return;
            // Ids starting with "!" are control commands, not recipes.
            String control = payload.recipeId();
            if (control.startsWith("!")) {
                // The whole string must match exactly, so a variant such as "!grid " with a
                // trailing space falls through to default.
                switch (control) {
                    case "!grid" -> bench.resetWoodGrid();
                    case "!reset" -> bench.closeWoodHud(player);
                    case "!mode:wood", "!mode:stone", "!mode:leather", "!mode:none" -> {
                        // The mode is set on the player's currently open menu, not looked up from
                        // the position.
                        if (player.containerMenu instanceof CraftBenchMenu m) {
                            // "!mode:none" switches mode off without changing the kind. The other
                            // three switch it on and set the kind to the text after the
                            // 6-character "!mode:" prefix, for example "!mode:stone" gives
                            // "stone".
                            m.setWoodMode(!control.equals("!mode:none"));
                            if (!control.equals("!mode:none")) {
                                m.setWoodKind(control.substring("!mode:".length()));
                            }
                        }
                    }
                    // Unknown controls do nothing, and the return below stops them from being
                    // parsed as recipe ids.
                    default -> {}
                }
                return;
            }
            // A malformed non-empty id also becomes null through tryParse, so selectWoodRecipe
            // cannot tell it apart from an empty one.
            ResourceLocation id = payload.recipeId().isEmpty()
                    ? null : ResourceLocation.tryParse(payload.recipeId());
            // An empty id is passed as null; a rejected selection plays a bass note.
            if (!bench.selectWoodRecipe(id)) {
                // With a null player argument the sound goes to everyone nearby, including the
                // sender.
                level.playSound(null, payload.pos(),
                        SoundEvents.NOTE_BLOCK_BASS.value(),
                        SoundSource.BLOCKS, 1.0f, 0.7f);
            }
        });
    }
}
