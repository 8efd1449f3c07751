// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: carries a block entity's update tag to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(CompoundTag tag) {
        this.tag = tag;
    }

    /** Takes the block entity's getUpdateTag now, as the server does when it sends the update. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        HolderLookup.Provider registries = blockEntity.getLevel() != null ? blockEntity.getLevel().registryAccess() : RegistryAccess.BUILTIN;
        return new ClientboundBlockEntityDataPacket(blockEntity.getUpdateTag(registries));
    }

    public CompoundTag getTag() {
        return tag;
    }
}
