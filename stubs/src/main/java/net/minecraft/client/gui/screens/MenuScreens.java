// Stand-in for Minecraft's MenuScreens: the factory type that builds a container screen for a menu.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MenuScreens {
    /**
     * U is bounded by Screen only (callers such as RegisterMenuScreensEvent add MenuAccess): with the
     * intersection bound here, javac cannot infer U for an implicitly typed lambda argument.
     */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
