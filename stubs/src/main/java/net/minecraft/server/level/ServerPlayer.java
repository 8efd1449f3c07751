// Stand-in for Minecraft's ServerPlayer: the player on the server; opening a menu builds it and hands it to the host's hook.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ServerPlayer extends Player {
    /** Host: opens the client side of a menu the server opened. */
    public interface OpenMenuHook {
        void open(ServerPlayer player, int containerId, MenuType<?> type, Component title, RegistryFriendlyByteBuf buf);
    }

    public static OpenMenuHook OPEN_MENU_HOOK;

    private int containerCounter;

    public ServerPlayer(ServerLevel level, UUID uuid) {
        super(level, uuid);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> {
        });
    }

    /** Closes any open menu, builds the new one with the next id, writes the extra data and calls OPEN_MENU_HOOK. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        extraData.accept(buf);
        containerMenu = menu;
        if (OPEN_MENU_HOOK != null) {
            OPEN_MENU_HOOK.open(this, menu.containerId, menu.getType(), provider.getDisplayName(), buf);
        }
        return OptionalInt.of(containerCounter);
    }

    /** The open menu is told it was removed; the inventory menu becomes current. */
    @Override
    public void closeContainer() {
        containerMenu.removed(this);
        super.closeContainer();
    }

    /** A tick as the game's server does it: the open menu broadcasts its changes every tick. */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }
}
