// Stand-in for Minecraft's CraftingMenu: the crafting table menu (0 result, 1-9 grid, 10-36 main, 37-45 hotbar).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class CraftingMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer resultSlots = new ResultContainer();
    private final Player player;

    public CraftingMenu(int containerId, Inventory playerInventory) {
        super(MenuType.CRAFTING, containerId);
        this.player = playerInventory.player;
        addSlot(new ResultSlot(craftSlots, resultSlots, 0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new Slot(craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
    }

    /** Server side: the result slot shows the first crafting recipe matching the grid, or nothing. */
    static void slotChangedCraftingGrid(Level level, CraftingContainer craftSlots, ResultContainer resultSlots) {
        if (level.isClientSide) {
            return;
        }
        CraftingInput input = craftSlots.asCraftInput();
        ItemStack result = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(holder -> holder.value().assemble(input, level.registryAccess()))
                .orElse(ItemStack.EMPTY);
        // The game also checks whether the player may use this recipe under limited crafting, and
        // sends the new result slot to the client; here the result is only set.
        resultSlots.setItem(0, result);
    }

    @Override
    public void slotsChanged(Container container) {
        if (container == craftSlots) {
            slotChangedCraftingGrid(player.level(), craftSlots, resultSlots);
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
