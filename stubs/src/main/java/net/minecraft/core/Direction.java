// Stand-in for Minecraft's Direction: the six block faces with steps, rotations and 2D (horizontal) indices.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public enum Direction {
    DOWN("down", 1, -1, 0, -1, 0),
    UP("up", 0, -1, 0, 1, 0),
    NORTH("north", 3, 2, 0, 0, -1),
    SOUTH("south", 2, 0, 0, 0, 1),
    WEST("west", 5, 1, -1, 0, 0),
    EAST("east", 4, 3, 1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final String name;
    private final int oppositeIndex;
    private final int data2d;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(String name, int oppositeIndex, int data2d, int stepX, int stepY, int stepZ) {
        this.name = name;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public Direction getOpposite() {
        return values()[oppositeIndex];
    }

    /** Turned 90 degrees clockwise seen from above (north -> east); only for horizontal directions. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    /** south 0, west 1, north 2, east 3; -1 for up and down. */
    public int get2DDataValue() {
        return data2d;
    }

    public static Direction from2DDataValue(int value) {
        return BY_2D[Math.floorMod(value, 4)];
    }

    /** The horizontal direction a yaw faces (0 = south, 90 = west). */
    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    public float toYRot() {
        return (float) ((data2d & 3) * 90);
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = Arrays.asList(faces);
        }

        @Override
        public boolean test(Direction direction) {
            return direction != null && faces.contains(direction);
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
