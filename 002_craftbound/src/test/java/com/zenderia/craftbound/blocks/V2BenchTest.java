/*
 * Exercises a two-block craft bench whose top holds a 3x3 assembly grid. A recipe is selected by
 * payload, and ingredients are placed by using the bench top at a cell's position. Sneaking
 * strikes with a hammer count hits, and a finished result waits in the centre cell until a plain
 * empty-handed use takes it. The helpers share one Game, so order matters: the bench and recipe
 * exist before filling, and the centre is filled before striking. Repeated strikes with the same
 * hammer wait ten ticks to count.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class V2BenchTest {
    private static final BlockPos OWNER = new BlockPos(0, 0, 0);
    private static final ResourceLocation RECIPE = ResourceLocation.fromNamespaceAndPath("craftbound", "v2_bench_test");

    private final Game game = Launcher.start();

    private CraftBenchBlockEntity bench(int hits) {
        return bench(hits, new ItemStack(CraftBoundItems.HAMMER_HEAD.get()));
    }

    /** A paired bench (owner + its west half, facing north) with a one-ingot-in-the-centre recipe selected. */
    private CraftBenchBlockEntity bench(int hits, ItemStack result) {
        // Index 4 is the centre of the row-major 3x3 grid; every other cell must stay empty.
        List<Ingredient> grid = new ArrayList<>(Collections.nCopies(9, Ingredient.EMPTY));
        grid.set(4, Ingredient.of(Items.IRON_INGOT));
        game.addRecipes(List.of(new RecipeHolder<>(RECIPE, new AssemblyRecipe(grid, result, hits))));
        game.place(OWNER, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        game.place(OWNER.west(), CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        // The payload carries the recipe id as a string; the same payload also takes "!count:"
        // commands.
        PacketDistributor.sendToServer(new SelectAssemblyRecipePayload(OWNER, RECIPE.toString()));
        return (CraftBenchBlockEntity) game.level.getBlockEntity(OWNER);
    }

    private void fillCentre() {
        game.sneak(false);
        game.hold(new ItemStack(Items.IRON_INGOT));
        // An x just below the owner's origin lands on the west half, on the centre cell, and not
        // sneaking makes the use place the ingot.
        game.use(OWNER.west(), Direction.UP, new Vec3(OWNER.getX() - 0.01, OWNER.getY() + 1, OWNER.getZ() + 0.53));
    }

    private void strike(ItemStack hammer) {
        game.sneak(true);
        game.hold(hammer);
        game.use(OWNER);
    }

    /**
     * An empty hand and no sneak turn the use into taking the finished result.
     */
    private void takeResult() {
        game.sneak(false);
        game.hold(ItemStack.EMPTY);
        game.use(OWNER);
    }

    private int carriedHeads() {
        return game.player.getInventory().items.stream().filter(s -> s.is(CraftBoundItems.HAMMER_HEAD.get())).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void finishedResultWaitsInTheCentreAndAPlainUseTakesItCountingTheCraft() {
        // One required hit means the single strike finishes the craft.
        CraftBenchBlockEntity bench = bench(1);
        fillCentre();
        strike(new ItemStack(CraftBoundItems.IRON_HAMMER.get()));

        assertTrue(bench.isAssemblyResultReady());
        assertTrue(bench.getAssemblySlot(4).is(CraftBoundItems.HAMMER_HEAD.get()));

        takeResult();
        assertTrue(bench.getAssemblySlot(4).isEmpty());
        assertEquals(1, carriedHeads());
        assertEquals(1, bench.getAssemblyCrafts());
        // With the default single repeat used up, taking the result clears the selection.
        assertNull(bench.getSelectedAssemblyRecipeId());
    }

    @Test
    void takingPartOfTheFinishedResultOutOfTheBenchKeepsTheRestReadyAndTheLastTakeCountsTheCraft() {
        CraftBenchBlockEntity bench = bench(1, new ItemStack(Items.IRON_NUGGET, 4));
        fillCentre();
        strike(new ItemStack(CraftBoundItems.IRON_HAMMER.get()));

        // Removing one of the four nuggets directly leaves three in the cell and the result still
        // ready; the craft counts once, when the last take empties it.
        assertEquals(1, bench.removeItem(CraftBenchBlockEntity.ASSEMBLY_START_SLOT + 4, 1).getCount());
        assertTrue(bench.isAssemblyResultReady());
        takeResult();
        assertEquals(3, game.player.getInventory().items.stream().filter(s -> s.is(Items.IRON_NUGGET)).mapToInt(ItemStack::getCount).sum());
        assertEquals(1, bench.getAssemblyCrafts());
        assertNull(bench.getSelectedAssemblyRecipeId());
    }

    @Test
    void countRepeatsTheSelectedRecipeAndTheSelectionClearsWhenNoRepeatsAreLeft() {
        CraftBenchBlockEntity bench = bench(1);
        // Counts above 64 are capped at 64, a non-number leaves the previous value and 2 is taken
        // as is.
        PacketDistributor.sendToServer(new SelectAssemblyRecipePayload(OWNER, "!count:100"));
        assertEquals(64, bench.getAssemblyRepeat());
        PacketDistributor.sendToServer(new SelectAssemblyRecipePayload(OWNER, "!count:x"));
        assertEquals(64, bench.getAssemblyRepeat());
        PacketDistributor.sendToServer(new SelectAssemblyRecipePayload(OWNER, "!count:2"));
        assertEquals(2, bench.getAssemblyRepeat());

        ItemStack hammer = new ItemStack(CraftBoundItems.IRON_HAMMER.get());
        fillCentre();
        strike(hammer);
        takeResult();
        // After the first take one repeat remains, so the recipe stays selected.
        assertEquals(RECIPE, bench.getSelectedAssemblyRecipeId());
        assertEquals(1, bench.getAssemblyRepeat());

        // Ten ticks let the next strike past the hammer cooldown.
        game.tick(10);
        fillCentre();
        strike(hammer);
        takeResult();
        assertNull(bench.getSelectedAssemblyRecipeId());
        assertEquals(2, bench.getAssemblyCrafts());
    }

    @Test
    void strikeWearsTheHammerAndABrokenOneLeavesTheHand() {
        CraftBenchBlockEntity bench = bench(2);
        ItemStack hammer = new ItemStack(CraftBoundItems.IRON_HAMMER.get());
        // With the centre still empty the strike is rejected with a message and the hammer takes
        // no wear.
        strike(hammer);
        assertEquals("The ingredients don't match the recipe.", game.player.messages.get(game.player.messages.size() - 1).getString());
        assertEquals(0, hammer.getDamageValue());

        fillCentre();
        strike(hammer);
        assertEquals(1, bench.getAssemblyHits());
        assertEquals(1, hammer.getDamageValue());

        // A stone hammer one point from breaking delivers the second of two hits, finishing the
        // craft as it breaks and leaves the hand.
        ItemStack worn = new ItemStack(CraftBoundItems.STONE_HAMMER.get());
        worn.setDamageValue(worn.getMaxDamage() - 1);
        strike(worn);
        assertTrue(bench.isAssemblyResultReady());
        assertTrue(game.player.getMainHandItem().isEmpty());
    }

    @Test
    void strikesWaitOutTheTenTickCooldown() {
        CraftBenchBlockEntity bench = bench(3);
        ItemStack hammer = new ItemStack(CraftBoundItems.IRON_HAMMER.get());
        fillCentre();
        // The strike right after this one and the one 9 ticks later are ignored; only the one at
        // 10 ticks counts.
        strike(hammer);
        strike(hammer);
        game.tick(9);
        strike(hammer);
        assertEquals(1, bench.getAssemblyHits());

        game.tick(1);
        strike(hammer);
        assertEquals(2, bench.getAssemblyHits());
    }

    /** Aims at (x, z) on the bench top, draws the owner on the client and returns the hover outline's centre. */
    private Vec3 outlineCentreWhenAimingAt(double x, double z) {
        // The hit result is set by hand so the renderer sees the player aiming at this point on
        // the top face.
        Vec3 aim = new Vec3(x, OWNER.getY() + 1, z);
        game.minecraft.hitResult = new BlockHitResult(aim, Direction.UP, BlockPos.containing(aim.x, OWNER.getY(), aim.z), false);
        // Holds min x, max x, min z and max z of the outline's vertices, starting at opposite
        // extremes so the first vertex sets each bound.
        double[] box = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        MultiBufferSource lines = type -> new VertexConsumer() {
            @Override public VertexConsumer addVertex(float vx, float vy, float vz) {
                // Only vertices of the lines render type belong to the outline; all other geometry
                // is ignored.
                if (type.name().equals("lines")) {
                    box[0] = Math.min(box[0], vx); box[1] = Math.max(box[1], vx);
                    box[2] = Math.min(box[2], vz); box[3] = Math.max(box[3], vz);
                }
                return this;
            }
            @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
            @Override public VertexConsumer setUv(float u, float v) { return this; }
            @Override public VertexConsumer setUv1(int u, int v) { return this; }
            @Override public VertexConsumer setUv2(int u, int v) { return this; }
            @Override public VertexConsumer setNormal(float nx, float ny, float nz) { return this; }
        };
        CraftBenchBlockEntity client = (CraftBenchBlockEntity) game.clientLevel.getBlockEntity(OWNER);
        @SuppressWarnings("unchecked")
        BlockEntityRenderer<CraftBenchBlockEntity> renderer = (BlockEntityRenderer<CraftBenchBlockEntity>) game.mod.renderers()
                .get(client.getType()).create(new BlockEntityRendererProvider.Context());
        // The renderer draws with a new pose stack, so vertex positions are relative to the owner
        // block and are shifted by its position to get world coordinates.
        renderer.render(client, 0f, new PoseStack(), lines, 0, 0);
        return new Vec3(OWNER.getX() + (box[0] + box[1]) / 2, OWNER.getY() + 1, OWNER.getZ() + (box[2] + box[3]) / 2);
    }

    @Test
    void hoverOutlineIsDrawnOnTheCellThatAClickThereFills() {
        game.addRecipes(List.of(new RecipeHolder<>(RECIPE, new AssemblyRecipe(
                Collections.nCopies(9, Ingredient.of(Items.IRON_INGOT)), new ItemStack(CraftBoundItems.HAMMER_HEAD.get()), 1))));
        game.place(OWNER, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        game.place(OWNER.west(), CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        PacketDistributor.sendToServer(new SelectAssemblyRecipePayload(OWNER, RECIPE.toString()));
        CraftBenchBlockEntity bench = (CraftBenchBlockEntity) game.level.getBlockEntity(OWNER);
        game.hold(new ItemStack(Items.IRON_INGOT, 9));

        // Cell 0 is hit-tested around bench-local (0.34, 0.88), cell 4 around (-0.01, 0.53).
        List<Integer> filled = new ArrayList<>();
        // Each entry is cell, x * 100, z * 100; using at the outline centre must fill exactly that
        // cell and no other.
        for (int[] cell : new int[][] {{0, 34, 88}, {4, -1, 53}}) {
            Vec3 outline = outlineCentreWhenAimingAt(cell[1] / 100.0, cell[2] / 100.0);
            // BlockPos.containing picks the half under the outline centre, e.g. x -0.01 falls in
            // the west block at x -1.
            game.use(BlockPos.containing(outline.x, OWNER.getY(), outline.z), Direction.UP, outline);
            filled.add(cell[0]);
            assertEquals(filled, IntStream.range(0, 9).filter(slot -> !bench.getAssemblySlot(slot).isEmpty()).boxed().toList());
        }
    }
}
