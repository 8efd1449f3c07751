/*
 * Each frame, draws the anvil entity's input and output stacks as ground-style items laid flat on
 * its top. Each item gets its own pushed pose, so the translation, rotation and scale of one do
 * not carry over to the other. The constructor keeps nothing from the context, and the item
 * renderer is taken from the Minecraft instance at draw time.
 */
package com.zenderia.craftbound.blocks;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the anvil's input and output lying on its top face, the input on the left half and the
 * output on the right.
 */
public class ForgingAnvilRenderer implements BlockEntityRenderer<ForgingAnvilBlockEntity> {
    /**
     * Height in block units at which the items lie, a little below the top of a full block.
     */
    private static final double TOP_Y = 0.85;

    public ForgingAnvilRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ForgingAnvilBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (blockEntity.getLevel() == null) return;
        // x 0.3 and 0.7 place the two items left and right of the centre line at z 0.5; the
        // different seeds give each its own random variation.
        renderLyingItem(blockEntity, blockEntity.getInputItem(), 0.3, poseStack, bufferSource, packedLight, 0);
        renderLyingItem(blockEntity, blockEntity.getOutputItem(), 0.7, poseStack, bufferSource, packedLight, 1);
    }

    private void renderLyingItem(ForgingAnvilBlockEntity blockEntity, ItemStack stack, double x, PoseStack poseStack,
                                 MultiBufferSource bufferSource, int packedLight, int seed) {
        // An empty slot draws nothing and touches no pose.
        if (stack.isEmpty()) return;
        poseStack.pushPose();
        poseStack.translate(x, TOP_Y, 0.5);
        // A 90 degree turn about X lays the upright ground item flat, and halving its size keeps
        // the two items from overlapping.
        poseStack.mulPose(Axis.XP.rotationDegrees(90f));
        poseStack.scale(0.5f, 0.5f, 0.5f);
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.GROUND, packedLight,
                OverlayTexture.NO_OVERLAY, poseStack, bufferSource, blockEntity.getLevel(), seed);
        // Pairs with pushPose so the second item starts again from the block origin.
        poseStack.popPose();
    }
}
