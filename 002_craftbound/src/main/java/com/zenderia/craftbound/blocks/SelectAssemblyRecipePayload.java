/*
 * Carries a bench position and one string from client to server, and the handler interprets that
 * string on the server. It first checks that the position is loaded, that it holds a
 * CraftBenchBlockEntity, and that the sender can still use it. The string then has one of three
 * meanings: a "!count:" prefix sets the repeat count, an empty string clears the selection, and
 * anything else is treated as a recipe id.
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

/** Client to Server payload: set which assembly recipe to craft in the bench. */
public record SelectAssemblyRecipePayload(BlockPos pos, String recipeId) implements CustomPacketPayload {

    public static final Type<SelectAssemblyRecipePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftbound", "select_assembly_recipe"));

    /**
     * Writes the position and then the UTF-8 string, and reads them back in the same order into
     * the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectAssemblyRecipePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SelectAssemblyRecipePayload::pos,
            ByteBufCodecs.STRING_UTF8, SelectAssemblyRecipePayload::recipeId,
            SelectAssemblyRecipePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SelectAssemblyRecipePayload payload, IPayloadContext context) {
        // Defers the work to the main thread so the level and block entity are not touched from
        // the network thread.
        context.enqueueWork(() -> {
            Player player = context.player();
            Level level = player.level();
            if (level.isLoaded(payload.pos()) && level.getBlockEntity(payload.pos()) instanceof CraftBenchBlockEntity bench
                    && bench.stillValid(player)) {
                // "!count:" carries the repeat amount.
                if (payload.recipeId().startsWith("!count:")) {
                    try {
                        // For example, "!count:5" becomes a repeat count of 5. Any value is passed
                        // on unchanged, with no range check here.
                        bench.setAssemblyRepeat(Integer.parseInt(payload.recipeId().substring("!count:".length())));
                    } catch (NumberFormatException ignored) {
                        // a malformed amount leaves the repeat count untouched
                    }
                    return;
                }
                if (payload.recipeId().isEmpty()) {
                    bench.setSelectedAssemblyRecipeId(null);
                    return;
                }
                // tryParse returns null for a malformed id, so bad input is dropped rather than
                // throwing.
                ResourceLocation id = ResourceLocation.tryParse(payload.recipeId());
                if (id == null) {
                    return;
                }
                // Only accept a recipe that actually exists.
                if (AssemblyRecipes.find(level, id) != null) {
                    bench.setSelectedAssemblyRecipeId(id);
                }
            }
        });
    }
}
