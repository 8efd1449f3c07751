/*
 * Checks what the forging anvil and craft bench block-entity renderers draw, by recording every
 * item passed to ItemRenderer during one render call. The anvil draws its input and then its
 * output. On a bench pair, the second half draws only its own tool. The owner draws its five
 * tools, then its assembly grid items, and after a recipe is chosen also the recipe ingredient
 * that the grid lacks.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.Test;

class RenderersTest {
    @SuppressWarnings("unchecked")
    private static List<Item> draw(Game game, BlockPos pos) {
        // The renderer gets the client level's block entity while the test edits the server
        // level's one, so the results also depend on the harness keeping the two in step.
        BlockEntity entity = game.clientLevel.getBlockEntity(pos);
        // Looks up the factory the mod registered for this block entity type and builds a renderer
        // from it. The cast is unchecked because the map holds renderers for differing entity
        // classes.
        BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) game.mod.renderers()
                .get(entity.getType()).create(new BlockEntityRendererProvider.Context());
        // RENDERED is static and shared, so it is cleared first to hold only this call's items, in
        // draw order.
        ItemRenderer.RENDERED.clear();
        renderer.render(entity, 0f, new PoseStack(), new MultiBufferSource.Counting(), 0, 0);
        return ItemRenderer.RENDERED.stream().map(ItemStack::getItem).toList();
    }

    @Test
    void anvilRendererDrawsInputAndOutput() {
        Game game = Launcher.start();
        BlockPos pos = new BlockPos(0, 0, 0);
        game.place(pos, CraftBoundBlocks.FORGING_ANVIL.get(), Direction.SOUTH);
        ForgingAnvilBlockEntity anvil = (ForgingAnvilBlockEntity) game.level.getBlockEntity(pos);
        // An empty anvil draws nothing.
        assertEquals(List.of(), draw(game, pos));
        anvil.getInventory().setStackInSlot(ForgingAnvilBlockEntity.INPUT_SLOT, new ItemStack(Items.IRON_INGOT, 3));
        anvil.getInventory().setStackInSlot(ForgingAnvilBlockEntity.OUTPUT_SLOT, new ItemStack(CraftBoundItems.HAMMER_HEAD.get()));
        // Input comes before output, and the three-ingot stack is drawn once.
        assertEquals(List.of(Items.IRON_INGOT, CraftBoundItems.HAMMER_HEAD.get()), draw(game, pos));
    }

    @Test
    void benchRendererDrawsToolsBlueprintAndOnTheOwnerGridItemsAndGhosts() {
        Game game = Launcher.start();
        ResourceLocation id = ResourceLocation.parse("craftbound:test/ghosts");
        // A two-ingredient assembly recipe, iron then gold. The grid below gets iron in slot 0 and
        // no gold, leaving gold as the unfilled ingredient.
        game.addRecipes(List.of(new RecipeHolder<>(id, new AssemblyRecipe(
                List.of(Ingredient.of(Items.IRON_INGOT), Ingredient.of(Items.GOLD_INGOT)), new ItemStack(CraftBoundItems.SAW_HEAD.get())))));
        BlockPos owner = new BlockPos(0, 0, 0), half = owner.east();
        game.place(owner, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.SOUTH);
        // A second bench east of the first forms the pair; the first position is the owner whose
        // grid is drawn.
        game.place(half, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.SOUTH);
        CraftBenchBlockEntity bench = (CraftBenchBlockEntity) game.level.getBlockEntity(owner);
        List<Item> tools = List.of(CraftBoundItems.IRON_HAMMER.get(), CraftBoundItems.HANDSAW.get(),
                CraftBoundItems.IRON_KNIFE.get(), CraftBoundItems.CHISEL.get(), CraftBoundItems.BI.get());
        for (int slot = 0; slot < 5; slot++) bench.setItem(slot, new ItemStack(tools.get(slot)));
        bench.setAssemblyItem(0, new ItemStack(Items.IRON_INGOT));
        bench.setAssemblyItem(4, new ItemStack(Items.COPPER_INGOT));
        ((CraftBenchBlockEntity) game.level.getBlockEntity(half)).setItem(1, new ItemStack(CraftBoundItems.HANDSAW.get()));

        // The east half draws only the handsaw set in its own slot 1.
        assertEquals(List.of(CraftBoundItems.HANDSAW.get()), draw(game, half));
        assertEquals(List.of(tools.get(0), tools.get(1), tools.get(2), tools.get(3), tools.get(4), Items.IRON_INGOT, Items.COPPER_INGOT),
                draw(game, owner));
        bench.setSelectedAssemblyRecipeId(id);
        // Once the recipe is selected, the gold ingot is drawn after the real items as the ghost
        // for the empty ingredient. Iron already sits in slot 0, so it is not drawn again.
        assertEquals(List.of(tools.get(0), tools.get(1), tools.get(2), tools.get(3), tools.get(4), Items.IRON_INGOT, Items.COPPER_INGOT,
                Items.GOLD_INGOT), draw(game, owner));
    }
}
