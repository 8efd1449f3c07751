/*
 * Draws the Clay Table's clay figure, recipe ghost, button highlight, brush outline and pickup
 * label each frame. The pickup label is drawn first and billboards itself to the camera.
 * Everything else is drawn inside one pose turned by the block's facing about the block centre:
 * the button highlight, then opaque clay voxels, then translucent ghost voxels for template cells
 * still missing clay, then the brush outline. Voxels are built face by face, and a face is skipped
 * where the neighbouring cell counts as filled. For ghost cells, template cells also count as
 * filled, which hides faces shared with other ghost or clay cells.
 */
package com.zenderia.craftbound.blocks;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/// Renders the Clay Table's 16³ clay figure as textured voxels above the block
/// (x,z ∈ [0,1], y from 1.25), plus, while a recipe is selected, the remaining
/// template cells as a translucent ghost and the brush outline. Also draws the
/// hovered button highlight and the pickup label.
public class ClayTableRenderer implements BlockEntityRenderer<ClayTableBlockEntity> {

    /**
     * One texture serves both clay and ghost; each face samples a single 1/16 cell of it, chosen
     * by FACE_PIXEL.
     */
    private static final ResourceLocation CLAY_TEXTURE = ResourceLocation.fromNamespaceAndPath("craftbound",
            "textures/item/texture.png");
    private static final int RES = 16;
    /**
     * One voxel is 1/16 = 0.0625 blocks.
     */
    private static final float PX = 1f / RES;
    /**
     * 1 + 4/16 = 1.25, so voxel layer 0 starts a quarter block above the block's top.
     */
    private static final float Y0 = 1f + PX * 4;

    /// Texture cell (in 1/16 units) per face index as used by cube(): -Z, +X, +Z, -X, +Y, -Y.
    private static final int[][] FACE_PIXEL = {
            {0, 0}, {0, 1}, {1, 0}, {1, 1}, {0, 2}, {2, 0},
    };

    /**
     * Nothing from the context is needed; all drawing data comes from the block entity and the
     * client.
     */
    public ClayTableRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public AABB getRenderBoundingBox(ClayTableBlockEntity table) {
        // Reaches one block out on x and z and 2.5 up. For pos (10,64,10) the box is (9,64,9) to
        // (12,66.5,12), which keeps the label at y+2.4 inside it.
        BlockPos pos = table.getBlockPos();
        // The figure and label sit above the block; extend the box so they aren't culled.
        return new AABB(pos.getX() - 1, pos.getY(), pos.getZ() - 1,
                pos.getX() + 2, pos.getY() + 2.5, pos.getZ() + 2);
    }

    @Override
    public void render(ClayTableBlockEntity table, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        RecipeHolder<ClayFormingRecipe> holder = table.getSelectedRecipe();

        // The figure rotates with the block's facing, about the block centre.
        Direction facing = table.getBlockState().getValue(ClayTableBlock.FACING);
        // The yaw is applied about the vertical axis below; NORTH and any non-horizontal value
        // leave the figure unturned.
        float yaw = switch (facing) {
            case SOUTH -> 180f;
            case EAST -> -90f;
            case WEST -> 90f;
            default -> 0f; // NORTH
        };

        // Pickup hint once the figure is complete.
        if (table.isComplete()) {
            // Drawn before the facing rotation is pushed, since the label orients itself to the
            // camera.
            renderPickupLabel(table, poseStack, buffers, packedLight);
        }

        // Translate, rotate, translate back turns the table-local space about (0.5, y, 0.5)
        // without moving it.
        poseStack.pushPose();
        poseStack.translate(0.5, 0, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.translate(-0.5, 0, -0.5);
        renderButtonHighlight(table, facing, poseStack, buffers);

        // This early exit must pop the pose pushed above to keep the stack balanced.
        if (table.getClayCount() == 0 && holder == null) {
            poseStack.popPose();
            return;
        }

        // Captured once after all transforms and shared by every cube.
        PoseStack.Pose pose = poseStack.last();

        if (table.getClayCount() > 0) {
            // Placed clay, drawn opaque.
            VertexConsumer clay = buffers.getBuffer(RenderType.entityCutoutNoCull(CLAY_TEXTURE));
            for (int y = 0; y < RES; y++) {
                for (int z = 0; z < RES; z++) {
                    for (int x = 0; x < RES; x++) {
                        if (table.hasClay(x, y, z)) {
                            // With shape null, faces are culled only against clay neighbours;
                            // alpha 255 keeps the clay opaque.
                            cube(clay, pose, table, null, x, y, z, packedLight, 255);
                        }
                    }
                }
            }
        }

        // Template cells still missing clay are drawn as a translucent ghost; the
        // lowest unfinished layer is brighter than the rest.
        if (holder != null) {
            ClayFormingRecipe recipe = holder.value();
            VertexConsumer ghost = buffers.getBuffer(RenderType.entityTranslucent(CLAY_TEXTURE));
            // The lowest y with a template cell that still lacks clay, or -1 if none. The x loop
            // breaks and the outer loop conditions stop the search. For example, if layers 0 and 1
            // are fully clayed and layer 2 has a gap, nextLayer is 2.
            int nextLayer = -1;
            for (int y = 0; y < RES && nextLayer < 0; y++) {
                for (int z = 0; z < RES && nextLayer < 0; z++) {
                    for (int x = 0; x < RES; x++) {
                        if (table.hasTemplate(x, y, z) && !table.hasClay(x, y, z)) {
                            nextLayer = y;
                            break;
                        }
                    }
                }
            }
            for (int y = 0; y < RES; y++) {
                for (int z = 0; z < RES; z++) {
                    for (int x = 0; x < RES; x++) {
                        if (table.hasTemplate(x, y, z) && !table.hasClay(x, y, z)) {
                            // Passing the recipe makes filled() count template cells too, so no
                            // face is drawn between two ghost cells or between ghost and clay. The
                            // next layer gets alpha 140 and all other layers 60.
                            cube(ghost, pose, table, recipe, x, y, z, packedLight, y == nextLayer ? 140 : 60);
                        }
                    }
                }
            }

            // Called inside the rotated pose, so brush coordinates are in the same table-local
            // space as the voxels.
            renderBrushOutline(table, facing, poseStack, buffers);
        }
        poseStack.popPose();
    }

    private void renderPickupLabel(ClayTableBlockEntity table, PoseStack poseStack, MultiBufferSource buffers,
                                   int packedLight) {
        Minecraft minecraft = Minecraft.getInstance();
        Component text = Component.literal("Right click to pick up");
        poseStack.pushPose();
        // Above the figure, facing the camera.
        poseStack.translate(0.5, 2.4, 0.5);
        // Turning the pose by the camera orientation keeps the text facing the viewer.
        poseStack.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());
        // Negative X and Y scales flip font space, where Y points down, into world space; each
        // font pixel becomes 0.02 blocks.
        poseStack.scale(-0.02f, -0.02f, 0.02f);
        // Shifting left by half the text width centres the label on the block.
        float x = -minecraft.font.width(text) / 2f;
        // SEE_THROUGH keeps the label visible through blocks, and FULL_BRIGHT lights it
        // independently of packedLight.
        minecraft.font.drawInBatch(text, x, 0, 0xFFFFD35A, false,
                poseStack.last().pose(), buffers, Font.DisplayMode.SEE_THROUGH,
                0x66000000, LightTexture.FULL_BRIGHT);
        poseStack.popPose();
    }

    /// Outline the button the player is aiming at in green.
    private void renderButtonHighlight(ClayTableBlockEntity table, Direction facing, PoseStack poseStack,
                                       MultiBufferSource buffers) {
        // Uses the client's current crosshair target; only a hit on this very table draws a
        // highlight.
        var hit = Minecraft.getInstance().hitResult;
        if (!(hit instanceof BlockHitResult bhr) || !bhr.getBlockPos().equals(table.getBlockPos())) {
            return;
        }
        // Uses the same buttonAt call as the right-click handler, so the highlighted button is the
        // one a click would press.
        int button = ClayTableBlock.buttonAt(bhr.getLocation(), table.getBlockPos(), facing);
        if (button < 0) {
            return;
        }
        // From its use below, entries 0 to 2 are the box minimum and 3 to 5 the maximum, in 1/16
        // units.
        double[] b = ClayTableBlock.buttonBox(button);
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());

        // The buttons are tilted 45° about their pivot.
        double[] pv = ClayTableBlock.BUTTON_PIVOT;
        poseStack.pushPose();
        // The pivot is given in pixels and converted to blocks. This runs inside the facing
        // rotation, so the tilt follows the block.
        poseStack.translate(pv[0] / 16, pv[1] / 16, pv[2] / 16);
        poseStack.mulPose(Axis.XP.rotationDegrees(45f));
        poseStack.translate(-pv[0] / 16, -pv[1] / 16, -pv[2] / 16);
        // Two nested boxes for a thicker outline.
        for (double e : new double[]{0.004, 0.009}) {
            LevelRenderer.renderLineBox(poseStack, lines,
                    b[0] / 16 - e, b[1] / 16 - e, b[2] / 16 - e - 0.004,
                    b[3] / 16 + e, b[4] / 16 + e, b[5] / 16 + e, 0.2f, 1f, 0.3f, 1f);
        }
        poseStack.popPose();
    }

    /// Outline the brush area around the aimed cell: red while removing (sneaking),
    /// green while placing, with each brush cell that still needs clay boxed too.
    private void renderBrushOutline(ClayTableBlockEntity table, Direction facing, PoseStack poseStack,
                                    MultiBufferSource buffers) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // Sneaking removes; otherwise a pixel item is needed to place.
        boolean erasing = player.isShiftKeyDown();
        // Placing needs a pixel item in the main hand; with neither sneaking nor a pixel item, no
        // outline is drawn.
        if (!erasing && !ClayInteraction.isPixel(player.getMainHandItem())) {
            return;
        }
        // Null when the player isn't aiming at a usable spot on the figure.
        ClayInteraction.Pick pick = ClayInteraction.pick(table, table.getBlockPos(), facing, player);
        if (pick == null) {
            return;
        }
        // Erasing grows the brush from filled() and placing from target(); either may be null,
        // which draws nothing.
        int[] seedCell = erasing ? pick.filled() : pick.target();
        if (seedCell == null) {
            return;
        }
        // Expands the seed cell by the table's brush setting along the picked axis. Cells may fall
        // outside the grid, so they are range-checked below.
        List<int[]> struck = ClayInteraction.brushCells(seedCell, pick.axis(), table.getBrush());
        // The sentinels lie outside any grid position. If no cell is in range, min stays above
        // max, and the check below catches it.
        int[] min = {99, 99, 99};
        int[] max = {-99, -99, -99};
        for (int[] cell : struck) {
            if (!ClayFormingRecipe.inRange(cell[0], cell[1], cell[2])) {
                continue;
            }
            for (int a = 0; a < 3; a++) {
                min[a] = Math.min(min[a], cell[a]);
                max[a] = Math.max(max[a], cell[a]);
            }
        }
        if (min[0] > max[0]) {
            return; // no brush cell is on the grid
        }

        // Converts the cell bounds to table-local blocks. For example, min x 3 and max x 5 give x0
        // = 0.1875 and x1 = 6 × 0.0625 = 0.375.
        double x0 = min[0] * PX, y0 = Y0 + min[1] * PX, z0 = min[2] * PX;
        double x1 = (max[0] + 1) * PX, y1 = Y0 + (max[1] + 1) * PX, z1 = (max[2] + 1) * PX;
        // Pads the outer box slightly outside the cells.
        double n = 0.002;
        // Red while removing, green while placing.
        float red = erasing ? 1f : 0.1f;
        float green = erasing ? 0.2f : 1f;
        LevelRenderer.renderLineBox(poseStack, buffers.getBuffer(RenderType.lines()),
                x0 - n, y0 - n, z0 - n, x1 + n, y1 + n, z1 + n, red, green, 0.2f, 1f);

        // While placing, box each brush cell that still needs clay.
        if (!erasing) {
            VertexConsumer lines = buffers.getBuffer(RenderType.lines());
            // Shrinks each per-cell box slightly inward, so it sits inside the outer outline.
            double in = 0.0015;
            for (int[] c : struck) {
                // Skips cells the template doesn't need and cells already holding clay.
                if (!table.hasTemplate(c[0], c[1], c[2]) || table.hasClay(c[0], c[1], c[2])) {
                    continue;
                }
                LevelRenderer.renderLineBox(poseStack, lines,
                        c[0] * PX + in, Y0 + c[1] * PX + in, c[2] * PX + in,
                        (c[0] + 1) * PX - in, Y0 + (c[1] + 1) * PX - in, (c[2] + 1) * PX - in,
                        0.75f, 0.2f, 1f, 1f);
            }
        }
    }

    /**
     * With a shape, a slot counts as filled if it holds template or clay; without one, only clay
     * counts. cube() also calls this for neighbours one step outside the 0 to 15 grid.
     */
    private static boolean filled(ClayTableBlockEntity table, ClayFormingRecipe shape, int x, int y, int z) {
        return shape != null ? table.hasTemplate(x, y, z) || table.hasClay(x, y, z)
                : table.hasClay(x, y, z);
    }

    /// Emit the 1/16³ cube for one occupied slot, with a face at every boundary
    /// against a slot that isn't filled.
    private static void cube(VertexConsumer vc, PoseStack.Pose pose, ClayTableBlockEntity table,
                             ClayFormingRecipe shape, int x, int y, int z, int light, int alpha) {
        float s = PX;
        // The cell's corners in table-local blocks: x and z start at 0, and y starts at Y0.
        float x0 = 0 + x * s, y0 = Y0 + y * s, z0 = 0 + z * s;
        float x1 = x0 + s, y1 = y0 + s, z1 = z0 + s;

        // The six checks emit faces in the order -Z, +X, +Z, -X, +Y, -Y, with face indices 0 to 5
        // matching the rows of FACE_PIXEL.
        if (!filled(table, shape, x, y, z - 1)) {
            quad(vc, pose, new float[]{x1, y0, z0}, new float[]{x0, y0, z0},
                    new float[]{x0, y1, z0}, new float[]{x1, y1, z0}, 0, light, alpha, 0, 0, -1);
        }
        if (!filled(table, shape, x + 1, y, z)) {
            quad(vc, pose, new float[]{x1, y0, z1}, new float[]{x1, y0, z0},
                    new float[]{x1, y1, z0}, new float[]{x1, y1, z1}, 1, light, alpha, 1, 0, 0);
        }
        if (!filled(table, shape, x, y, z + 1)) {
            quad(vc, pose, new float[]{x0, y0, z1}, new float[]{x1, y0, z1},
                    new float[]{x1, y1, z1}, new float[]{x0, y1, z1}, 2, light, alpha, 0, 0, 1);
        }
        if (!filled(table, shape, x - 1, y, z)) {
            quad(vc, pose, new float[]{x0, y0, z0}, new float[]{x0, y0, z1},
                    new float[]{x0, y1, z1}, new float[]{x0, y1, z0}, 3, light, alpha, -1, 0, 0);
        }
        if (!filled(table, shape, x, y + 1, z)) {
            quad(vc, pose, new float[]{x0, y1, z1}, new float[]{x1, y1, z1},
                    new float[]{x1, y1, z0}, new float[]{x0, y1, z0}, 4, light, alpha, 0, 1, 0);
        }
        if (!filled(table, shape, x, y - 1, z)) {
            quad(vc, pose, new float[]{x0, y0, z0}, new float[]{x1, y0, z0},
                    new float[]{x1, y0, z1}, new float[]{x0, y0, z1}, 5, light, alpha, 0, -1, 0);
        }
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose pose,
                             float[] a, float[] b, float[] c, float[] d,
                             int face, int light, int alpha, float nx, float ny, float nz) {
        // For example, face 4 (+Y) uses cell {0,2}: u runs 0 to 0.0625 and v runs 0.125 to 0.1875.
        float u0 = FACE_PIXEL[face][0] / 16f, v0 = FACE_PIXEL[face][1] / 16f;
        float u1 = u0 + PX, v1 = v0 + PX;
        float[][] p = {a, b, c, d};
        // Corners a and b take the cell's v1 edge and c and d its v0 edge. The side faces list
        // their y0 corners first, so the cell's v1 edge maps to the bottom.
        float[][] uv = {{u0, v1}, {u1, v1}, {u1, v0}, {u0, v0}};
        for (int i = 0; i < 4; i++) {
            // White vertex colour leaves the texture untinted, so alpha alone sets translucency.
            // The normal is transformed by the same pose as the positions.
            vc.addVertex(pose, p[i][0], p[i][1], p[i][2])
                    .setColor(255, 255, 255, alpha)
                    .setUv(uv[i][0], uv[i][1])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, nx, ny, nz);
        }
    }
}
