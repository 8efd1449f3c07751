/*
 * Carries a client's click on one grid cell of the wood minigame, sent as a position and a VarInt
 * cell index. handle runs on the main thread. It checks that the chunk is loaded, that a
 * CraftBenchBlockEntity is there, and that stillValid passes. It then hands the index to
 * cutWoodCell and turns the returned result into sound feedback at the bench.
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

/** Client's click on a 3x3 cell during the wood minigame: the server performs
 *  the cut. */
public record WoodCutPayload(BlockPos pos, int cell) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WoodCutPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftbound", "wood_cut"));

    /**
     * A VarInt stores indices 0 to 127 in one byte, while negative values take five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WoodCutPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, WoodCutPayload::pos,
                    ByteBufCodecs.VAR_INT, WoodCutPayload::cell,
                    WoodCutPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(WoodCutPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            Level level = player.level();
            // A click aimed at an unloaded chunk is dropped before any block-entity lookup.
            if (!level.isLoaded(payload.pos())) return;
            BlockEntity be = level.getBlockEntity(payload.pos());
            if (!(be instanceof CraftBenchBlockEntity bench) || !bench.stillValid(player)) return;

            // The cell index is passed on exactly as the client sent it.
            // Feedback: pickup sound on craft, bass note on failure.
            switch (bench.cutWoodCell(payload.cell())) {
                // A successful craft plays the pickup sound at volume 0.6 and pitch 1.2. The null
                // player argument means everyone nearby, including the clicker, hears it.
                case CRAFTED -> level.playSound(null, payload.pos(),
                        SoundEvents.ITEM_PICKUP,
                        SoundSource.BLOCKS, 0.6f, 1.2f);
                // Each of these five failure results plays the same low bass note as a refused
                // wood recipe selection.
                case OUTPUT_FULL, NO_RECIPE, NO_INPUT, WRONG_INPUT, NO_TOOL -> level.playSound(
                        null, payload.pos(),
                        SoundEvents.NOTE_BLOCK_BASS.value(),
                        SoundSource.BLOCKS, 1.0f, 0.7f);
                // Any other result of cutWoodCell plays nothing.
                default -> {}
            }
        });
    }
}
