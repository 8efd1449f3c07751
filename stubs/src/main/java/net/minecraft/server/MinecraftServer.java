// Stand-in for Minecraft's MinecraftServer: the integrated server with its recipe manager and its one level (the overworld).
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final RecipeManager recipeManager;
    private final ServerLevel overworld;

    public MinecraftServer(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
        this.overworld = new ServerLevel(this);
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess registryAccess() {
        // This is always the built-in registries here, whereas the game gives the server's loaded
        // registries.
        return RegistryAccess.BUILTIN;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return Level.OVERWORLD.equals(dimension) ? overworld : null;
    }
}
