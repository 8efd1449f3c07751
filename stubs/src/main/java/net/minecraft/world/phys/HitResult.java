// Stand-in for Minecraft's HitResult: what a view ray hit (a location and a type).
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type {
        BLOCK
    }

    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();
}
