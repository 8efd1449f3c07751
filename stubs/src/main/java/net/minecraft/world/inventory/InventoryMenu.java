// Stand-in for Minecraft's InventoryMenu: the player's own menu (0 result, 1-4 2x2 grid, 5-8 armour, 9-35 main, 36-44 hotbar, 45 offhand).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    private final ResultContainer resultSlots = new ResultContainer();
    private final Player owner;

    public InventoryMenu(Inventory playerInventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        addSlot(new ResultSlot(craftSlots, resultSlots, 0, 154, 28));
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                addSlot(new Slot(craftSlots, col + row * 2, 98 + col * 18, 18 + row * 18));
            }
        }
        for (int i = 0; i < 4; i++) {
            // The game's armour slots take only an item for that equipment slot, one at a time;
            // these plain slots take any stack.
            addSlot(new Slot(playerInventory, 39 - i, 8, 8 + i * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
        addSlot(new Slot(playerInventory, Inventory.SLOT_OFFHAND, 77, 62));
    }

    public CraftingContainer getCraftSlots() {
        return craftSlots;
    }

    @Override
    public void slotsChanged(Container container) {
        if (container == craftSlots) {
            CraftingMenu.slotChangedCraftingGrid(owner.level(), craftSlots, resultSlots);
        }
    }

    /** Closing gives the 2x2 grid back to the player (server side). */
    @Override
    public void removed(Player player) {
        super.removed(player);
        resultSlots.clearContent();
        if (!player.level().isClientSide) {
            for (int i = 0; i < craftSlots.getContainerSize(); i++) {
                // The game drops grid items when the player is dead or disconnected; this stub
                // always tries the inventory first.
                player.getInventory().placeItemBackInInventory(craftSlots.removeItemNoUpdate(i));
            }
        }
    }

    /** Nothing shift-clicks in this menu here; the abstract method is only satisfied. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
