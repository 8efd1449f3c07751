// Stand-in for Minecraft's Options: the client options the code reads (HUD hidden, inventory and hotbar keys).
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    public boolean hideGui = false;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];

    public Options() {
        for (int i = 0; i < 9; i++) {
            keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), GLFW.GLFW_KEY_1 + i, "key.categories.inventory");
        }
    }
}
