// Stand-in for Minecraft's Inventory: a player's 36 main slots (0-8 hotbar), 4 armour slots and the offhand, as one Container.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the game's Inventory, add never looks at the player's abilities, so during creative
 * building a stack that does not fit is not voided, and add gives false instead of true.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;
    /** The selected hotbar slot (0-8). */
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** The first empty main slot, or -1. */
    private int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** The first slot (selected, offhand, then main) holding the same item with room left, or -1. */
    private int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack target, ItemStack stack) {
        return !target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack) && target.isStackable()
                && target.getCount() < Math.min(target.getMaxStackSize(), getMaxStackSize());
    }

    /**
     * Puts as much of the stack as fits into the inventory (the stack shrinks by what went in). True if the
     * last pass moved items, as in the game; a damaged item needs an empty slot.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.isDamaged()) {
            int slot = getFreeSlot();
            if (slot < 0) {
                return false;
            }
            items.set(slot, stack.copyAndClear());
            return true;
        }
        int before;
        do {
            before = stack.getCount();
            addResource(stack);
        } while (!stack.isEmpty() && stack.getCount() < before);
        return stack.getCount() < before;
    }

    private void addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot < 0) {
            slot = getFreeSlot();
        }
        if (slot < 0) {
            return;
        }
        ItemStack target = getItem(slot);
        if (target.isEmpty()) {
            setItem(slot, stack.split(Math.min(stack.getCount(), Math.min(stack.getMaxStackSize(), getMaxStackSize()))));
            return;
        }
        int moved = Math.min(stack.getCount(), Math.min(target.getMaxStackSize(), getMaxStackSize()) - target.getCount());
        target.grow(moved);
        stack.shrink(moved);
    }

    /** Adds the stack; whatever does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack.copyAndClear(), false);
        }
    }

    private NonNullList<ItemStack> listFor(int slot) {
        if (slot < INVENTORY_SIZE) {
            return items;
        }
        return slot < SLOT_OFFHAND ? armor : offhand;
    }

    private int indexFor(int slot) {
        if (slot < INVENTORY_SIZE) {
            return slot;
        }
        return slot < SLOT_OFFHAND ? slot - INVENTORY_SIZE : slot - SLOT_OFFHAND;
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + 4 + 1;
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < getContainerSize() ? listFor(slot).get(indexFor(slot)) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() || amount <= 0 ? ItemStack.EMPTY : stack.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (!stack.isEmpty()) {
            setItem(slot, ItemStack.EMPTY);
        }
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < getContainerSize()) {
            listFor(slot).set(indexFor(slot), stack);
        }
    }

    /**
     * The game's Inventory counts each change here; this stub keeps no change count.
     */
    @Override
    public void setChanged() {
    }

    /**
     * Always true here, while the game's Inventory refuses a removed player or one more than 8
     * blocks away.
     */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        items.replaceAll(stack -> ItemStack.EMPTY);
        armor.replaceAll(stack -> ItemStack.EMPTY);
        offhand.replaceAll(stack -> ItemStack.EMPTY);
    }
}
