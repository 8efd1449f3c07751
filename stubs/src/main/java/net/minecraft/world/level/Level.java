// Stand-in for Minecraft's Level: block states and block entities by position, entities added, game time, recipes.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.withDefaultNamespace("overworld"));
    /** Neighbour update order of the game: west, east, down, up, north, south. */
    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP,
            Direction.NORTH, Direction.SOUTH};

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    /** Host/tests: every entity added (item drops among them), in order. */
    public final List<Entity> entities = new ArrayList<>();
    /** Host/tests: every sound played here, in order. */
    public final List<SoundEvent> sounds = new ArrayList<>();

    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final RecipeManager recipeManager;
    private final RegistryAccess registryAccess;
    private long gameTime;

    protected Level(boolean isClientSide, RecipeManager recipeManager, RegistryAccess registryAccess) {
        this.isClientSide = isClientSide;
        this.recipeManager = recipeManager;
        this.registryAccess = registryAccess;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    /**
     * Always the overworld key in this stub, whatever level this is; in the game each level
     * reports its own dimension key.
     */
    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Host: the world clock (the host advances it once per tick). */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // There are no build-height bounds here: a position holds its stored state or else plain
        // air, where the game gives void air outside the world.
        BlockState state = states.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) {
            return;
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /**
     * Only flags 1, 2 and 64 are read here; unlike the game, there is no height check, no shape
     * update of neighbours and no lighting, and flag 4 does not hold back the client update.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        boolean moved = (flags & 64) != 0;
        // As in the game's chunk: old block's onRemove, the new block's onPlace (server only), then the block entity.
        if (!isClientSide) {
            old.onRemove(this, pos, state, moved);
        } else if (!old.is(state.getBlock()) && old.hasBlockEntity()) {
            removeBlockEntity(pos);
        }
        if (!getBlockState(pos).is(state.getBlock())) {
            return false;
        }
        if (!isClientSide) {
            state.onPlace(this, pos, old, moved);
        }
        if (state.hasBlockEntity()) {
            BlockEntity blockEntity = getBlockEntity(pos);
            if (blockEntity == null) {
                blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (blockEntity != null) {
                    setBlockEntity(blockEntity);
                }
            } else {
                blockEntity.setBlockState(state);
            }
        }
        if (getBlockState(pos) == state) {
            if ((flags & Block.UPDATE_CLIENTS) != 0) {
                sendBlockUpdated(pos, old, state, flags);
            }
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
                updateNeighborsAt(pos, old.getBlock());
            }
        }
        return true;
    }

    /** Replaces the block with air; with drop, its item drops (there are no loot tables here). */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (drop) {
            Block.popResource(this, pos, new ItemStack(state.getBlock()));
        }
        // Unlike the game, a fluid in the block is not kept, because the block always becomes air,
        // and no break-effect event is sent.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    private void updateNeighborsAt(BlockPos pos, Block sourceBlock) {
        for (Direction direction : UPDATE_ORDER) {
            neighborChanged(pos.relative(direction), sourceBlock, pos);
        }
    }

    /** Neighbour updates run on the server only, as in the game. */
    private void neighborChanged(BlockPos pos, Block sourceBlock, BlockPos sourcePos) {
        if (!isClientSide) {
            getBlockState(pos).handleNeighborChanged(this, pos, sourceBlock, sourcePos, false);
        }
    }

    /** Tells clients the block changed; ServerLevel hands it to the host's sync hook. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * In this stub the entity is only appended to entities and true comes back on either side;
     * nothing places it in a chunk or ticks it.
     */
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** Host/tests: the stacks of all item entities added (drops), in order. */
    public List<ItemStack> getDrops() {
        List<ItemStack> drops = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ItemEntity item) {
                drops.add(item.getItem());
            }
        }
        return drops;
    }

    /**
     * Only the sound is recorded; the position, volume and pitch are ignored, and nothing is heard
     * or sent to players.
     */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound);
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        sounds.add(sound);
    }

    /** Particles are not shown here. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed) {
    }
}
