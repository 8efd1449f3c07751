// Stand-in for Minecraft's ClientLevel: the client's copy of the level (block entities arrive through the host's sync).
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(RecipeManager recipeManager) {
        super(true, recipeManager, RegistryAccess.BUILTIN);
    }
}
