package com.zenderia.craftbound.blocks;

import com.zenderia.craftbound.item.CraftBoundItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Placement math for Clay Forming: the view ray is walked through the clay
 * volume above the table (a 16x16x16 grid, 1px = 1/16 block) with a 3D
 * DDA, picking the first clay voxel or template cell the ray passes through.
 */
public final class ClayInteraction {

    public static final double VOXEL = 1.0 / 16.0;
    /** Shape volume origin in blocks, relative to the table position. */
    public static final double MIN_X = 0.0;
    /**
     * The 16-voxel volume spans one block, from y = 1.25 to 2.25 above the table position.
     */
    public static final double MIN_Y = 1.25;
    public static final double MIN_Z = 0.0;
    private static final double REACH = 6.0;

    private ClayInteraction() {}

    /**
     * A pick result: target = the cell where new clay lands (null = none under the
     * view ray), filled = the clay voxel under the ray, axis = brush plane axis
     * (0 = x, 1 = y, 2 = z), sign = its outward direction.
     */
    public record Pick(int[] target, int[] filled, int axis, int sign) {}

    /** View ray DDA: cell to place on, or the clay voxel under the ray for removal. */
    public static Pick pick(ClayTableBlockEntity table, BlockPos pos, Direction facing, Player player) {
        Pick raw = rawPick(table, pos, facing, player);
        if (raw == null) {
            return null;
        }
        // The brush plane comes from the table's setting, not from the hit face.
        return new Pick(raw.target(), raw.filled(), table.getBrushAxis(), raw.sign());
    }

    private static Pick rawPick(ClayTableBlockEntity table, BlockPos pos, Direction facing, Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);

        // World ray -> table-local space, folding in the table's facing.
        double rx = eye.x - pos.getX();
        double rz = eye.z - pos.getZ();
        double oy = eye.y - pos.getY();
        double ox, oz, dx, dz;
        switch (facing) {
            case SOUTH -> {
                ox = 1 - rx;
                oz = 1 - rz;
                dx = -look.x;
                dz = -look.z;
            }
            case EAST -> {
                ox = rz;
                oz = 1 - rx;
                dx = look.z;
                dz = -look.x;
            }
            case WEST -> {
                ox = 1 - rz;
                oz = rx;
                dx = -look.z;
                dz = look.x;
            }
            default -> {
                ox = rx;
                oz = rz;
                dx = look.x;
                dz = look.z;
            }
        }

        // Origin and direction are both scaled into voxel units, so cell (i, j, k) covers [i, i+1)
        // on each axis.
        double[] o = {(ox - MIN_X) / VOXEL, (oy - MIN_Y) / VOXEL, (oz - MIN_Z) / VOXEL};
        double[] dir = {dx / VOXEL, look.y / VOXEL, dz / VOXEL};

        final int n = ClayFormingRecipe.SIZE;
        double tMin = 0;
        double tMax = REACH / VOXEL;
        // These defaults apply when the eye is already inside the volume, because tMin then never
        // rises above 0.
        int entryAxis = 1;
        int entrySign = 1; // plane facing the eye when entering from above
        for (int axis = 0; axis < 3; axis++) {
            // A ray parallel to a slab can only pass through the volume if its origin lies within
            // that slab.
            if (Math.abs(dir[axis]) < 1e-9) {
                if (o[axis] < 0 || o[axis] > n) {
                    return null;
                }
                continue;
            }
            double t1 = (0 - o[axis]) / dir[axis];
            double t2 = (n - o[axis]) / dir[axis];
            double near = Math.min(t1, t2);
            if (near > tMin) {
                tMin = near;
                entryAxis = axis;
                entrySign = dir[axis] > 0 ? -1 : 1;
            }
            tMax = Math.min(tMax, Math.max(t1, t2));
        }
        // The slab intervals don't overlap, so the ray misses the volume.
        if (tMax < tMin) {
            return null;
        }

        int[] c = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            // The 1e-7 nudge moves the point past the entry face so the floor picks the entered
            // cell. The clamp absorbs rounding at the far faces.
            double p = o[axis] + dir[axis] * (tMin + 1e-7);
            c[axis] = Math.max(0, Math.min(n - 1, (int) Math.floor(p)));
            step[axis] = dir[axis] > 0 ? 1 : -1;
            if (Math.abs(dir[axis]) < 1e-9) {
                next[axis] = Double.POSITIVE_INFINITY;
                delta[axis] = Double.POSITIVE_INFINITY;
            } else {
                double boundary = dir[axis] > 0 ? c[axis] + 1 : c[axis];
                next[axis] = (boundary - o[axis]) / dir[axis];
                delta[axis] = Math.abs(1.0 / dir[axis]);
            }
        }

        int[] prev = null;
        int axis = -1;
        // First template cell crossed by the ray, used as the target when no clay is hit.
        int[] tplCell = null;
        int tplAxis = 1;
        int tplSign = 1;
        // A ray crosses at most about 3*16 cells of a 16³ grid, so 80 steps covers any full
        // traversal.
        for (int i = 0; i < 80; i++) {
            if (table.hasClay(c[0], c[1], c[2])) {
                // axis >= 0 means at least one step was taken. The new clay goes into the cell
                // just before the hit, or into an earlier crossed template cell. -step is the face
                // pointing back toward the eye.
                if (axis >= 0) {
                    return new Pick(tplCell != null ? tplCell : prev, c.clone(), axis, -step[axis]);
                }
                // Clay in the very first cell leaves no empty cell to place into, so the pick only
                // supports removal.
                return new Pick(null, c.clone(), entryAxis, entrySign);
            }
            if (tplCell == null && table.hasTemplate(c[0], c[1], c[2])) {
                tplCell = c.clone();
                tplAxis = axis >= 0 ? axis : entryAxis;
                tplSign = axis >= 0 ? -step[axis] : entrySign;
            }
            int a = 0;
            if (next[1] < next[a]) a = 1;
            if (next[2] < next[a]) a = 2;
            // Leaving downward through y = 0 means the ray reached the table surface. The bottom
            // cell is placed on using the horizontal plane.
            if (a == 1 && step[1] < 0 && c[1] == 0) {
                // Ray leaves through the bottom layer: prefer a crossed template cell,
                // else the bottom cell itself.
                return tplCell != null ? new Pick(tplCell, null, tplAxis, tplSign) : new Pick(c.clone(), null, 1, 1);
            }
            if (next[a] > tMax) {
                return tplCell != null ? new Pick(tplCell, null, tplAxis, tplSign) : null;
            }
            prev = c.clone();
            c[a] += step[a];
            next[a] += delta[a];
            axis = a;
            if (!ClayFormingRecipe.inRange(c[0], c[1], c[2])) {
                return tplCell != null ? new Pick(tplCell, null, tplAxis, tplSign) : null;
            }
        }
        return tplCell != null ? new Pick(tplCell, null, tplAxis, tplSign) : null;
    }

    /**
     * Table-local x/z (in blocks) -> world x/z offsets for the given facing.
     */
    public static double[] toWorld(Direction facing, double tx, double tz) {
        // Inverse of the eye mapping in rawPick.
        return switch (facing) {
            case SOUTH -> new double[] {1 - tx, 1 - tz};
            // Inverse of the EAST mapping, for example tx = 0.25, tz = 0.5 gives world offsets
            // (0.5, 0.25).
            case EAST -> new double[] {1 - tz, tx};
            case WEST -> new double[] {tz, 1 - tx};
            default -> new double[] {tx, tz};
        };
    }

    /** Brush footprint: size x size cells around base on the plane perpendicular to axis. */
    public static List<int[]> brushCells(int[] base, int axis, int size) {
        List<int[]> cells = new ArrayList<>();
        // u and v are the two axes other than axis: axis 0 gives (1, 2), axis 1 gives (0, 2), axis
        // 2 gives (0, 1).
        int u = axis == 0 ? 1 : 0;
        int v = axis == 2 ? 1 : 2;
        // Java division truncates toward zero. Size 3 gives offsets -1..1, size 2 gives 0..1, size
        // 4 gives -1..2. Size 0 or less returns no cells. Cells can fall outside 0..15 because
        // nothing here checks bounds.
        int start = -(size - 1) / 2;
        for (int a = 0; a < size; a++) {
            for (int b = 0; b < size; b++) {
                int[] cell = base.clone();
                cell[u] += start + a;
                cell[v] += start + b;
                cells.add(cell);
            }
        }
        return cells;
    }

    public static boolean isPixel(ItemStack stack) {
        return stack.is(CraftBoundItems.CLAY_PIXEL.get());
    }

    /**
     * Fills empty template cells under the brush, using one held clay pixel per cell
     * (none in creative). Returns false only when the table has no selected recipe.
     */
    public static boolean place(
            Level level,
            BlockPos pos,
            Direction facing,
            ClayTableBlockEntity table,
            Player player,
            ItemStack held) {
        // All changes happen on the server; the client only reports the use as handled.
        if (level.isClientSide) {
            return true;
        }
        Pick pick = pick(table, pos, facing, player);
        if (pick == null || pick.target() == null) {
            player.displayClientMessage(Component.literal("Aim at the table or at the clay figure."), true);
            return true;
        }
        RecipeHolder<ClayFormingRecipe> holder = table.getSelectedRecipe();
        if (holder == null) {
            return false;
        }

        int placed = 0;
        for (int[] cell : brushCells(pick.target(), pick.axis(), table.getBrush())) {
            // Checked before every cell, so a survival player with fewer pixels than brush cells
            // fills only as many cells as there are pixels.
            if (!player.getAbilities().instabuild && held.isEmpty()) {
                break;
            }
            if (!table.hasTemplate(cell[0], cell[1], cell[2])
                    || table.hasClay(cell[0], cell[1], cell[2])) {
                continue;
            }
            // A pixel is taken only when setClayQuiet reports a change. All changes are quiet,
            // followed by one sync for the whole batch.
            if (table.setClayQuiet(cell[0], cell[1], cell[2], true)) {
                placed++;
                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                }
            }
        }

        if (placed == 0) {
            // Nothing under the brush needed clay; no pixels were used.
            player.displayClientMessage(Component.literal("Clay is not needed here.").withStyle(ChatFormatting.RED), true);
            return true;
        }
        table.sync();
        level.playSound(null, pos, SoundEvents.MUD_PLACE, SoundSource.BLOCKS, 0.6f, 1.0f + level.random.nextFloat() * 0.3f);
        if (table.isComplete()) {
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_FLUTE.value(), SoundSource.BLOCKS, 1.0f, 2.0f);
            player.displayClientMessage(Component.literal("Right click to pick up").withStyle(ChatFormatting.GOLD), true);
        }
        return true;
    }

    /** Removes the clay cells under the brush on the clay under the view ray. False = nothing to remove. */
    public static boolean remove(Level level, BlockPos pos, Direction facing, ClayTableBlockEntity table, Player player) {
        Pick pick = pick(table, pos, facing, player);
        // This check runs on the client as well, so both sides return false when no clay is under
        // the ray.
        if (pick == null || pick.filled() == null) {
            return false;
        }
        if (level.isClientSide) {
            return true;
        }
        int removed = 0;
        for (int[] cell : brushCells(pick.filled(), pick.axis(), table.getBrush())) {
            if (table.setClayQuiet(cell[0], cell[1], cell[2], false)) {
                removed++;
            }
        }
        // The server returns true even when the brush removed nothing.
        if (removed > 0) {
            table.sync();
            // One clay pixel back per removed cell.
            ItemStack back = new ItemStack(CraftBoundItems.CLAY_PIXEL.get(), removed);
            // Pixels that do not fit in the inventory are dropped at the player.
            if (!player.getInventory().add(back)) {
                player.drop(back, false);
            }
            level.playSound(null, pos, SoundEvents.MUD_BREAK, SoundSource.BLOCKS, 0.5f, 1.4f);
        }
        return true;
    }
}
