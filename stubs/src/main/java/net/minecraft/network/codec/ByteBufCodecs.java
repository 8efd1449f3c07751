// Stand-in for Minecraft's ByteBufCodecs: stream codecs for plain values over a netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, value) -> FriendlyByteBuf.writeUtf(buf, value, FriendlyByteBuf.MAX_STRING_LENGTH),
            buf -> FriendlyByteBuf.readUtf(buf, FriendlyByteBuf.MAX_STRING_LENGTH));
}
