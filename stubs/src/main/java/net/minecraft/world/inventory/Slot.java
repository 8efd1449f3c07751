// Stand-in for Minecraft's Slot: one container slot shown in a menu at (x, y).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void setChanged() {
        container.setChanged();
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    /** Puts up to increment items of the stack into this slot; returns the stack (shrunk by what went in). */
    public ItemStack safeInsert(ItemStack stack, int increment) {
        if (stack.isEmpty() || !mayPlace(stack)) {
            return stack;
        }
        ItemStack current = getItem();
        int count = Math.min(Math.min(increment, stack.getCount()), getMaxStackSize(stack) - current.getCount());
        if (count <= 0) {
            return stack;
        }
        if (current.isEmpty()) {
            setByPlayer(stack.split(count));
        } else if (ItemStack.isSameItemSameComponents(current, stack)) {
            stack.shrink(count);
            current.grow(count);
            setByPlayer(current);
        }
        return stack;
    }

    /** Takes up to count items (at most limit) if the player may pick them up; EMPTY otherwise. */
    public ItemStack safeTake(int count, int limit, Player player) {
        if (!mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        // The game's slot refuses the take when limit is below the slot's count and the player may
        // not modify the slot, as on a crafting result; this stub takes any amount.
        ItemStack taken = remove(Math.min(count, limit));
        if (!taken.isEmpty()) {
            if (getItem().isEmpty()) {
                setByPlayer(ItemStack.EMPTY);
            }
            onTake(player, taken);
        }
        return taken;
    }
}
