// Stand-in for NeoForge's SlotItemHandler: a menu slot over one slot of an ItemStackHandler, placing only what it accepts.
package net.neoforged.neoforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private final ItemStackHandler handler;
    private final int handlerSlot;

    public SlotItemHandler(ItemStackHandler handler, int slot, int x, int y) {
        // The base container is null here, whereas NeoForge passes an empty zero-size container.
        super(null, slot, x, y);
        this.handler = handler;
        this.handlerSlot = slot;
    }

    @Override
    public ItemStack getItem() {
        return handler.getStackInSlot(handlerSlot);
    }

    @Override
    public void set(ItemStack stack) {
        handler.setStackInSlot(handlerSlot, stack);
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && handler.isItemValid(handlerSlot, stack);
    }

    @Override
    public boolean mayPickup(Player player) {
        return !handler.extractItem(handlerSlot, 1, true).isEmpty();
    }

    @Override
    public ItemStack remove(int amount) {
        return handler.extractItem(handlerSlot, amount, false);
    }

    @Override
    public int getMaxStackSize() {
        return handler.getSlotLimit(handlerSlot);
    }
}
