// Stand-in for Minecraft's ItemDisplayContext: where an item model is shown (only passed along here).
package net.minecraft.world.item;

public enum ItemDisplayContext {
    GROUND
}
