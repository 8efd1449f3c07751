package com.zenderia.craftbound.blocks;

import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Slot order: 0 anvil input, 1 anvil output, 2-28 player main inventory, 29-37 hotbar. The recipe
 * list is read once, so the index the screen sends (button 100 + index) addresses the same recipe
 * on both sides; ForgingRecipes.getAll sorts by id.
 */
public class ForgingAnvilMenu extends AbstractContainerMenu {
    public static final int PLAYER_SLOTS_START = 2;
    public static final int PLAYER_SLOTS_END = 38;
    public static final int SELECT_RECIPE_BUTTON = 100;

    private final ForgingAnvilBlockEntity blockEntity;
    private final List<RecipeHolder<ForgingRecipe>> recipeHolders;

    public ForgingAnvilMenu(int containerId, Inventory playerInventory, ForgingAnvilBlockEntity be) {
        super(CraftBoundMenus.FORGING_ANVIL.get(), containerId);
        this.blockEntity = be;
        this.recipeHolders = ForgingRecipes.getAll(be.getLevel());

        // The handler's isItemValid refuses the output slot, so it is take only.
        this.addSlot(new SlotItemHandler(be.getInventory(), ForgingAnvilBlockEntity.INPUT_SLOT, 17, 53));
        this.addSlot(new SlotItemHandler(be.getInventory(), ForgingAnvilBlockEntity.OUTPUT_SLOT, 80, 53));

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 96 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 154));
        }
    }

    public ForgingAnvilBlockEntity getBlockEntity() {
        return blockEntity;
    }

    public List<RecipeHolder<ForgingRecipe>> getRecipeHolders() {
        return recipeHolders;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        int index = id - SELECT_RECIPE_BUTTON;
        if (index < 0 || index >= recipeHolders.size()) return false;
        blockEntity.setSelectedRecipe(recipeHolders.get(index).id());
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= this.slots.size()) return ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < PLAYER_SLOTS_START) {
            // Anvil slots go to the player, hotbar first.
            if (!this.moveItemStackTo(stack, PLAYER_SLOTS_START, PLAYER_SLOTS_END, true)) return ItemStack.EMPTY;
        } else if (!this.moveItemStackTo(stack, ForgingAnvilBlockEntity.INPUT_SLOT, ForgingAnvilBlockEntity.INPUT_SLOT + 1, false)) {
            // What the input does not take swaps between the main inventory and the hotbar.
            if (index < PLAYER_SLOTS_END - 9) {
                if (!this.moveItemStackTo(stack, PLAYER_SLOTS_END - 9, PLAYER_SLOTS_END, false)) return ItemStack.EMPTY;
            } else if (!this.moveItemStackTo(stack, PLAYER_SLOTS_START, PLAYER_SLOTS_END - 9, false)) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (stack.getCount() == copy.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes when the anvil is removed or the player is more than 8 blocks away.
        if (blockEntity.getLevel() == null || blockEntity.getLevel().getBlockEntity(blockEntity.getBlockPos()) != blockEntity) return false;
        return player.distanceToSqr(blockEntity.getBlockPos().getX() + 0.5, blockEntity.getBlockPos().getY() + 0.5,
                blockEntity.getBlockPos().getZ() + 0.5) <= 64.0;
    }
}
