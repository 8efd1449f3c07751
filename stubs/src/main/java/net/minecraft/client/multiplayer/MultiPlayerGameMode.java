// Stand-in for Minecraft's MultiPlayerGameMode: client actions sent to the server; menu button clicks go through a host hook.
package net.minecraft.client.multiplayer;

import java.util.function.BiConsumer;

public class MultiPlayerGameMode {
    /**
     * Host hook taking (containerId, buttonId); the host routes it to the server menu's clickMenuButton.
     * Null means the click goes nowhere.
     */
    public static BiConsumer<Integer, Integer> BUTTON_HOOK;

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        if (BUTTON_HOOK != null) {
            BUTTON_HOOK.accept(containerId, buttonId);
        }
    }
}
