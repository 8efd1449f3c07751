/*
 * Draws a crafting bench's contents on the client. render places up to five display items at fixed
 * spots per slot, turned about the block centre to match the FACING property. Only for the block
 * that CraftBenchBlock2.isAssemblyOwner accepts does it then draw the assembly grid, in three
 * passes: placed items drawn closer to the grid centre as animated progress grows, a green outline
 * on the cell under the crosshair, and half-transparent ingredient previews on empty cells. Grid
 * cell i sits at column i % 3 and row i / 3, placed with GRID_CENTER_X/Z, GRID_SPACING and
 * CraftBenchBlock2.cellOffset. Lying items are lifted so their lowest point rests on
 * TABLE_SURFACE_Y, using model bounds cached in a shared static map.
 */
package com.zenderia.craftbound.blocks;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Holds no per-instance state: the constructor ignores its context, and all tuning values are
 * static constants.
 */
public class CraftBenchRenderer implements BlockEntityRenderer<CraftBenchBlockEntity> {

    /**
     * Model fetched from the model manager and used for display slot 4 in place of the stack's own
     * item model.
     */
    private static final ModelResourceLocation BLI_MODEL =
            new ModelResourceLocation(
                    ResourceLocation.fromNamespaceAndPath("craftbound", "item/bli"),
                    "standalone");
    /**
     * A grid cell centre, before the facing rotation, is GRID_CENTER plus cellOffset times
     * GRID_SPACING on each axis; a cellOffset of 1 gives X = -0.01 + 0.35 = 0.34.
     */
    private static final double GRID_CENTER_X = -0.01;
    private static final double GRID_CENTER_Z = 0.53;
    private static final double GRID_SPACING = 0.35;
    /**
     * Height at which the lowest transformed point of each lying item is placed.
     */
    private static final double TABLE_SURFACE_Y = 0.78;
    /**
     * Used in both the bounds matrix and the actual pose, so the two must stay equal or items
     * float or sink.
     */
    private static final float ASSEMBLY_ITEM_SCALE = 0.64F;
    /**
     * Factor applied to vertex alpha for previews; an opaque 255 becomes round(127.5) = 128.
     */
    private static final float GHOST_ALPHA = 0.5F;

    public CraftBenchRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(CraftBenchBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Minecraft mc = Minecraft.getInstance();
        Level level = blockEntity.getLevel();
        // Without a level nothing is drawn; the level is needed by renderStatic and for the game
        // time.
        if (level == null) return;

        // getValue throws if the block state lacks this property, so the bench block must define
        // FACING.
        Direction facing = blockEntity.getBlockState().getValue(CraftBenchBlock2.FACING);

        // Display slots 0 to 4 come from getItem; empty stacks are skipped.
        for (int i = 0; i < 5; i++) {
            ItemStack stack = blockEntity.getItem(i);
            if (stack.isEmpty()) continue;

            double x, z, y;
            // Base positions are in north-facing block-local units, with y as height.
            switch (i) {
                case 0: x = 0.75;  z = 0.90; y = 1.12; break;
                case 1: x = -0.30; z = -0.07; y = 0.65; break;
                case 2: x = -0.37; z = 0.85; y = 1.00; break;
                case 3: x = 0.65;  z = 0.80; y = 0.85; break;
                case 4: x = 0.0;  z = 0.5; y = 0.77; break;
                default: continue;
            }

            double offsetX = 0.0, offsetZ = 0.0;
            // East and west facings get extra nudges for slots 1 to 3, applied before the
            // rotation, so they are in the north-facing frame.
            if (facing == Direction.WEST || facing == Direction.EAST) {
                switch (i) {
                    case 1: offsetX = 0.10; break;
                    case 2: offsetX = 0.10; offsetZ = -0.10; break;
                    case 3: offsetX = -0.06; offsetZ = -0.06; break;
                }
            }
            
            x += offsetX;
            z += offsetZ;

            // Rotates the point about the block centre. For slot 4 (x 0, z 0.5), relX is -0.5 and
            // relZ is 0; SOUTH gives (1.0, 0.5), and EAST gives (0.5, 0.0).
            double relX = x - 0.5;
            double relZ = z - 0.5;
            double finalX, finalZ;
            
            switch (facing) {
                // Any other facing falls through to the unrotated NORTH layout, which also keeps
                // finalX and finalZ definitely assigned.
                default:
                case NORTH:
                    finalX = 0.5 + relX;
                    finalZ = 0.5 + relZ;
                    break;
                case SOUTH:
                    finalX = 0.5 - relX;
                    finalZ = 0.5 - relZ;
                    break;
                case EAST:
                    finalX = 0.5 - relZ;
                    finalZ = 0.5 + relX;
                    break;
                case WEST:
                    finalX = 0.5 + relZ;
                    finalZ = 0.5 - relX;
                    break;
            }

            // Each item gets its own push and pop, including slot 4's early continue, so
            // transforms never leak into the next slot.
            poseStack.pushPose();
            poseStack.translate(finalX, y, finalZ);
            // Turns the item with the bench before the per-slot tilt below, so that tilt is
            // relative to the bench.
            poseStack.mulPose(Axis.YP.rotationDegrees(facing.toYRot()));

            BakedModel model;
            switch (i) {
                case 0:
                    poseStack.mulPose(Axis.ZP.rotationDegrees(180f));
                    poseStack.mulPose(Axis.YP.rotationDegrees(-45f));
                    poseStack.scale(1.3f, 1.3f, 1.3f);
                    break;
                    
                case 1:
                    poseStack.mulPose(Axis.ZP.rotationDegrees(230f));
                    poseStack.scale(0.95f, 0.95f, 0.95f);
                    break;

                    
                case 2:
                    poseStack.mulPose(Axis.YP.rotationDegrees(52f));
                    poseStack.mulPose(Axis.ZP.rotationDegrees(13f));
                    poseStack.mulPose(Axis.XP.rotationDegrees(171f));
                    poseStack.scale(0.65f, 0.65f, 0.65f);
                    break;
                case 3:
                    poseStack.mulPose(Axis.YP.rotationDegrees(-41f));
                    poseStack.scale(0.8f, 0.8f, 0.8f);
                    break;
                // Slot 4 is drawn with render and BLI_MODEL rather than renderStatic, so the
                // stack's own model is ignored; it must pop its own pose before continue.
                case 4: {
                    // 180 degrees for east and west facings, 1 degree otherwise.
                    float rotation = (facing == Direction.EAST || facing == Direction.WEST) ? 180f : 1f;
                    poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
                    poseStack.scale(0.9f, 0.9f, 0.9f);
                    model = mc.getModelManager().getModel(BLI_MODEL);
                    mc.getItemRenderer().render(stack, ItemDisplayContext.GROUND, false, poseStack, bufferSource, packedLight, OverlayTexture.NO_OVERLAY, model);
                    poseStack.popPose();
                    continue;
                }
            }
            
            mc.getItemRenderer().renderStatic(stack, ItemDisplayContext.GROUND, packedLight, OverlayTexture.NO_OVERLAY, poseStack, bufferSource, level, 0);
            poseStack.popPose();
        }

        // Only the owner block entity draws the assembly grid; other bench block entities stop
        // after the display items.
        if (!CraftBenchBlock2.isAssemblyOwner(level, blockEntity.getBlockPos(), blockEntity.getBlockState())) return;

        // Real items are drawn first, then the hover outline, then ghost previews for the cells
        // still empty.
        renderAssemblyItems(blockEntity, mc, level, facing, poseStack, bufferSource, packedLight, partialTick);
        renderHoverOutline(blockEntity, mc, level, facing, poseStack, bufferSource);
        renderAssemblyPreview(blockEntity, mc, level, facing, poseStack, bufferSource, packedLight);
    }

    /** Подсветка ячейки стола, на которую смотрит игрок. */
    private void renderHoverOutline(CraftBenchBlockEntity blockEntity, Minecraft mc, Level level, Direction facing,
                                    PoseStack poseStack, MultiBufferSource bufferSource) {
        // No outline while any screen is open, or when the crosshair is not on a block.
        if (mc.screen != null || !(mc.hitResult instanceof BlockHitResult hit)) return;
        if (hit.getType() != HitResult.Type.BLOCK) return;

        BlockPos hitPos = hit.getBlockPos();
        BlockState hitState = level.getBlockState(hitPos);
        // The targeted block must resolve to this block entity as its owner, so only one renderer
        // draws the outline for a given hit.
        if (!(hitState.getBlock() instanceof CraftBenchBlock2)) return;
        BlockPos owner = CraftBenchBlock2.findAssemblyOwner(level, hitPos, hitState);
        if (owner == null || !owner.equals(blockEntity.getBlockPos())) return;

        // A negative slot means the hit point lies outside every grid cell.
        int slot = CraftBenchBlock2.getAssemblySlotFromHit(hit.getLocation(), owner, facing);
        if (slot < 0) return;

        // Uses the uncompressed cell centre, so the outline stays on the fixed cell while placed
        // items slide inward.
        double cellCenterX = GRID_CENTER_X + CraftBenchBlock2.cellOffset(slot % 3) * GRID_SPACING;
        double cellCenterZ = GRID_CENTER_Z + CraftBenchBlock2.cellOffset(slot / 3) * GRID_SPACING;
        double relX = cellCenterX - 0.5;
        double relZ = cellCenterZ - 0.5;
        double finalX, finalZ;
        switch (facing) {
            case NORTH:
            default:
                finalX = 0.5 + relX; finalZ = 0.5 + relZ;
                break;
            case SOUTH:
                finalX = 0.5 - relX; finalZ = 0.5 - relZ;
                break;
            case EAST:
                finalX = 0.5 - relZ; finalZ = 0.5 + relX;
                break;
            case WEST:
                finalX = 0.5 + relZ; finalZ = 0.5 - relX;
                break;
        }

        // Half-width 0.1575 gives a 0.315 box, leaving a 0.035 gap between neighbouring cells 0.35
        // apart.
        double half = 0.1575;
        double lift = 0.784; // чуть над поверхностью, чтобы не дралось с моделью
        // A flat box 0.001 tall in opaque green (RGBA 0.1, 1, 0.2, 1).
        LevelRenderer.renderLineBox(poseStack, bufferSource.getBuffer(RenderType.lines()),
                finalX - half, lift, finalZ - half,
                finalX + half, lift + 0.001, finalZ + half,
                0.1f, 1f, 0.2f, 1f);
    }

    private void renderAssemblyItems(CraftBenchBlockEntity blockEntity, Minecraft mc, Level level, Direction facing,
                                     PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        // Progress is hits divided by requiredHits, capped at 1; 3 of 6 hits gives 0.5.
        RecipeHolder<AssemblyRecipe> recipe = blockEntity.getSelectedAssemblyRecipe();
        float targetProgress = 0f;
        if (recipe != null && blockEntity.getAssemblyHits() > 0) {
            targetProgress = Math.min(1f, (float) blockEntity.getAssemblyHits() / recipe.value().requiredHits());
        }
        // Compression 1 keeps full spacing; at animated progress 1 it reaches 0 and every item
        // sits on the grid centre. At 0.5, a cellOffset of 1 gives X = -0.01 + 0.175 = 0.165.
        double compression = 1.0 - blockEntity.getAnimatedProgress(targetProgress, level.getGameTime() + partialTick);

        // Slot i maps to column i % 3 and row i / 3; slot 5 is column 2, row 1.
        for (int i = 0; i < CraftBenchBlockEntity.ASSEMBLY_SLOT_COUNT; i++) {
            ItemStack stack = blockEntity.getAssemblySlot(i);
            if (stack.isEmpty()) continue;
            int gridX = i % 3;
            int gridZ = i / 3;
            double lx = GRID_CENTER_X + CraftBenchBlock2.cellOffset(gridX) * GRID_SPACING * compression;
            double lz = GRID_CENTER_Z + CraftBenchBlock2.cellOffset(gridZ) * GRID_SPACING * compression;

            double relX = lx - 0.5;
            double relZ = lz - 0.5;
            double finalX, finalZ;
            float yRot;
            switch (facing) {
                default:
                case NORTH:
                    finalX = 0.5 + relX; finalZ = 0.5 + relZ; yRot = 360f;
                    break;
                case SOUTH:
                    finalX = 0.5 - relX; finalZ = 0.5 - relZ; yRot = 180f;
                    break;
                case EAST:
                    finalX = 0.5 - relZ; finalZ = 0.5 + relX; yRot = -90f;
                    break;
                case WEST:
                    finalX = 0.5 + relZ; finalZ = 0.5 - relX; yRot = 90f;
                    break;
            }
            
            // Placed items use seed 0 for model selection.
            renderLyingItem(mc, level, stack, finalX, finalZ, yRot, poseStack, bufferSource, packedLight, 0);
        }
    }

    // Границы модели после поворота и масштаба считаются один раз на модель и кэшируются,
    // чтобы не обходить все quad'ы каждый кадр.
    private static final Map<BakedModel, float[]> BOUNDS_CACHE = new WeakHashMap<>();

    /**
     * Returns {minX, maxX, minY, maxY, minZ, maxZ} of the model's vertices under finalMatrix. The
     * cache is keyed on the model alone, which holds because renderLyingItem builds the matrix
     * only from that model's ground transform and constants.
     */
    private static float[] worldBounds(BakedModel model, Matrix4f finalMatrix) {
        float[] cached = BOUNDS_CACHE.get(model);
        if (cached != null) return cached;

        // Starts from opposite extremes so the first vertex replaces every bound.
        float[] b = new float[]{Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        // A fixed seed makes quad selection repeatable for models with random variants.
        RandomSource rng = RandomSource.create(42);
        boolean found = false;
        Vector3f p = new Vector3f();
        // Runs one pass past the last direction, where side is null, to collect the quads not tied
        // to any face.
        for (int k = 0; k <= Direction.values().length; k++) {
            Direction side = (k == Direction.values().length) ? null : Direction.values()[k];
            for (BakedQuad quad : model.getQuads(null, side, rng)) {
                int[] v = quad.getVertices();
                for (int vert = 0; vert < 4; vert++) {
                    // Reads four vertices per quad with a stride of 8 ints, the first three
                    // holding x, y and z as float bits; subtracting 0.5 centres the unit-cube
                    // model on the origin.
                    p.set(Float.intBitsToFloat(v[vert * 8]) - 0.5f, Float.intBitsToFloat(v[vert * 8 + 1]) - 0.5f, Float.intBitsToFloat(v[vert * 8 + 2]) - 0.5f);
                    finalMatrix.transformPosition(p);
                    b[0] = Math.min(b[0], p.x()); b[1] = Math.max(b[1], p.x());
                    b[2] = Math.min(b[2], p.y()); b[3] = Math.max(b[3], p.y());
                    b[4] = Math.min(b[4], p.z()); b[5] = Math.max(b[5], p.z());
                    found = true;
                }
            }
        }
        // A model with no quads falls back to a unit cube centred on the origin.
        if (!found) b = new float[]{-0.5f, 0.5f, -0.5f, 0.5f, -0.5f, 0.5f};
        BOUNDS_CACHE.put(model, b);
        return b;
    }

    private void renderLyingItem(Minecraft mc, Level level, ItemStack stack, double x, double z, float yRot,
                                 PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int seed) {
        // Resolves the model for this stack and seed, which may differ from the item's base model.
        BakedModel model = mc.getItemRenderer().getModel(stack, level, null, seed);

        // Та же GROUND-трансформация, что применит рендерер ниже; из неё берётся смещение
        PoseStack probe = new PoseStack();
        // Applies the GROUND display transform to a fresh stack only to read the matrix
        // renderStatic will use.
        model.getTransforms().getTransform(ItemDisplayContext.GROUND).apply(false, probe);
        Vector3f translation = new Vector3f();
        probe.last().pose().getTranslation(translation);

        // Полная матрица: вершины модели (центрированные вокруг 0,0,0) -> пространство блока.
        Matrix4f groundMat = new Matrix4f(probe.last().pose());
        groundMat.setTranslation(0, 0, 0); // только поворот+масштаб, без смещения
        // Same order as the pose built below: X rotation of 90 degrees, then the scale, then the
        // ground rotation and scale that renderStatic adds.
        Matrix4f finalMatrix = new Matrix4f().rotateX((float) Math.toRadians(90)).scale(ASSEMBLY_ITEM_SCALE).mul(groundMat);

        float[] b = worldBounds(model, finalMatrix);
        poseStack.pushPose();
        // Centres the bounds horizontally on (x, z) and puts their lowest point on the table; a
        // minimum Y of -0.05 gives a translation of 0.83.
        poseStack.translate((x - (b[0] + b[1]) / 2), TABLE_SURFACE_Y - b[2], (z - (b[4] + b[5]) / 2));
        poseStack.mulPose(Axis.XP.rotationDegrees(90f));
        poseStack.scale(ASSEMBLY_ITEM_SCALE, ASSEMBLY_ITEM_SCALE, ASSEMBLY_ITEM_SCALE);
        // Cancels the ground translation renderStatic will add, so the drawn item matches the
        // bounds, which were measured without it.
        poseStack.translate(-translation.x(), -translation.y(), -translation.z());
        mc.getItemRenderer().renderStatic(stack, ItemDisplayContext.GROUND, packedLight, OverlayTexture.NO_OVERLAY, poseStack, bufferSource, level, seed);
        poseStack.popPose();
    }

    private void renderAssemblyPreview(CraftBenchBlockEntity blockEntity, Minecraft mc, Level level, Direction facing,
                                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Previews need a selected recipe id that still resolves to a recipe in this level.
        ResourceLocation recipeId = blockEntity.getSelectedAssemblyRecipeId();
        if (recipeId == null) return;

        RecipeHolder<AssemblyRecipe> recipe = AssemblyRecipes.find(level, recipeId);
        if (recipe == null) return;

        AssemblyRecipe r = recipe.value();

        // Любой слой подменяется полупрозрачным entityTranslucent, альфа вершин умножается на GHOST_ALPHA
        MultiBufferSource ghostBufferSource = new MultiBufferSource() {
            @Override
            public VertexConsumer getBuffer(RenderType renderType) {
                VertexConsumer parent = bufferSource.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
                return new AlphaVertexConsumer(parent, GHOST_ALPHA);
            }
        };

        // Previews only cells that are empty and whose recipe ingredient is non-empty with at
        // least one item.
        for (int i = 0; i < CraftBenchBlockEntity.ASSEMBLY_SLOT_COUNT; i++) {
            ItemStack existing = blockEntity.getAssemblySlot(i);
            if (!existing.isEmpty()) continue; // уже положено — настоящий предмет рисуется в renderAssemblyItems

            Ingredient ingredient = r.ingredientAt(i);
            if (ingredient.isEmpty()) continue;

            // Only the first variant is shown, so the preview does not cycle through alternatives.
            ItemStack[] variants = ingredient.getItems();
            if (variants.length == 0 || variants[0].isEmpty()) continue;

            // Copied so setCount(1) leaves the stack returned by the ingredient untouched.
            ItemStack preview = variants[0].copy();
            preview.setCount(1);

            int gridX = i % 3;
            int gridZ = i / 3;
            // No compression here: previews stay at full spacing, unlike the placed items.
            double lx = GRID_CENTER_X + CraftBenchBlock2.cellOffset(gridX) * GRID_SPACING;
            double lz = GRID_CENTER_Z + CraftBenchBlock2.cellOffset(gridZ) * GRID_SPACING;

            double relX = lx - 0.5;
            double relZ = lz - 0.5;
            double finalX, finalZ;
            float yRot;
            switch (facing) {
                default:
                case NORTH:
                    finalX = 0.5 + relX; finalZ = 0.5 + relZ; yRot = 360f;
                    break;
                case SOUTH:
                    finalX = 0.5 - relX; finalZ = 0.5 - relZ; yRot = 180f;
                    break;
                case EAST:
                    finalX = 0.5 - relZ; finalZ = 0.5 + relX; yRot = -90f;
                    break;
                case WEST:
                    finalX = 0.5 + relZ; finalZ = 0.5 - relX; yRot = 90f;
                    break;
            }
            
            // Passes the slot index as the seed, so each cell's preview picks its model variant
            // consistently.
            renderLyingItem(mc, level, preview, finalX, finalZ, yRot, poseStack, ghostBufferSource, packedLight, i);
        }
    }

    /** Умножает альфа-канал каждой вершины на заданный коэффициент. */
    private static class AlphaVertexConsumer implements VertexConsumer {
        /**
         * Every method forwards to this consumer and returns the wrapper, so chained calls keep
         * passing through setColor's alpha scaling instead of going straight to the delegate.
         */
        private final VertexConsumer delegate;
        private final float alpha;

        private AlphaVertexConsumer(VertexConsumer delegate, float alpha) {
            this.delegate = delegate;
            this.alpha = alpha;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            delegate.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            // Rounds the scaled alpha; with 0.5, an alpha of 255 becomes 128 and 1 becomes 1.
            int newAlpha = Math.round(a * alpha);
            delegate.setColor(r, g, b, newAlpha);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            delegate.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            delegate.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            delegate.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            delegate.setNormal(x, y, z);
            return this;
        }
    }
}
