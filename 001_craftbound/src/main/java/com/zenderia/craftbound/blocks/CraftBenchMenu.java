/*
 * Builds the bench's container menu, with five tool slots and two wood-working slots backed by the
 * bench block entity plus the player's main inventory and hotbar. The woodMode flag, set through
 * its setter, switches which bench slots are active and steers shift-clicks, and woodKind filters
 * what the wood input accepts. Shift-click moves and each sync recheck the blueprint on the block
 * entity, and closing the menu on the server closes its wood display.
 */
package com.zenderia.craftbound.blocks;

import com.zenderia.craftbound.item.CraftBoundItems;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CraftBenchMenu extends AbstractContainerMenu {
    private final CraftBenchBlockEntity blockEntity;

    // Wood-working mode: swaps the five tool slots out for the wood input and output slots.
    private boolean woodMode = false;
    /**
     * Passed to the wood input's placement check to choose which items count as valid input.
     */
    private String woodKind = "wood";

    public boolean isWoodMode() { return woodMode; }
    public void setWoodMode(boolean woodMode) { this.woodMode = woodMode; }
    public String getWoodKind() { return woodKind; }
    public void setWoodKind(String woodKind) { this.woodKind = woodKind; }
    public CraftBenchBlockEntity getBlockEntity() { return blockEntity; }

    // Player inventory occupies slots 5..40: 5-31 main, 32-40 hotbar.
    public static final int PLAYER_SLOTS_END = 41;
    /**
     * These are menu indices, not container indices: the wood slots are added after the 36 player
     * slots, so they land at 41 and 42.
     */
    public static final int WOOD_INPUT_INDEX = 41;
    public static final int WOOD_OUTPUT_INDEX = 42;

    /**
     * quickMoveStack depends on the addSlot order: 0-4 tools, 5-31 main inventory, 32-40 hotbar,
     * 41 wood input, 42 wood output.
     */
    public CraftBenchMenu(int containerId, Inventory playerInventory, CraftBenchBlockEntity be) {
        super(CraftBoundMenus.CRAFTBENCH.get(), containerId);
        this.blockEntity = be;

        // Slots 0-4 are the built-in tool slots.
        // Tool slots — isActive() hides them while wood-working mode is on.
        this.addSlot(new Slot(be, CraftBenchBlockEntity.HAMMER_SLOT, 35, 146) {
            @Override public boolean isActive() { return !woodMode; }
            @Override public boolean mayPlace(ItemStack stack) { return stack.is(CraftBoundItems.IRON_HAMMER.get()); }
        });
        this.addSlot(new Slot(be, CraftBenchBlockEntity.SAW_SLOT, 57, 146) {
            @Override public boolean isActive() { return !woodMode; }
            @Override public boolean mayPlace(ItemStack stack) { return stack.is(CraftBoundItems.HANDSAW.get()); }
        });
        this.addSlot(new Slot(be, CraftBenchBlockEntity.KNIFE_SLOT, 80, 146) {
            @Override public boolean isActive() { return !woodMode; }
            @Override public boolean mayPlace(ItemStack stack) { return stack.is(CraftBoundItems.IRON_KNIFE.get()); }
        });
        this.addSlot(new Slot(be, CraftBenchBlockEntity.CHISEL_SLOT, 102, 146) {
            @Override public boolean isActive() { return !woodMode; }
            @Override public boolean mayPlace(ItemStack stack) { return stack.is(CraftBoundItems.CHISEL.get()); }
        });
        this.addSlot(new Slot(be, CraftBenchBlockEntity.BLUEPRINT_SLOT, 124, 146) {
            @Override public boolean isActive() { return !woodMode; }
            @Override public boolean mayPlace(ItemStack stack) { return stack.is(CraftBoundItems.BI.get()); }
        });

        // Player inventory (3 rows + hotbar)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main rows map to inventory indices 9-35. For example, row 1, column 2 is
                // inventory index 20, drawn at x 44, y 184.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 166 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 224));
        }

        // Wood-working slots — only active while woodMode is on.
        this.addSlot(new Slot(be, CraftBenchBlockEntity.WOOD_INPUT_SLOT, 80, 13) {
            @Override public boolean mayPlace(ItemStack stack) {
                return WoodWorkingRecipes.isValidInput(blockEntity.getLevel(), stack, woodKind);
            }
            @Override public boolean isActive() { return woodMode; }
        });
        this.addSlot(new Slot(be, CraftBenchBlockEntity.WOOD_OUTPUT_SLOT, 135, 13) {
            // Players can only take items out of the output, and no shift-click path targets index
            // 42.
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean isActive() { return woodMode; }
        });
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY tells the caller that nothing moved.
        if (index < 0 || index >= this.slots.size()) return ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Wood slots (41 and up) and tool slots (0-4, the last branch) both empty into player
        // slots 5-40. The true flag searches from the end, so the hotbar fills first.
        if (index >= PLAYER_SLOTS_END) {
            // Wood input/output goes straight to the player's inventory.
            if (!this.moveItemStackTo(stack, 5, PLAYER_SLOTS_END, true)) return ItemStack.EMPTY;
        } else if (index >= 5) {
            boolean moved = false;
            // In wood mode, a valid wood item jumps straight to the wood input instead of a tool slot.
            if (woodMode && this.slots.get(WOOD_INPUT_INDEX).mayPlace(stack)) {
                if (this.moveItemStackTo(stack, WOOD_INPUT_INDEX, WOOD_OUTPUT_INDEX, false)) moved = true;
            }
            // Otherwise try to place it in a matching tool slot first.
            if (!moved) {
                for (int i = 0; i < 5; i++) {
                    Slot target = this.slots.get(i);
                    if (!target.hasItem() && target.mayPlace(stack)) {
                        if (this.moveItemStackTo(stack, i, i + 1, false)) { moved = true; break; }
                    }
                }
            }
            if (!moved) {
                // An item not placed at the bench moves to the other part of the player inventory:
                // main to hotbar, or hotbar to main.
                if (index < 32) {
                    if (!this.moveItemStackTo(stack, 32, PLAYER_SLOTS_END, false)) return ItemStack.EMPTY;
                } else {
                    if (!this.moveItemStackTo(stack, 5, 32, false)) return ItemStack.EMPTY;
                }
            }
        } else if (!this.moveItemStackTo(stack, 5, PLAYER_SLOTS_END, true)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An unchanged count means nothing moved, and returning EMPTY stops the caller from
        // repeating the shift-click.
        if (stack.getCount() == copy.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        // Reached only after a real move, which may have changed the bench's slots.
        this.blockEntity.checkBlueprint();
        return copy;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Re-check the blueprint on every sync.
        this.blockEntity.checkBlueprint();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // closeWoodHud runs only on the server-side copy of the menu.
        if (!player.level().isClientSide) this.blockEntity.closeWoodHud(player);
    }

    @Override
    public boolean stillValid(Player player) {
        return blockEntity.stillValid(player);
    }
}
