// Stand-in for Minecraft's CollisionContext: who asks for a block shape (only the empty context here).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
