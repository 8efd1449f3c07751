package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class V2BenchTest {
    private static final BlockPos OWNER = new BlockPos(0, 0, 0);
    private static final ResourceLocation RECIPE = ResourceLocation.fromNamespaceAndPath("craftbound", "v2_bench_test");

    private final Game game = Launcher.start();

    /** A paired bench (owner + its west half, facing north) with a one-ingot-in-the-centre recipe selected. */
    private CraftBenchBlockEntity bench(int hits) {
        List<Ingredient> grid = new ArrayList<>(Collections.nCopies(9, Ingredient.EMPTY));
        grid.set(4, Ingredient.of(Items.IRON_INGOT));
        game.addRecipes(List.of(new RecipeHolder<>(RECIPE,
                new AssemblyRecipe(grid, new ItemStack(CraftBoundItems.HAMMER_HEAD.get()), hits))));
        game.place(OWNER, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        game.place(OWNER.west(), CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        PacketDistributor.sendToServer(new SelectAssemblyRecipePayload(OWNER, RECIPE.toString()));
        return (CraftBenchBlockEntity) game.level.getBlockEntity(OWNER);
    }

    private void fillCentre() {
        game.sneak(false);
        game.hold(new ItemStack(Items.IRON_INGOT));
        game.use(OWNER.west(), Direction.UP, new Vec3(OWNER.getX() - 0.01, OWNER.getY() + 1, OWNER.getZ() + 0.53));
    }

    private void strike(ItemStack hammer) {
        game.sneak(true);
        game.hold(hammer);
        game.use(OWNER);
    }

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
        CraftBenchBlockEntity bench = bench(1);
        fillCentre();
        strike(new ItemStack(CraftBoundItems.IRON_HAMMER.get()));

        assertTrue(bench.isAssemblyResultReady());
        assertTrue(bench.getAssemblySlot(4).is(CraftBoundItems.HAMMER_HEAD.get()));

        takeResult();
        assertTrue(bench.getAssemblySlot(4).isEmpty());
        assertEquals(1, carriedHeads());
        assertEquals(1, bench.getAssemblyCrafts());
        assertNull(bench.getSelectedAssemblyRecipeId());
    }

    @Test
    void countRepeatsTheSelectedRecipeAndTheSelectionClearsWhenNoRepeatsAreLeft() {
        CraftBenchBlockEntity bench = bench(1);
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
        assertEquals(RECIPE, bench.getSelectedAssemblyRecipeId());
        assertEquals(1, bench.getAssemblyRepeat());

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
        strike(hammer);
        assertEquals("The ingredients don't match the recipe.", game.player.messages.get(game.player.messages.size() - 1).getString());
        assertEquals(0, hammer.getDamageValue());

        fillCentre();
        strike(hammer);
        assertEquals(1, bench.getAssemblyHits());
        assertEquals(1, hammer.getDamageValue());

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
        strike(hammer);
        strike(hammer);
        game.tick(9);
        strike(hammer);
        assertEquals(1, bench.getAssemblyHits());

        game.tick(1);
        strike(hammer);
        assertEquals(2, bench.getAssemblyHits());
    }
}
