// Host glue of the stand-in host (not a game class): prints what a started mod registered and loaded.
package host;

import java.io.PrintStream;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

final class Report {
    private Report() {
    }

    static void print(Game game, PrintStream out) {
        String ns = game.mod.modId();
        out.println("Mod " + ns + ": entry points " + game.mod.entryPoints().stream()
                .map(o -> o.getClass().getSimpleName()).collect(Collectors.joining(", ")));
        section(out, "Blocks", BuiltInRegistries.BLOCK, ns);
        section(out, "Items", BuiltInRegistries.ITEM, ns);
        section(out, "Block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE, ns);
        section(out, "Menus", BuiltInRegistries.MENU, ns);
        section(out, "Recipe types", BuiltInRegistries.RECIPE_TYPE, ns);
        section(out, "Recipe serializers", BuiltInRegistries.RECIPE_SERIALIZER, ns);
        section(out, "Data components", BuiltInRegistries.DATA_COMPONENT_TYPE, ns);
        out.println("Payloads (to server): " + PayloadRegistrar.TO_SERVER.keySet());
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            if (!id.getNamespace().equals(ns)) continue;
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            out.println("Creative tab " + id + " \"" + tab.getDisplayName().getString() + "\": " + tab.getDisplayItems().stream()
                    .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).collect(Collectors.joining(", ")));
        }
        game.mod.container().configs.forEach(config -> out.println("Config: " + config.type() + " spec registered"));
        out.println("Config screen: " + !game.mod.container().extensionPoints.isEmpty());
        out.println("Screens: " + game.mod.screens().size() + ", block entity renderers: " + game.mod.renderers().size()
                + ", GUI layers: " + game.mod.guiLayers().keySet());
        out.println("JEI categories:");
        game.jei().tabs.forEach((type, tab) -> out.println("  " + type.getUid() + " \"" + tab.title + "\": "
                + tab.recipes.size() + " recipes"));
        out.println("Recipes loaded:");
        for (RecipeHolder<?> holder : game.level.getRecipeManager().getRecipes()) {
            ItemStack result = holder.value().getResultItem(game.level.registryAccess());
            out.println("  " + holder.id() + " -> " + (result.isEmpty() ? "(template)" : result.getCount() + " "
                    + BuiltInRegistries.ITEM.getKey(result.getItem())));
        }
    }

    private static void section(PrintStream out, String title, Registry<?> registry, String ns) {
        out.println(title + ": " + registry.keySet().stream().filter(id -> id.getNamespace().equals(ns))
                .map(ResourceLocation::getPath).collect(Collectors.joining(", ")));
    }
}
