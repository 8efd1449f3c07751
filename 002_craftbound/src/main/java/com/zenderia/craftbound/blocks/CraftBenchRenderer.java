/*
 * Draws a crafting bench's block entity on the client: the tool stacks at hand-tuned spots on the
 * bench, and, only on the bench block that owns the assembly grid, the grid items, a green outline
 * on the cell being looked at and faded previews of the selected recipe's missing ingredients.
 * Every position is first worked out in a local frame where the bench faces north, then turned
 * about the block center (0.5, 0.5) by the FACING property, using the same four-way mapping in
 * each method. Grid cells come from CraftBenchBlock2's center, spacing and cellOffset, so what is
 * drawn lines up with what that block hit-tests. Grid items are laid flat by renderLyingItem,
 * which measures each model's transformed bounds once and caches them to center the item and rest
 * it on the table.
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
 * Client-side renderer for the Craftbench BlockEntity.
 * Renders the 5 crafting slot items on top of the fixed bench model,
 * and renders the assembly table items in a 3×3 grid that draws
 * together toward the center as the player hits them.
 */
public class CraftBenchRenderer implements BlockEntityRenderer<CraftBenchBlockEntity> {
    /**
     * Standalone model looked up by id; slot 4 is drawn with this model instead of the one its
     * stack would normally pick.
     */
    private static final ModelResourceLocation BLI_MODEL =
            new ModelResourceLocation(
                    ResourceLocation.fromNamespaceAndPath("craftbound", "item/bli"),
                    "standalone");

    /**
     * Grid geometry is shared with CraftBenchBlock2 so drawn cells match the cells that block
     * hit-tests.
     */
    private static final double GRID_CENTER_X = CraftBenchBlock2.GRID_CENTER_X;
    private static final double GRID_CENTER_Z = CraftBenchBlock2.GRID_CENTER_Z;
    /**
     * Distance between neighbouring cell centers, the spacing that CraftBenchBlock2 hit-tests.
     */
    private static final double GRID_SPACING = CraftBenchBlock2.GRID_SPACING;
    /**
     * Height, in block units, where a lying item's lowest point is placed; the hover outline sits
     * just above it.
     */
    private static final double TABLE_SURFACE_Y = 0.78;
    /**
     * Subtracted from every tool's local X before rotation, so all tools move together along the
     * bench's own axis.
     */
    private static final double TOOLS_SHIFT_RIGHT = 0.2;
    /**
     * Used both in the bounds matrix and in the real pose; if the two differ, the measured box no
     * longer fits the mesh and items float or sink.
     */
    private static final float ASSEMBLY_ITEM_SCALE = 0.46f;
    /**
     * Multiplies each vertex alpha in previews, e.g. an opaque 255 becomes round(127.5) = 128.
     */
    private static final float GHOST_ALPHA = 0.50f;

    /**
     * The context is not kept; the renderer holds no per-instance state.
     */
    public CraftBenchRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(CraftBenchBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Minecraft minecraft = Minecraft.getInstance();
        Level level = blockEntity.getLevel();

        // The level is needed below for renderStatic, game time and ownership checks, so nothing
        // is drawn without one.
        if (level == null) return;

        // Facing is read once and drives every placement and rotation in this frame.
        Direction facing = blockEntity.getBlockState().getValue(CraftBenchBlock2.FACING);

        // Render craft slot items
        for (int slot = 0; slot < 5; slot++) {
            ItemStack stack = blockEntity.getItem(slot);
            // Empty tool slots are skipped entirely, so no pose is pushed for them.
            if (stack.isEmpty()) continue;

            double itemX, itemZ, heightOffset;
            // Each tool has its own offset from the table center so they
            // don't stack on top of each other at the same location.
            switch (slot) {
                // Offsets are local, north-facing X/Z before the shift and rotation; heightOffset
                // is the absolute Y inside the block. Slot 0 facing north: X 0.80 - 0.2 = 0.60, Z
                // 0.75, so it is drawn at (0.60, 1.12, 0.75).
                case 0 -> { itemX = 0.80; itemZ = 0.75; heightOffset = 1.12; }
                case 1 -> { itemX = -0.38; itemZ = -0.07; heightOffset = 0.65; }
                case 2 -> { itemX = -0.37; itemZ = 0.85; heightOffset = 1.00; }
                case 3 -> { itemX = 0.72; itemZ = 0.62; heightOffset = 0.85; }
                case 4 -> { itemX = 0.0; itemZ = 0.5; heightOffset = 0.77; }   // BLI (center)
                // Not reached while the loop stops at 5; it only keeps itemX, itemZ and
                // heightOffset definitely assigned.
                default -> { continue; }
            }

            // Nudge tools when facing west/east so they don't overlap
            double dx = 0, dz = 0;
            // Nudges are added in local space before rotation, so they turn with the bench.
            if (facing == Direction.WEST || facing == Direction.EAST) {
                switch (slot) {
                    case 1 -> { dx = 0.2; }   // +x in local space
                    case 2 -> { dx = 0.1; dz = -0.1; } // +x -z in local space
                    case 3 -> { dx = -0.06; dz = -0.06; } // -x -z in local space
                }
            }
            itemX += dx - TOOLS_SHIFT_RIGHT;
            itemZ += dz;

            double localDx = itemX - 0.5;
            double localDz = itemZ - 0.5;

            double renderX, renderZ;
            // Rotates the local offset from the center: north keeps it, south negates both, east
            // maps (dx, dz) to (-dz, dx), west to (dz, -dx). Slot 0 facing east: localDx 0.10,
            // localDz 0.25 gives (0.25, 0.60).
            switch (facing) {
                case NORTH -> {
                    renderX = 0.5 + localDx;
                    renderZ = 0.5 + localDz;
                }
                case SOUTH -> {
                    renderX = 0.5 - localDx;
                    renderZ = 0.5 - localDz;
                }
                case EAST -> {
                    renderX = 0.5 - localDz;
                    renderZ = 0.5 + localDx;
                }
                case WEST -> {
                    renderX = 0.5 + localDz;
                    renderZ = 0.5 - localDx;
                }
                // Any other direction falls back to the north mapping.
                default -> {
                    renderX = 0.5 + localDx;
                    renderZ = 0.5 + localDz;
                }
            }

            // Each slot gets its own push and pop so transforms do not build up across slots.
            poseStack.pushPose();

            poseStack.translate(renderX, heightOffset, renderZ);
            // Yaw from the facing turns the item with the bench; the per-slot rotations below are
            // then relative to it.
            poseStack.mulPose(Axis.YP.rotationDegrees(facing.toYRot()));

            // Per-slot tilt and scale are applied after the translation, so they spin the item
            // about its own spot.
            switch (slot) {
                case 0 -> {
                    poseStack.mulPose(Axis.ZP.rotationDegrees(180));
                    poseStack.mulPose(Axis.YP.rotationDegrees(-45));
                    poseStack.scale(1.3f, 1.3f, 1.3f);
                }
                case 1 -> {
                    poseStack.mulPose(Axis.ZP.rotationDegrees(230));
                    poseStack.scale(0.95f, 0.95f, 0.95f);
                }
                case 2 -> {
                    poseStack.mulPose(Axis.YP.rotationDegrees(52));
                    poseStack.mulPose(Axis.ZP.rotationDegrees(13));
                    poseStack.mulPose(Axis.XP.rotationDegrees(171));
                    poseStack.scale(0.65f, 0.65f, 0.65f);
                }
                case 3 -> {
                    poseStack.mulPose(Axis.YP.rotationDegrees(-41));
                    poseStack.scale(0.8f, 0.8f, 0.8f);
                }
                case 4 -> { // BLI — rendered with its standalone model
                    float blRot = facing == Direction.EAST || facing == Direction.WEST ? 180f : 1f;
                    poseStack.mulPose(Axis.YP.rotationDegrees(blRot));
                    poseStack.scale(0.9f, 0.9f, 0.9f);
                    BakedModel blModel =
                            minecraft.getModelManager().getModel(BLI_MODEL);
                    // Passing the model explicitly skips the stack's own model lookup; GROUND
                    // still applies that model's ground transform.
                    minecraft.getItemRenderer().render(stack, ItemDisplayContext.GROUND, false,
                            poseStack, bufferSource, packedLight, OverlayTexture.NO_OVERLAY, blModel);
                    // Must pop here because continue skips the shared popPose at the end of the
                    // loop.
                    poseStack.popPose();
                    continue;
                }
            }

            // Seed 0 is used for every tool, so model selection does not vary between frames.
            minecraft.getItemRenderer().renderStatic(stack, ItemDisplayContext.GROUND,
                    packedLight, OverlayTexture.NO_OVERLAY, poseStack, bufferSource, level, 0);

            poseStack.popPose();
        }

        // Only render assembly items on the claimed origin bench block
        if (!CraftBenchBlock2.isAssemblyOwner(level, blockEntity.getBlockPos(), blockEntity.getBlockState())) {
            // Tools are already drawn by now; only the grid, outline and previews depend on
            // ownership.
            return;
        }

        // Render assembly table items in a 3×3 grid that draws together as hits accumulate
        renderAssemblyItems(blockEntity, minecraft, level, facing, poseStack, bufferSource, packedLight, partialTick);

        // Draw subtle outline on the cell the player is looking at (lines only — no fill)
        renderHoverOutline(blockEntity, minecraft, level, facing, poseStack, bufferSource);

        // Render ghosted preview of the selected recipe in remaining slots
        renderAssemblyPreview(blockEntity, minecraft, level, facing, poseStack, bufferSource, packedLight);
    }

    /**
     * Renders a subtle green outline box on the assembly cell the player is looking at.
     */
    private void renderHoverOutline(CraftBenchBlockEntity blockEntity, Minecraft minecraft, Level level,
                                    Direction facing, PoseStack poseStack, MultiBufferSource bufferSource) {
        // The outline is suppressed while any screen is open.
        if (!(minecraft.screen == null)) return;

        HitResult hr = minecraft.hitResult;
        // The hit result may be null, an entity hit or a miss; the pattern match rejects anything
        // that is not a block hit.
        if (!(hr instanceof BlockHitResult bhr)) return;
        // A BlockHitResult can still report MISS, so its type is checked as well.
        if (hr.getType() != HitResult.Type.BLOCK) return;

        BlockPos hitPos = bhr.getBlockPos();
        BlockState hitState = level.getBlockState(hitPos);
        if (!(hitState.getBlock() instanceof CraftBenchBlock2)) return;

        BlockPos originPos = CraftBenchBlock2.findAssemblyOwner(level, hitPos, hitState);
        // findAssemblyOwner maps whichever bench block was hit to the owner; only the owner's
        // renderer draws, so the outline appears once.
        if (originPos == null || !originPos.equals(blockEntity.getBlockPos())) return;

        int slot = CraftBenchBlock2.getAssemblySlotFromHit(hr.getLocation(), originPos, facing);
        // A negative slot means the hit point lies outside every cell.
        if (slot < 0) return;

        // Slots fill row by row, three columns wide: slot 5 is column 2, row 1.
        int col = slot % 3;
        int row = slot / 3;

        // Full spacing with no contraction factor, so the outline marks the cell's resting
        // position even while items draw together.
        double localX = GRID_CENTER_X + CraftBenchBlock2.cellOffset(col) * GRID_SPACING;
        double localZ = GRID_CENTER_Z + CraftBenchBlock2.cellOffset(row) * GRID_SPACING;

        // Rotate to world space
        double dx = localX - 0.5;
        double dz = localZ - 0.5;
        double worldX, worldZ;
        switch (facing) {
            case NORTH -> { worldX = 0.5 + dx; worldZ = 0.5 + dz; }
            case SOUTH -> { worldX = 0.5 - dx; worldZ = 0.5 - dz; }
            case EAST -> { worldX = 0.5 - dz; worldZ = 0.5 + dx; }
            case WEST -> { worldX = 0.5 + dz; worldZ = 0.5 - dx; }
            default -> { worldX = 0.5 + dx; worldZ = 0.5 + dz; }
        }

        // Half-width of the outline box, slightly smaller than a grid cell
        double half = 0.11025;
        // Lifted 0.004 above the table top so the lines do not z-fight with it; the box is only
        // 0.001 tall, so it reads as a flat square.
        double yBase = TABLE_SURFACE_Y + 0.004;
        double maxY = yBase + 0.001;

        VertexConsumer lines =
                bufferSource.getBuffer(RenderType.lines());
        // Coordinates are relative to the block origin, since the pose stack already sits at this
        // block; the RGBA is opaque green.
        LevelRenderer.renderLineBox(poseStack, lines,
                worldX - half, yBase, worldZ - half,
                worldX + half, maxY, worldZ + half,
                0.1f, 1.0f, 0.2f, 1.0f);
    }

    private void renderAssemblyItems(CraftBenchBlockEntity blockEntity, Minecraft minecraft, Level level,
                                     Direction facing, PoseStack poseStack, MultiBufferSource bufferSource,
                                     int packedLight, float partialTick) {
        RecipeHolder<AssemblyRecipe> sel = blockEntity.getSelectedAssemblyRecipe();
        float targetProgress = 0f;
        // No recipe or zero hits leaves the target at 0. Otherwise hits / requiredHits is clamped
        // to 1: 3 of 6 gives 0.5, and a required count of 0 gives Infinity, which also clamps to
        // 1.
        if (sel != null && blockEntity.getAssemblyHits() > 0) {
            targetProgress = Math.min(1f, (float) blockEntity.getAssemblyHits() / sel.value().requiredHits());
        }
        // Partial tick is added to the game time so the displayed value can change between ticks.
        float displayProgress = blockEntity.getAnimatedProgress(targetProgress, level.getGameTime() + partialTick);
        // t scales every cell offset: 1 keeps the full spread, 0 pulls all items to the grid
        // center; progress 0.5 puts each item halfway in.
        double t = 1.0 - displayProgress;

        for (int i = 0; i < CraftBenchBlockEntity.ASSEMBLY_SLOT_COUNT; i++) {
            ItemStack stack = blockEntity.getAssemblySlot(i);
            if (stack.isEmpty()) continue;

            int col = i % 3;
            int row = i / 3;

            double localX = GRID_CENTER_X + CraftBenchBlock2.cellOffset(col) * GRID_SPACING * t;
            double localZ = GRID_CENTER_Z + CraftBenchBlock2.cellOffset(row) * GRID_SPACING * t;

            // Rotate local offset so items stay aligned to their cells after bench rotation
            double dx = localX - 0.5;
            double dz = localZ - 0.5;

            double finalX;
            double finalZ;
            float rotation;

            switch (facing) {
                case NORTH -> {
                    finalX = 0.5 + dx;
                    finalZ = 0.5 + dz;
                    rotation = 360f;
                }
                case SOUTH -> {
                    // 180 degree rotation: (dx, dz) -> (-dx, -dz)
                    finalX = 0.5 - dx;
                    finalZ = 0.5 - dz;
                    rotation = 180f;
                }
                case EAST -> {
                    // 90 degree clockwise: (dx, dz) -> (-dz, dx)
                    finalX = 0.5 - dz;
                    finalZ = 0.5 + dx;
                    rotation = -90f;
                }
                case WEST -> {
                    // 90 degree counter-clockwise: (dx, dz) -> (dz, -dx)
                    finalX = 0.5 + dz;
                    finalZ = 0.5 - dx;
                    rotation = 90f;
                }
                default -> {
                    finalX = 0.5 + dx;
                    finalZ = 0.5 + dz;
                    rotation = 0f;
                }
            }

            // Seed 0 for every grid item, unlike the previews, which pass their slot index.
            renderLyingItem(minecraft, level, stack, finalX, finalZ, rotation, poseStack, bufferSource, packedLight, 0);
        }
    }

    /**
     * Bounds are stored per baked model; weak keys let an entry go once its model is no longer
     * referenced elsewhere.
     */
    private static final Map<BakedModel, float[]> BOUNDS_CACHE = new WeakHashMap<>();

    /**
     * Returns {minX, maxX, minY, maxY, minZ, maxZ} of all quad vertices after centering and
     * transforming by matrix; a cached model returns its stored array without recomputing.
     */
    private static float[] worldBounds(BakedModel model,
                                       Matrix4f matrix) {
        float[] cached = BOUNDS_CACHE.get(model);
        if (cached != null) return cached;
        // Starting from inverted extremes lets the first vertex set both the minimum and the
        // maximum.
        float[] b = {
                Float.MAX_VALUE, -Float.MAX_VALUE,
                Float.MAX_VALUE, -Float.MAX_VALUE,
                Float.MAX_VALUE, -Float.MAX_VALUE
        };
        // A fixed seed keeps quad selection repeatable for models that vary by random.
        RandomSource random = RandomSource.create(42);
        boolean any = false;
        // The loop runs one step past the six directions; that last step uses a null direction to
        // include the unculled quads.
        for (int i = 0; i <= Direction.values().length; i++) {
            Direction dir = i == Direction.values().length
                    ? null : Direction.values()[i];
            for (BakedQuad quad : model.getQuads(null, dir, random)) {
                // Each vertex is read as 8 ints, with the position's float bits in the first
                // three.
                int[] verts = quad.getVertices();
                for (int v = 0; v < 4; v++) {
                    // Subtracting 0.5 centers the model's 0..1 cube on the origin, matching the
                    // item renderer's own centering.
                    Vector3f p = new Vector3f(
                            Float.intBitsToFloat(verts[v * 8]) - 0.5f,
                            Float.intBitsToFloat(verts[v * 8 + 1]) - 0.5f,
                            Float.intBitsToFloat(verts[v * 8 + 2]) - 0.5f);
                    matrix.transformPosition(p);
                    b[0] = Math.min(b[0], p.x());
                    b[1] = Math.max(b[1], p.x());
                    b[2] = Math.min(b[2], p.y());
                    b[3] = Math.max(b[3], p.y());
                    b[4] = Math.min(b[4], p.z());
                    b[5] = Math.max(b[5], p.z());
                    any = true;
                }
            }
        }
        // A model with no quads falls back to a unit cube centered on the origin.
        if (!any) b = new float[]{-0.5f, 0.5f, -0.5f, 0.5f, -0.5f, 0.5f};
        BOUNDS_CACHE.put(model, b);
        return b;
    }

    /**
     * Renders an item quad-style, rotated so it lies flat ON TOP of the table
     * (not inclining into it). The item's mesh is read directly from its
     * BakedModel, and the full rest-pose transform (ground scale + offset) is
     * computed mathematically so the world-space AABB is known exactly.
     */
    private void renderLyingItem(Minecraft minecraft, Level level, ItemStack stack,
                                 double worldX, double worldZ, float rotation,
                                 PoseStack poseStack, MultiBufferSource buffer,
                                 int packedLight, int seed) {
        // The model is resolved for this stack, with the seed passed through.
        BakedModel model =
                minecraft.getItemRenderer().getModel(stack, level, null, seed);

        // Apply the "ground" transform to a scratch PoseStack to read its
        // translation and its rotation/scale part.
        PoseStack groundPose = new PoseStack();
        model.getTransforms().getTransform(ItemDisplayContext.GROUND).apply(false, groundPose);
        Vector3f t = new Vector3f();
        // The ground transform's translation is taken out here and cancelled later in the real
        // pose.
        groundPose.last().pose().getTranslation(t);
        // The upper-left 3×3 holds the ground rotation and scale without translation.
        org.joml.Matrix3f rs = new org.joml.Matrix3f(groundPose.last().pose());

        // Rebuilt as a 4×4 with zero translation, so the measured box excludes the ground offset,
        // which the pose cancels with -t below.
        Matrix4f groundMat = new Matrix4f();
        groundMat.m00(rs.m00);
        groundMat.m01(rs.m01);
        groundMat.m02(rs.m02);
        groundMat.m10(rs.m10);
        groundMat.m11(rs.m11);
        groundMat.m12(rs.m12);
        groundMat.m20(rs.m20);
        groundMat.m21(rs.m21);
        groundMat.m22(rs.m22);
        groundMat.setTranslation(0, 0, 0);

        // World-space AABB of: rotateX(90) then scale then grounded-offset
        Matrix4f finalMatrix = new Matrix4f()
                .rotateX((float) Math.toRadians(90))
                .scale(ASSEMBLY_ITEM_SCALE)
                .mul(groundMat);
        // box is in block-relative units around the origin, after the lay-flat rotation and scale.
        float[] box = worldBounds(model, finalMatrix);

        // If box X spans -0.1 to 0.2, its center 0.05 is subtracted so the item centers on worldX;
        // Y shifts by TABLE_SURFACE_Y - minY, so the lowest point lands on 0.78.
        poseStack.pushPose();

        // Center the item on the cell and rest its lowest point on the table surface.
        poseStack.translate(
                worldX - (box[0] + box[1]) / 2.0,
                TABLE_SURFACE_Y - box[2],
                worldZ - (box[4] + box[5]) / 2.0
        );
        // Rotation then scale match finalMatrix's order; the -t translation cancels the offset the
        // GROUND transform adds back inside renderStatic, so the drawn mesh matches the measured
        // box.
        poseStack.mulPose(Axis.XP.rotationDegrees(90));
        poseStack.scale(ASSEMBLY_ITEM_SCALE, ASSEMBLY_ITEM_SCALE, ASSEMBLY_ITEM_SCALE);
        poseStack.translate(-t.x(), -t.y(), -t.z());

        minecraft.getItemRenderer().renderStatic(
                stack, ItemDisplayContext.GROUND,
                packedLight, OverlayTexture.NO_OVERLAY,
                poseStack, buffer, level, seed
        );
        poseStack.popPose();
    }

    private void renderAssemblyPreview(CraftBenchBlockEntity blockEntity, Minecraft minecraft, Level level,
                                       Direction facing, PoseStack poseStack, MultiBufferSource bufferSource,
                                       int packedLight) {
        ResourceLocation selectedId = blockEntity.getSelectedAssemblyRecipeId();
        // No selected recipe means no previews.
        if (selectedId == null) return;

        RecipeHolder<AssemblyRecipe> holder = AssemblyRecipes.find(level, selectedId);
        // The stored id may not resolve to a recipe; nothing is previewed then.
        if (holder == null) return;

        AssemblyRecipe recipe = holder.value();

        // Capture bufferSource for a ghost VertexConsumer that fades every quad
        // reaching the final translucent buffer.
        MultiBufferSource ghostBufferSource = new MultiBufferSource() {
            // Every requested render type is swapped for a translucent one on the block atlas and
            // wrapped so its alpha is scaled.
            @Override
            public VertexConsumer getBuffer(RenderType renderType) {
                // Use a translucent buffer so the color alpha is respected by the
                // shader/blend pipeline instead of being ignored by block rendering.
                VertexConsumer real = bufferSource.getBuffer(
                        RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
                return new AlphaVertexConsumer(real, GHOST_ALPHA);
            }
        };

        for (int i = 0; i < CraftBenchBlockEntity.ASSEMBLY_SLOT_COUNT; i++) {
            // Ghosts fill only empty cells; a placed item hides its cell's preview.
            if (!blockEntity.getAssemblySlot(i).isEmpty()) continue;

            Ingredient ing = recipe.ingredientAt(i);
            if (ing.isEmpty()) continue;

            ItemStack[] choices = ing.getItems();
            // The first listed choice is shown; ingredients with no items, or an empty first item,
            // are skipped.
            if (choices.length == 0 || choices[0].isEmpty()) continue;

            // Copied so setting the count to 1 leaves the ingredient's own stack untouched.
            ItemStack ghostStack = choices[0].copy();
            ghostStack.setCount(1);

            int col = i % 3;
            int row = i / 3;

            // Full spacing with no contraction factor, so ghosts stay at the resting cell
            // positions.
            double localX = GRID_CENTER_X + CraftBenchBlock2.cellOffset(col) * GRID_SPACING;
            double localZ = GRID_CENTER_Z + CraftBenchBlock2.cellOffset(row) * GRID_SPACING;

            double dx = localX - 0.5;
            double dz = localZ - 0.5;
            double finalX, finalZ;
            float rotation;

            switch (facing) {
                case NORTH -> { finalX = 0.5 + dx; finalZ = 0.5 + dz; rotation = 360f; }
                case SOUTH -> { finalX = 0.5 - dx; finalZ = 0.5 - dz; rotation = 180f; }
                case EAST -> { finalX = 0.5 - dz; finalZ = 0.5 + dx; rotation = -90f; }
                case WEST -> { finalX = 0.5 + dz; finalZ = 0.5 - dx; rotation = 90f; }
                default -> { finalX = 0.5 + dx; finalZ = 0.5 + dz; rotation = 0f; }
            }

            // The alpha is applied by the ghost buffer's VertexConsumer wrapper.
            renderLyingItem(minecraft, level, ghostStack, finalX, finalZ, rotation,
                    poseStack, ghostBufferSource, packedLight, i);
        }
    }

    /**
     * Wraps a VertexConsumer so every vertex passes through with a scaled alpha.
     */
    private static class AlphaVertexConsumer implements VertexConsumer {
        /**
         * Receives every call unchanged except the alpha passed to setColor.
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
            // Returning the wrapper rather than the delegate's result keeps chained calls,
            // including setColor, going through the alpha scaling.
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int originalAlpha) {
            // The alpha scaling happens here, e.g. 200 × 0.5 = 100.
            int newAlpha = Math.round(originalAlpha * alpha);
            delegate.setColor(red, green, blue, newAlpha);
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
