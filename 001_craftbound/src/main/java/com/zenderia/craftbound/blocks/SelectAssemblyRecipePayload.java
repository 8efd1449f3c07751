/*
 * Carries a client's choice of assembly recipe for the craft bench at a block position, sent as
 * the position followed by a UTF-8 id string. handle queues its work on the main thread. There it
 * needs a loaded chunk, a CraftBenchBlockEntity at that position, and stillValid to pass for the
 * sender. An empty id clears the selection, and any other id must parse and resolve through
 * AssemblyRecipes.find.
 */
package com.zenderia.craftbound.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client clicked a recipe in the assembly panel: choose it. */
public record SelectAssemblyRecipePayload(BlockPos pos, String recipeId)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SelectAssemblyRecipePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftbound", "select_assembly_recipe"));

    /**
     * The order of fields in composite sets the wire order, position then id, and the client must
     * encode with this same codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectAssemblyRecipePayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, SelectAssemblyRecipePayload::pos,
                    ByteBufCodecs.STRING_UTF8, SelectAssemblyRecipePayload::recipeId,
                    SelectAssemblyRecipePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SelectAssemblyRecipePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            Level level = player.level();
            // Checking isLoaded first drops positions in unloaded chunks, so they are never looked
            // up.
            if (!level.isLoaded(payload.pos())) return;
            BlockEntity be = level.getBlockEntity(payload.pos());
            if (!(be instanceof CraftBenchBlockEntity bench) || !bench.stillValid(player)) return;

            // Empty id = deselect.
            if (payload.recipeId().isEmpty()) {
                bench.setSelectedAssemblyRecipeId(null);
                return;
            }
            // tryParse yields null for a malformed string, so a bad id, like an unknown one,
            // leaves the current selection unchanged.
            ResourceLocation id = ResourceLocation.tryParse(payload.recipeId());
            if (id == null) return;
            // Only accept ids that match a known assembly recipe.
            if (AssemblyRecipes.find(level, id) != null) {
                bench.setSelectedAssemblyRecipeId(id);
            }
        });
    }
}
