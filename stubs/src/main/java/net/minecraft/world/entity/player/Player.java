// Stand-in for Minecraft's Player: inventory and hands, abilities, item cooldowns, open menu and the messages shown to it.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    /** Host/tests: every chat or action-bar message shown to this player, in order. */
    public final List<Component> messages = new ArrayList<>();

    protected Player(Level level, UUID uuid) {
        super(level);
        setUUID(uuid);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    /** Shows a message in chat, or above the hotbar with actionBar; recorded in messages. */
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    /** Throws the stack from the player's eyes: an item entity added to the level. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    /** One game tick: the tick counter and item cooldowns advance; a menu that is no longer valid closes. */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        cooldowns.tick();
    }

    /** Back to the inventory menu (ServerPlayer also tells the closed menu it was removed). */
    public void closeContainer() {
        containerMenu = inventoryMenu;
    }
}
