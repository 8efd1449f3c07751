/*
 * Carries a block position and a text command from client to server, then applies the command to
 * the Clay Table at that position. handle defers the work to the main thread, drops positions that
 * are unloaded, that don't hold a Clay Table, or that are too far from the player, then dispatches
 * on the command prefix. Malformed numbers and unknown recipe ids are ignored silently.
 */
package com.zenderia.craftbound.blocks;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/// Client -> server command for a Clay Table: `!axis:<n>` sets the brush axis,
/// `!brush:<n>` the brush size, `!recipe:<id>` the selected recipe (an empty id
/// clears it). Anything else is ignored.
public record ClayTablePayload(BlockPos pos, String command) implements CustomPacketPayload {

    /**
     * Network id of this payload, craftbound:clay_table.
     */
    public static final Type<ClayTablePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftbound", "clay_table"));

    /**
     * Encodes the position first, then the command as a UTF-8 string. Decoding reads them in the
     * same order into the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClayTablePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ClayTablePayload::pos,
            ByteBufCodecs.STRING_UTF8, ClayTablePayload::command,
            ClayTablePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final ClayTablePayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            var level = player.level();
            // Positions in unloaded chunks are dropped before any block-entity lookup.
            if (!level.isLoaded(payload.pos())) {
                return;
            }
            // 64 is a squared distance, so the reach is 8 blocks from the block centre. Exactly
            // 8.0 passes (64 is not > 64); 8.1 gives 65.61 and is rejected.
            if (!(level.getBlockEntity(payload.pos()) instanceof ClayTableBlockEntity table)
                    || player.distanceToSqr(payload.pos().getX() + 0.5, payload.pos().getY() + 0.5,
                    payload.pos().getZ() + 0.5) > 64) {
                return;
            }

            String command = payload.command();
            if (command.startsWith("!axis:")) {
                try {
                    // For example, "!axis:2" calls setBrushAxis(2), while "!axis:x" throws
                    // NumberFormatException and is ignored. Any range limits are up to the setter.
                    table.setBrushAxis(Integer.parseInt(command.substring("!axis:".length())));
                } catch (NumberFormatException ignored) {
                }
                return;
            }
            if (command.startsWith("!brush:")) {
                try {
                    // Same parsing as the axis command; "!brush:" with no number fails the parse
                    // and changes nothing.
                    table.setBrush(Integer.parseInt(command.substring("!brush:".length())));
                } catch (NumberFormatException ignored) {
                }
                return;
            }
            if (!command.startsWith("!recipe:")) {
                return;
            }
            // "!recipe:" with nothing after it gives an empty id, which clears the selection.
            String id = command.substring("!recipe:".length());
            if (id.isEmpty()) {
                table.setSelectedRecipe(null);
                return;
            }
            // tryParse returns null for a malformed id. The hint message is sent only when a
            // recipe was actually applied.
            var recipeId = ResourceLocation.tryParse(id);
            // Only apply a known clay recipe; unknown ids are ignored.
            if (recipeId != null && ClayForming.find(level, recipeId) != null) {
                table.setSelectedRecipe(recipeId);
                player.displayClientMessage(Component.literal("Hold R + mouse wheel to change brush direction")
                        .withStyle(ChatFormatting.GREEN), true);
            }
        });
    }
}
