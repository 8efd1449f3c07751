/*
 * Implements a horizontally facing crafting bench that pairs with a same-facing neighbour and
 * turns the pair's tops into a 3x3 grid for placing recipe ingredients one item at a time. On the
 * server, placement, removal and neighbour changes recompute the CONNECTED and GIANT flags. Those
 * flags decide which half is the assembly owner, whose CraftBenchBlockEntity holds the grid and
 * the selected recipe. A top-face hit on either half is resolved to the owner, rotated into the
 * owner's facing-local frame and matched against cell centres to give a slot index from 0 to 8,
 * whose recipe ingredient is checked before one item moves from the player's stack into it.
 */
package com.zenderia.craftbound.blocks;

import com.mojang.serialization.MapCodec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CraftBenchBlock2 extends BaseEntityBlock {
    /**
     * Codec built by simpleCodec from the properties constructor; codec() hands it to the base
     * class.
     */
    public static final MapCodec<CraftBenchBlock2> CODEC = simpleCodec(CraftBenchBlock2::new);
    public static final DirectionProperty FACING =
            BlockStateProperties.HORIZONTAL_FACING;
    /**
     * CONNECTED is true when a same-facing bench sits on either horizontal side; GIANT is true
     * exactly when one sits on the counter-clockwise side of FACING (see updateConnection).
     */
    public static final BooleanProperty CONNECTED = BooleanProperty.create("connected");
    public static final BooleanProperty GIANT = BooleanProperty.create("giant");

    /**
     * Grid geometry in the owner's facing-local frame, in block units: the centre cell sits at
     * (-0.01, 0.53), so the grid reaches across into the counter-clockwise neighbour along local
     * X.
     */
    public static final double GRID_CENTER_X = -0.01;
    public static final double GRID_CENTER_Z = 0.53;
    /**
     * 0.35 between cell centres; with CELL_TOLERANCE at half of that, neighbouring cells meet edge
     * to edge with no gap.
     */
    public static final double GRID_SPACING = 7.0 / 20.0;
    public static final double TABLE_SURFACE_Y = 0.78;
    private static final double CELL_TOLERANCE = GRID_SPACING / 2.0;

    /**
     * Maps index 0, 1, 2 to offsets +1, 0, -1, so columns centre at local X 0.34, -0.01, -0.36 and
     * rows at local Z 0.88, 0.53, 0.18.
     */
    public static double cellOffset(final int index) {
        return 1 - index;
    }

    public CraftBenchBlock2(final BlockBehaviour.Properties properties) {
        super(properties);
        // These defaults are only a starting point; onPlace and neighbour updates recompute
        // CONNECTED and GIANT from the surroundings.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(CONNECTED, false)
                .setValue(GIANT, false));
    }

    @Override
    public VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        // Outline and collision both cover the full footprint up to 0.75 block high.
        return Shapes.box(0.0D, 0.0D, 0.0D, 1.0D, 0.75D, 1.0D);
    }

    @Override
    public VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return Shapes.box(0.0D, 0.0D, 0.0D, 1.0D, 0.75D, 1.0D);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new CraftBenchBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(final BlockState state) {
        // Overridden because BaseEntityBlock otherwise reports an invisible render shape, which
        // would hide the block model.
        return RenderShape.MODEL;
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // Faces back toward the placing player; the pairing flags start false and are set once
        // onPlace sees the neighbours.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(CONNECTED, false)
                .setValue(GIANT, false);
    }

    @Override
    protected ItemInteractionResult useItemOn(
            final ItemStack stack,
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final Player player,
            final InteractionHand hand,
            final BlockHitResult hit) {
        // Only clicks on the top face can reach the grid.
        if (hit.getDirection() != Direction.UP) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // Either half of a pair may be clicked; the grid always lives in the owner's block entity.
        final BlockPos anchorPos = findAssemblyOwner(level, pos, state);
        if (anchorPos == null) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        final BlockEntity anchorEntity = level.getBlockEntity(anchorPos);
        if (!(anchorEntity instanceof CraftBenchBlockEntity bench)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The hit is measured from the owner's position using the clicked block's facing, which
        // findAssemblyOwner has already required to equal the owner's.
        final int slot = getAssemblySlotFromHit(hit.getLocation(), anchorPos, state.getValue(FACING));
        if (slot < 0) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        final ItemStack stored = bench.getAssemblySlot(slot);
        // An occupied slot ends the interaction as handled without changing anything; because this
        // comes before the empty-hand check, an empty hand on a filled cell is also consumed
        // rather than passed on. Taking items out is done by tryTakeAssemblyItem.
        if (!stored.isEmpty()) {
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        if (stack.isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        final RecipeHolder<AssemblyRecipe> selected = findSelectedRecipe(level, bench);
        if (selected == null) {
            // Feedback is sent from the server only, to the action bar (second argument true);
            // both sides still report success so the click is not passed on.
            if (!level.isClientSide) {
                player.displayClientMessage(Component.literal("Pick a recipe first."), true);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        final Ingredient expected = selected.value().ingredientAt(slot);
        // An empty Ingredient marks a recipe cell that must stay free.
        if (expected.isEmpty()) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.literal("This slot does not need an ingredient."), true);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        if (!expected.test(stack)) {
            if (!level.isClientSide) {
                player.displayClientMessage(
                        Component.literal("This slot needs \"" + getExpectedIngredientName(expected) + "\""),
                        true);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // The client stops here with SUCCESS; the insertion itself happens only on the server.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }

        // Exactly one item goes into the cell, made from a copy so the held stack's other data
        // carries over; creative players keep their stack.
        final ItemStack inserted = stack.copy();
        inserted.setCount(1);
        bench.setAssemblyItem(slot, inserted);

        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        // After each insertion the whole grid is checked against the selected recipe; a match only
        // prompts the player and does not craft anything.
        if (selected.value().matches(bench.getAssemblyInput(), level)) {
            player.displayClientMessage(
                    Component.literal("hammer it.")
                            .withStyle(ChatFormatting.GOLD),
                    true);
        }
        return ItemInteractionResult.CONSUME;
    }

    /**
     * The assembly owner is a connected giant half whose counter-clockwise neighbour
     * is a matching non-giant bench.
     */
    public static boolean isAssemblyOwner(final BlockGetter level, final BlockPos pos, final BlockState state) {
        if (!(state.getBlock() instanceof CraftBenchBlock2)
                || !state.getValue(CONNECTED)
                || !state.getValue(GIANT)) {
            return false;
        }

        final Direction facing = state.getValue(FACING);
        // facing.getClockWise().getOpposite() is the counter-clockwise side, e.g. WEST for a NORTH
        // bench. Requiring that partner to be non-giant yields one owner per run: with three NORTH
        // benches in a row, the middle and east ones are both GIANT, but only the middle has a
        // non-giant west neighbour.
        final BlockPos rightPos = pos.relative(facing.getClockWise().getOpposite());
        final BlockState rightState = level.getBlockState(rightPos);
        return rightState.getBlock() instanceof CraftBenchBlock2
                && rightState.getValue(FACING) == facing
                && !rightState.getValue(GIANT);
    }

    /**
     * Returns the owner's position or null. A giant bench can only be its own owner; a non-giant
     * one looks one block clockwise (EAST for NORTH) for a same-facing owner. Unconnected benches
     * never have one.
     */
    public static BlockPos findAssemblyOwner(final BlockGetter level, final BlockPos pos, final BlockState state) {
        if (!(state.getBlock() instanceof CraftBenchBlock2) || !state.getValue(CONNECTED)) {
            return null;
        }
        if (isAssemblyOwner(level, pos, state)) {
            return pos;
        }
        if (state.getValue(GIANT)) {
            return null;
        }

        final Direction facing = state.getValue(FACING);
        final BlockPos leftPos = pos.relative(facing.getClockWise());
        final BlockState leftState = level.getBlockState(leftPos);
        if (leftState.getBlock() instanceof CraftBenchBlock2
                && leftState.getValue(FACING) == facing
                && isAssemblyOwner(level, leftPos, leftState)) {
            return leftPos;
        }
        return null;
    }

    /**
     * Gives the world point above the grid's centre cell (slot 4) by applying the inverse of the
     * rotation in getAssemblySlotFromHit. A NORTH owner gives (x-0.01, y+0.88, z+0.53); a SOUTH
     * owner gives (x+1.01, y+0.88, z+0.47).
     */
    public static Vec3 getAssemblyCenter(final BlockPos ownerPos, final Direction facing) {
        final double localX = GRID_CENTER_X - 0.5D;
        final double localZ = GRID_CENTER_Z - 0.5D;
        final double horizontalX;
        final double horizontalZ;

        switch (facing) {
            case SOUTH -> {
                horizontalX = 0.5D - localX;
                horizontalZ = 0.5D - localZ;
            }
            case EAST -> {
                horizontalX = 0.5D - localZ;
                horizontalZ = 0.5D + localX;
            }
            case WEST -> {
                horizontalX = 0.5D + localZ;
                horizontalZ = 0.5D - localX;
            }
            default -> {
                horizontalX = 0.5D + localX;
                horizontalZ = 0.5D + localZ;
            }
        }

        // Slightly above the table surface.
        return new Vec3(
                ownerPos.getX() + horizontalX,
                ownerPos.getY() + TABLE_SURFACE_Y + 0.1D,
                ownerPos.getZ() + horizontalZ);
    }

    /**
     * Removes the item in the hit cell and gives it to the player, dropping it at the player if
     * the inventory has no room. Returns true whenever a filled cell was hit, on both sides, but
     * only the server changes the bench or the inventory.
     */
    public static boolean tryTakeAssemblyItem(
            final Level level,
            final BlockPos pos,
            final BlockState state,
            final Player player,
            final BlockHitResult hit) {
        if (hit.getDirection() != Direction.UP) {
            return false;
        }

        final BlockPos ownerPos = findAssemblyOwner(level, pos, state);
        if (ownerPos == null || !(level.getBlockEntity(ownerPos) instanceof CraftBenchBlockEntity bench)) {
            return false;
        }

        final int slot = getAssemblySlotFromHit(hit.getLocation(), ownerPos, state.getValue(FACING));
        if (slot < 0) {
            return false;
        }

        final ItemStack stored = bench.getAssemblySlot(slot);
        if (stored.isEmpty()) {
            return false;
        }

        if (!level.isClientSide) {
            // Works on a copy, so the stack handed to the player is separate from whatever the
            // bench returned before the cell is cleared.
            final ItemStack taken = stored.copy();
            bench.setAssemblyItem(slot, ItemStack.EMPTY);
            if (!player.getInventory().add(taken)) {
                player.drop(taken, false);
            }
        }
        return true;
    }

    /**
     * Maps a hit on the owner's top face to a 3x3 assembly slot index, or -1 when it lies outside every cell.
     */
    public static int getAssemblySlotFromHit(final Vec3 hit, final BlockPos anchorPos, final Direction facing) {
        // Offsets from the owner block; they may be negative or above 1 because the grid spans
        // into the partner block.
        final double relativeX = hit.x - anchorPos.getX();
        final double relativeZ = hit.z - anchorPos.getZ();
        final double localX;
        final double localZ;

        // Rotates the point into the frame where the bench faces NORTH; EAST, for example, uses
        // local X = relative Z and local Z = 1 - relative X.
        switch (facing) {
            case NORTH -> {
                localX = relativeX;
                localZ = relativeZ;
            }
            case SOUTH -> {
                localX = 1.0D - relativeX;
                localZ = 1.0D - relativeZ;
            }
            case EAST -> {
                localX = relativeZ;
                localZ = 1.0D - relativeX;
            }
            case WEST -> {
                localX = 1.0D - relativeZ;
                localZ = relativeX;
            }
            default -> {
                // FACING is the horizontal-facing property, so only UP or DOWN could reach here,
                // and they get no slot.
                return -1;
            }
        }

        // Scans rows then columns and returns the first cell whose square of half-width
        // CELL_TOLERANCE holds the point. For a hit at local (0.30, 0.55), column 0's centre 0.34
        // is 0.04 away and row 1's centre 0.53 is 0.02 away, giving slot 1*3+0 = 3.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                final double centerX = GRID_CENTER_X + cellOffset(column) * GRID_SPACING;
                final double centerZ = GRID_CENTER_Z + cellOffset(row) * GRID_SPACING;
                if (Math.abs(localX - centerX) <= CELL_TOLERANCE && Math.abs(localZ - centerZ) <= CELL_TOLERANCE) {
                    return row * 3 + column;
                }
            }
        }
        return -1;
    }

    /**
     * Null when no recipe id is stored; otherwise the result of AssemblyRecipes.find, and
     * useItemOn treats a null from either path as no recipe picked.
     */
    private RecipeHolder<AssemblyRecipe> findSelectedRecipe(final Level level, final CraftBenchBlockEntity bench) {
        final ResourceLocation selectedId = bench.getSelectedAssemblyRecipeId();
        if (selectedId == null) {
            return null;
        }
        return AssemblyRecipes.find(level, selectedId);
    }

    private String getExpectedIngredientName(final Ingredient ingredient) {
        // Builds the name for the mismatch message: a generic phrase when there are no choices,
        // the single item's display name, or all choice names joined by commas.
        final ItemStack[] choices = ingredient.getItems();
        if (choices.length == 0) {
            return "valid ingredient";
        }
        if (choices.length == 1) {
            return choices[0].getHoverName().getString();
        }

        final StringBuilder names = new StringBuilder();
        for (final ItemStack choice : choices) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(choice.getHoverName().getString());
        }
        return names.toString();
    }

    /**
     * True when pos holds this same block with the given facing; benches with other facings do not
     * pair.
     */
    private boolean matches(final LevelReader level, final BlockPos pos, final Direction facing) {
        final BlockState neighbor = level.getBlockState(pos);
        return neighbor.is(this) && neighbor.getValue(FACING) == facing;
    }

    private void updateConnection(final Level level, final BlockPos pos) {
        final BlockState state = level.getBlockState(pos);
        if (!state.is(this)) {
            return;
        }

        // For a NORTH bench, right is EAST. A match to the east alone gives CONNECTED true and
        // GIANT false; a match to the west, alone or with one to the east, sets both; no match
        // clears both.
        final Direction facing = state.getValue(FACING);
        final Direction right = facing.getClockWise();
        final boolean hasRight = matches(level, pos.relative(right), facing);
        final boolean hasLeft = matches(level, pos.relative(right.getOpposite()), facing);
        final boolean connected = hasRight || hasLeft;
        final boolean giant = connected && hasLeft;

        // Writes only on change: UPDATE_ALL notifies neighbours, whose neighborChanged calls this
        // again, so an unconditional write would keep re-triggering updates.
        if (state.getValue(CONNECTED) != connected || state.getValue(GIANT) != giant) {
            level.setBlock(pos, state.setValue(CONNECTED, connected).setValue(GIANT, giant), Block.UPDATE_ALL);
        }
    }

    private void updateNeighbors(final Level level, final BlockPos pos) {
        // Neighbours that are not this block are skipped inside updateConnection.
        for (final Direction direction : Direction.Plane.HORIZONTAL) {
            updateConnection(level, pos.relative(direction));
        }
    }

    @Override
    protected void onPlace(
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final BlockState oldState,
            final boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Pairing is computed on the server only; the new states reach clients through setBlock.
        // The bench updates itself first, then its neighbours, so an existing bench can become
        // connected or giant.
        if (!level.isClientSide) {
            updateConnection(level, pos);
            updateNeighbors(level, pos);
        }
    }

    private void dropBenchContents(final Level level, final BlockPos pos, final BlockState state) {
        // A connected non-giant half also drops the assembly items held by its giant partner.
        BlockPos ownerPos = null;
        if (state.getBlock() instanceof CraftBenchBlock2
                && state.getValue(CONNECTED)
                && !state.getValue(GIANT)) {
            final Direction facing = state.getValue(FACING);
            final BlockPos leftPos = pos.relative(facing.getClockWise());
            final BlockState leftState = level.getBlockState(leftPos);
            // Only the partner's facing and GIANT flag are checked here, not the full owner test.
            if (leftState.getBlock() instanceof CraftBenchBlock2
                    && leftState.getValue(FACING) == facing
                    && leftState.getValue(GIANT)) {
                ownerPos = leftPos;
            }
        }

        if (ownerPos != null
                && !ownerPos.equals(pos)
                && level.getBlockEntity(ownerPos) instanceof CraftBenchBlockEntity owner) {
            owner.dropAssemblyItems();
        }

        // The block entity is used as a Container, and its contents scatter at pos.
        if (level.getBlockEntity(pos) instanceof CraftBenchBlockEntity bench) {
            Containers.dropContents(level, pos, bench);
        }
    }

    @Override
    protected void onRemove(
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final BlockState newState,
            final boolean movedByPiston) {
        // Runs only when the block itself changes, not when a CONNECTED or GIANT update swaps the
        // state of the same block, so flag updates never drop items.
        if (!state.is(newState.getBlock()) && !level.isClientSide) {
            dropBenchContents(level, pos, state);
            updateNeighbors(level, pos);
        }
        // super comes last because the base removal discards the block entity that the drops above
        // read.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void neighborChanged(
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final Block neighborBlock,
            final BlockPos neighborPos,
            final boolean movedByPiston) {
        // Re-evaluates only this bench; a resulting state change notifies its neighbours in turn.
        if (!level.isClientSide) {
            updateConnection(level, pos);
        }
    }

    @Override
    public BlockState rotate(final BlockState state, final Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(final BlockState state, final Mirror mirror) {
        // Mirroring is applied as the rotation that maps the current facing to its mirror image.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here, or setValue on them fails.
        builder.add(FACING, CONNECTED, GIANT);
    }
}
