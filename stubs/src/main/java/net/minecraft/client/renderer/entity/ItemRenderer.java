// Stand-in for Minecraft's ItemRenderer: draws nothing; records every item stack rendered in the world.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** Every non-empty stack passed to render/renderStatic, in order (copies); tests read and clear it. */
    public static final List<ItemStack> RENDERED = new ArrayList<>();

    private final Map<Item, BakedModel> models = new HashMap<>();

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return models.computeIfAbsent(stack.getItem(), item -> new SimpleBakedModel(String.valueOf(item)));
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
                             PoseStack poseStack, MultiBufferSource buffers, Level level, int seed) {
        if (!stack.isEmpty()) {
            RENDERED.add(stack.copy());
        }
    }

    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay, BakedModel model) {
        if (!stack.isEmpty()) {
            RENDERED.add(stack.copy());
        }
    }
}
