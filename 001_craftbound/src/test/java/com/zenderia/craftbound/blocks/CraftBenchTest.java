/*
 * Exercises the two-bench assembly table in a host world: pairing and unpairing of neighbouring
 * benches, opening the owner's menu from either half, putting items into grid cells by using
 * points on the benches' top faces, hammering a full grid into its result, taking items back, and
 * the drops when the benches are broken. bench must run first in each test, because it starts the
 * game and sets the game and leather fields the other helpers use; passing true also selects the
 * recipe that the cell rules check against.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class CraftBenchTest {
    /**
     * Facing north, the east bench at OWNER becomes the owner (GIANT) and LEFT its partner.
     */
    private static final BlockPos LEFT = new BlockPos(0, 0, 0), OWNER = new BlockPos(1, 0, 0);
    private static final ResourceLocation RECIPE = ResourceLocation.fromNamespaceAndPath("craftbound", "test_saw_head");
    private Game game;
    private Item leather;

    /** Two benches facing north at x 0 and 1, and an assembly recipe: iron ingot in cell 3, leather in cell 4, 2 hits. */
    private CraftBenchBlockEntity bench(boolean select) {
        game = Launcher.start();
        leather = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("leather"));
        // Ingredients are listed by cell, so cells 0-2 stay empty, cell 3 needs an iron ingot and
        // cell 4 leather; the trailing 2 is the number of hammer hits.
        game.addRecipes(List.<RecipeHolder<?>>of(new RecipeHolder<>(RECIPE, new AssemblyRecipe(List.of(Ingredient.EMPTY,
                Ingredient.EMPTY, Ingredient.EMPTY, Ingredient.of(Items.IRON_INGOT), Ingredient.of(leather)),
                new ItemStack(CraftBoundItems.SAW_HEAD.get()), 2))));
        game.place(LEFT, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        game.place(OWNER, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        // Sent as the client would, so the selection reaches the owner through the same payload
        // the screen uses.
        if (select) PacketDistributor.sendToServer(new SelectAssemblyRecipePayload(OWNER, RECIPE.toString()));
        return (CraftBenchBlockEntity) game.level.getBlockEntity(OWNER);
    }

    /** Right-click on the centre of a grid cell (row-major 0-8; the grid spans both benches' top faces). */
    private void useCell(int cell) {
        // Columns run toward negative x from OWNER and rows toward negative z, 0.35 apart, so the
        // grid crosses both blocks: cell 3 lands at x 1.34, z 0.53 inside OWNER, cell 4 at x 0.99,
        // z 0.53 inside LEFT.
        double x = OWNER.getX() + 0.34 - 0.35 * (cell % 3), z = 0.88 - 0.35 * (cell / 3);
        // Cells 4 and 5 share the LEFT block, so the exact hit location on the top face is what
        // separates them.
        game.use(BlockPos.containing(x, 0, z), Direction.UP, new Vec3(x, 0.75, z));
    }

    private String lastMessage() {
        return game.player.messages.get(game.player.messages.size() - 1).getString();
    }

    private int count(Item item) {
        return game.player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * Leaves one ingot in cell 3 and one leather in cell 4, completing the recipe; it relies on
     * bench(true) having made the selection.
     */
    private void fillGrid() {
        game.hold(new ItemStack(Items.IRON_INGOT));
        useCell(3);
        game.hold(new ItemStack(leather));
        useCell(4);
    }

    @Test
    void benchesSideBySidePairAndUnpairWhenOneGoes() {
        bench(false);
        BlockState left = game.level.getBlockState(LEFT), owner = game.level.getBlockState(OWNER);
        // Both halves carry CONNECTED, but only the owner carries GIANT.
        assertTrue(left.getValue(CraftBenchBlock2.CONNECTED) && !left.getValue(CraftBenchBlock2.GIANT));
        assertTrue(owner.getValue(CraftBenchBlock2.CONNECTED) && owner.getValue(CraftBenchBlock2.GIANT));
        assertSame(owner, game.clientLevel.getBlockState(OWNER));

        game.breakBlock(LEFT);
        owner = game.level.getBlockState(OWNER);
        // Breaking LEFT leaves OWNER with both flags cleared.
        assertFalse(owner.getValue(CraftBenchBlock2.CONNECTED) || owner.getValue(CraftBenchBlock2.GIANT));
    }

    @Test
    void emptyHandOpensTheOwnersMenuOnBothSides() {
        CraftBenchBlockEntity owner = bench(false);
        game.hold(ItemStack.EMPTY);
        // Using the partner still opens a menu bound to the owner's block entity, on the server
        // and on its client copy, under one container id.
        game.use(LEFT);
        CraftBenchMenu server = assertInstanceOf(CraftBenchMenu.class, game.player.containerMenu);
        CraftBenchMenu client = assertInstanceOf(CraftBenchMenu.class, game.localPlayer.containerMenu);
        assertSame(owner, server.getBlockEntity());
        assertSame(game.clientLevel.getBlockEntity(OWNER), client.getBlockEntity());
        assertEquals(server.containerId, client.containerId);

        BlockPos lone = new BlockPos(5, 0, 0);
        game.place(lone, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        // Closing first lets the final check show that the lone bench opened nothing and only sent
        // its message.
        game.player.closeContainer();
        game.use(lone);
        assertEquals("Digger make me bigger.", lastMessage());
        assertSame(game.player.inventoryMenu, game.player.containerMenu);
    }

    @Test
    void itemsGoOneByOneIntoTheCellsTheSelectedRecipeNeeds() {
        CraftBenchBlockEntity owner = bench(true);
        game.hold(new ItemStack(leather, 5));
        useCell(3);
        // Leather is refused in the iron cell, and the message names the required item by its
        // translation key.
        assertEquals("This slot needs \"item.minecraft.iron_ingot\"", lastMessage());
        assertTrue(owner.getAssemblySlot(3).isEmpty());
        // A valid cell takes one item from the held stack: 5 leather become 4 in hand and 1 in the
        // cell, which the client's block entity also shows.
        useCell(4);
        assertEquals(1, owner.getAssemblySlot(4).getCount());
        assertEquals(4, game.player.getMainHandItem().getCount());
        assertTrue(((CraftBenchBlockEntity) game.clientLevel.getBlockEntity(OWNER)).getAssemblySlot(4).is(leather));

        game.hold(new ItemStack(Items.IRON_INGOT, 2));
        useCell(3);
        assertTrue(owner.getAssemblySlot(3).is(Items.IRON_INGOT));
        assertEquals("hammer it.", lastMessage());
    }

    @Test
    void hammerStrikesCraftTheResultIntoTheCentre() {
        CraftBenchBlockEntity owner = bench(true);
        fillGrid();
        // A strike needs sneaking with a hammer in hand; each counts one hit and starts the
        // hammer's cooldown.
        game.sneak(true);
        game.hold(new ItemStack(CraftBoundItems.STONE_HAMMER.get()));
        game.use(OWNER);
        assertEquals(1, owner.getAssemblyHits());
        assertTrue(game.player.getCooldowns().isOnCooldown(CraftBoundItems.STONE_HAMMER.get()));

        // After 15 ticks the cooldown allows the second strike, which reaches the recipe's 2 hits,
        // resets the count and leaves only the result in the centre cell.
        game.tick(15);
        game.use(OWNER);
        assertEquals(0, owner.getAssemblyHits());
        for (int cell = 0; cell < 9; cell++) {
            assertEquals(cell == 4 ? CraftBoundItems.SAW_HEAD.get() : Items.AIR, owner.getAssemblySlot(cell).getItem());
        }
    }

    @Test
    void sneakUseOnAFilledCellGivesItsItemBack() {
        CraftBenchBlockEntity owner = bench(true);
        fillGrid();
        game.sneak(true);
        // Sneak-use on a filled cell returns its item; the single leather placed by fillGrid is
        // all the player ends with.
        useCell(4);
        assertTrue(owner.getAssemblySlot(4).isEmpty());
        assertEquals(1, count(leather));
    }

    @Test
    void breakingBenchesDropsTheirContents() {
        CraftBenchBlockEntity owner = bench(true);
        fillGrid();
        game.player.getInventory().setItem(8, new ItemStack(CraftBoundItems.HANDSAW.get()));
        game.hold(ItemStack.EMPTY);
        game.use(OWNER);
        // Menu slot 40 holds the player's hotbar slot 8 here; quick-moving the handsaw sends it to
        // the bench's saw slot.
        game.player.containerMenu.clicked(40, 0, ClickType.QUICK_MOVE, game.player);
        assertTrue(owner.getItem(CraftBenchBlockEntity.SAW_SLOT).is(CraftBoundItems.HANDSAW.get()));

        game.breakBlock(LEFT);
        // Breaking LEFT drops the grid's iron and leather even though cell 3 lies over OWNER; the
        // saw stays until OWNER is broken, for three drops in all.
        assertEquals(List.of(Items.IRON_INGOT, leather), game.level.getDrops().stream().map(ItemStack::getItem).toList());
        game.breakBlock(OWNER);
        assertEquals(CraftBoundItems.HANDSAW.get(), game.level.getDrops().get(2).getItem());
        assertEquals(3, game.level.getDrops().size());
    }
}
