// Stand-in for Minecraft's ItemTransform: an item model's placement in one display context (identity here).
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;

public class ItemTransform {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform();

    public void apply(boolean leftHand, PoseStack poseStack) {
    }
}
