package com.zenderia.craftbound.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Clay table: a horizontally facing block holding a 16x16x16 clay volume,
 * with four brush buttons along its north edge (in the facing.north frame).
 * The outline shape includes the buttons; the collision shape is a full block.
 */
public class ClayTableBlock extends Block implements EntityBlock {
    /**
     * Horizontal only, so every FACING value has a 2D data value 0..3 that indexes COLLISION and
     * OUTLINE.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** Height of the top plate's surface above the block floor (units of 1/16). */
    public static final double TOP_Y = 18.5;

    /**
     * The four brush buttons in the facing.north frame (units of 1/16).
     * {@link #buttonAt} hit-tests against the same boxes.
     */
    private static final double[][] BUTTONS = {
            {9.5, 17.9, -0.3, 10.5, 18.9, 0.7}, // brush 1
            {8.0, 17.9, -0.3, 9.0, 18.9, 0.7},  // brush 2
            {6.5, 17.9, -0.3, 7.5, 18.9, 0.7},  // brush 3
            {5.0, 17.9, -0.3, 6.0, 18.9, 0.7},  // brush 4
    };

    /** Pivot point of the buttons, in the facing.north frame (units of 1/16). */
    public static final double[] BUTTON_PIVOT = {7.75, 18.4, 0.2};

    private static final VoxelShape[] COLLISION = new VoxelShape[4];
    private static final VoxelShape[] OUTLINE = new VoxelShape[4];

    static {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // Only the outline carries the buttons, so they can be aimed at but are never collided
            // with.
            VoxelShape body = Shapes.block();
            VoxelShape outline = body;
            for (double[] box : BUTTONS) {
                outline = Shapes.or(outline, rotated(box, direction));
            }
            COLLISION[direction.get2DDataValue()] = body;
            OUTLINE[direction.get2DDataValue()] = outline;
        }
    }

    /** Rotates a facing.north-oriented box around the block's vertical axis. */
    private static VoxelShape rotated(double[] b, Direction facing) {
        // Rotation about the vertical axis leaves y untouched, so only x and z are remapped.
        double x0 = b[0], z0 = b[2], x1 = b[3], z1 = b[5];
        double nx0, nz0, nx1, nz1;
        switch (facing) {
            case SOUTH -> {
                // 180 degrees: brush 1 (x 9.5..10.5, z -0.3..0.7) becomes x 5.5..6.5, z
                // 15.3..16.3. The bounds are swapped so each min stays below its max.
                nx0 = 16 - x1; nx1 = 16 - x0;
                nz0 = 16 - z1; nz1 = 16 - z0;
            }
            case EAST -> {
                // 90 degrees: brush 1 becomes x 15.3..16.3, z 9.5..10.5.
                nx0 = 16 - z1; nx1 = 16 - z0;
                nz0 = x0;      nz1 = x1;
            }
            case WEST -> {
                nx0 = z0;      nx1 = z1;
                nz0 = 16 - x1; nz1 = 16 - x0;
            }
            default -> {
                nx0 = x0; nx1 = x1;
                nz0 = z0; nz1 = z1;
            }
        }
        return Block.box(nx0, b[1], nz0, nx1, b[4], nz1);
    }

    /** A copy of a button's facing.north-frame box. */
    public static double[] buttonBox(int index) {
        // Cloned so callers cannot alter the shared table that shapes and hit tests use.
        return BUTTONS[index].clone();
    }

    /**
     * Returns the index of the button under the hit point, or -1. The hit is
     * mapped into the facing.north frame and matched by its x position, with
     * a small margin around each button.
     */
    public static int buttonAt(Vec3 hit, BlockPos pos, Direction facing) {
        // Maps the hit back into the facing.north frame. This is the inverse of rotated(): for
        // SOUTH a hit at rx = 0.2 gives mx = 0.8, so px = 12.8.
        double rx = hit.x - pos.getX(), rz = hit.z - pos.getZ(), ry = hit.y - pos.getY();
        double mx, mz;
        switch (facing) {
            case SOUTH -> { mx = 1 - rx; mz = 1 - rz; }
            case EAST -> { mx = rz; mz = 1 - rx; }
            case WEST -> { mx = 1 - rz; mz = rx; }
            default -> { mx = rx; mz = rz; }
        }
        double px = mx * 16, py = ry * 16, pz = mz * 16;
        // The z and y window is each button box widened by 0.3 in z and 0.4 in y. The window sits
        // above the block top at 16, where the buttons stand.
        if (pz > 1 || pz < -0.6 || py < 17.5 || py > 19.3) {
            return -1;
        }
        for (int i = 0; i < BUTTONS.length; i++) {
            // Neighbouring buttons are 0.5 apart, so the 0.3 margins overlap by 0.1 and the lower
            // index wins. px = 9.2 lies in both brush 1 and brush 2 and returns 0.
            if (px >= BUTTONS[i][0] - 0.3 && px <= BUTTONS[i][3] + 0.3) {
                return i;
            }
        }
        return -1;
    }

    public ClayTableBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Shapes are built once per facing in the static block, so no shape is built per call.
        return OUTLINE[state.getValue(FACING).get2DDataValue()];
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return COLLISION[state.getValue(FACING).get2DDataValue()];
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A completed shape gives off up to four sparks from random filled cells.
        if (!(level.getBlockEntity(pos) instanceof ClayTableBlockEntity table) || !table.isComplete()) {
            return;
        }
        Direction facing = state.getValue(FACING);
        // At most 60 random samples, stopping after 4 sparks. A sparse shape may give fewer than 4
        // sparks in a tick.
        for (int i = 0, spawned = 0; i < 60 && spawned < 4; i++) {
            int cx = random.nextInt(ClayFormingRecipe.SIZE);
            int cy = random.nextInt(ClayFormingRecipe.SIZE);
            int cz = random.nextInt(ClayFormingRecipe.SIZE);
            if (!table.hasClay(cx, cy, cz)) {
                continue;
            }
            // Cell index plus a random fraction, times 1/16, gives a point inside that cell in
            // block units.
            double[] w = ClayInteraction.toWorld(facing,
                    (cx + random.nextDouble()) * ClayInteraction.VOXEL,
                    (cz + random.nextDouble()) * ClayInteraction.VOXEL);
            level.addParticle(ParticleTypes.HAPPY_VILLAGER,
                    pos.getX() + w[0],
                    pos.getY() + ClayInteraction.MIN_Y + (cy + random.nextDouble()) * ClayInteraction.VOXEL,
                    pos.getZ() + w[1],
                    0, 0.02, 0);
            spawned++;
        }
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The table faces the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ClayTableBlockEntity(pos, state);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Clay drops only when the block itself is replaced, not when just its state changes, such
        // as its facing.
        if (!state.is(newState.getBlock())) {
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof ClayTableBlockEntity table) {
                table.dropClayPixels();
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is applied as the rotation it corresponds to for this facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
