/*
 * Adds one assembly recipe, places a bench pair and tries several actions that the bench refuses.
 * These are placing leather before a recipe is picked, striking with the hammer while sneaking
 * with no recipe or with an empty grid, placing into a cell the recipe leaves empty, and selecting
 * an unknown recipe. Each refusal leaves the hand and the hammer cooldown unchanged, and the tests
 * read the chat message the player gets. An empty recipe id clears the selection.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class CraftBenchRefusalTest {
    private static final BlockPos OWNER = new BlockPos(1, 0, 0);
    /**
     * The id under which the test recipe is added to the level.
     */
    private static final ResourceLocation RECIPE = ResourceLocation.fromNamespaceAndPath("craftbound", "test_saw_head");
    private final Game game = Launcher.start();
    private final Item leather = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("leather"));

    /**
     * Maps grid cell 0-8 to a hit point on the bench top. x drops 0.35 per column from OWNER.x +
     * 0.34 and z drops 0.35 per row from 0.88. Cell 0 is x 1.34, z 0.88, inside OWNER. Cell 4 is x
     * 0.99, z 0.53, which BlockPos.containing puts in the western bench at x 0.
     */
    private void useCell(int cell) {
        double x = OWNER.getX() + 0.34 - 0.35 * (cell % 3), z = 0.88 - 0.35 * (cell / 3);
        game.use(BlockPos.containing(x, 0, z), Direction.UP, new Vec3(x, 0.75, z));
    }

    private String lastMessage() {
        return game.player.messages.get(game.player.messages.size() - 1).getString();
    }

    @Test
    void refusedPlacementsSelectionsAndStrikesChangeNothing() {
        // Cells 0-2 are EMPTY ingredients, and cells 3 and 4 need iron and leather.
        game.addRecipes(List.<RecipeHolder<?>>of(new RecipeHolder<>(RECIPE, new AssemblyRecipe(List.of(Ingredient.EMPTY,
                Ingredient.EMPTY, Ingredient.EMPTY, Ingredient.of(Items.IRON_INGOT), Ingredient.of(leather)),
                new ItemStack(CraftBoundItems.SAW_HEAD.get()), 2))));
        game.place(OWNER.west(), CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        game.place(OWNER, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        CraftBenchBlockEntity owner = (CraftBenchBlockEntity) game.level.getBlockEntity(OWNER);
        game.hold(new ItemStack(leather, 3));
        useCell(4);
        assertEquals("Pick a recipe first.", lastMessage());
        // Sneaking with the hammer strikes the bench. With no recipe picked this is refused with a
        // red message, and the hammer gets no cooldown.
        game.sneak(true);
        game.hold(new ItemStack(CraftBoundItems.IRON_HAMMER.get()));
        game.use(OWNER);
        assertEquals("Pick a recipe first.", lastMessage());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.RED), game.player.messages.get(1).getStyle().getColor());
        assertFalse(game.player.getCooldowns().isOnCooldown(CraftBoundItems.IRON_HAMMER.get()));

        PacketDistributor.sendToServer(new SelectAssemblyRecipePayload(OWNER, RECIPE.toString()));
        // With the recipe picked but nothing placed, the strike is refused for mismatched
        // ingredients, again without a cooldown.
        game.use(OWNER);
        assertEquals("The ingredients don't match the recipe.", lastMessage());
        assertFalse(game.player.getCooldowns().isOnCooldown(CraftBoundItems.IRON_HAMMER.get()));
        game.sneak(false);
        game.hold(new ItemStack(leather, 3));
        // Cell 0 is an EMPTY ingredient, so leather is refused there. Cell 4 takes one leather and
        // the second use takes no more, leaving 2 of the 3 in hand.
        useCell(0);
        assertEquals("This slot does not need an ingredient.", lastMessage());
        useCell(4);
        useCell(4);
        assertEquals(2, game.player.getMainHandItem().getCount());

        // An unknown id leaves the earlier selection in place, while an empty string clears it to
        // null.
        PacketDistributor.sendToServer(new SelectAssemblyRecipePayload(OWNER, "craftbound:no_such_recipe"));
        assertEquals(RECIPE, owner.getSelectedAssemblyRecipeId());
        PacketDistributor.sendToServer(new SelectAssemblyRecipePayload(OWNER, ""));
        assertNull(owner.getSelectedAssemblyRecipeId());
    }
}
