// Stand-in for Minecraft's Mirror: a mirror across the X or Z axis (as the rotation it amounts to for a facing).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    LEFT_RIGHT, FRONT_BACK;

    /** LEFT_RIGHT turns north/south facings around, FRONT_BACK east/west facings. */
    public Rotation getRotation(Direction direction) {
        boolean alongZ = direction.getStepZ() != 0;
        boolean alongX = direction.getStepX() != 0;
        return this == LEFT_RIGHT && alongZ || this == FRONT_BACK && alongX ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
