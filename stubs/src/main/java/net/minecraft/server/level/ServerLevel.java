// Stand-in for Minecraft's ServerLevel: the server's level; block updates go to the host's SYNC hook.
package net.minecraft.server.level;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    /** Host: copies the block entity at the position to the client level (null = no client). */
    public static BiConsumer<ServerLevel, BlockPos> SYNC;

    public ServerLevel(MinecraftServer server) {
        super(false, server.getRecipeManager(), server.registryAccess());
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (SYNC != null) {
            SYNC.accept(this, pos);
        }
    }

    /** Particles are not shown here; returns how many players they were sent to (none). */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        return 0;
    }
}
