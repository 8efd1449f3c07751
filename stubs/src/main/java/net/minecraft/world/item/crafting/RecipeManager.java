// Stand-in for Minecraft's RecipeManager: the loaded recipes by id and by type, in load order.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private Map<ResourceLocation, RecipeHolder<?>> byKey = Map.of();
    private Map<RecipeType<?>, List<RecipeHolder<?>>> byType = Map.of();

    /** Swaps in a new recipe set (the whole set, in this order); an id given twice is an error. */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> newByKey = new LinkedHashMap<>();
        Map<RecipeType<?>, List<RecipeHolder<?>>> newByType = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : recipes) {
            if (newByKey.putIfAbsent(holder.id(), holder) != null) {
                throw new IllegalArgumentException("Duplicate recipe id " + holder.id());
            }
            newByType.computeIfAbsent(holder.value().getType(), type -> new ArrayList<>()).add(holder);
        }
        newByType.replaceAll((type, list) -> List.copyOf(list));
        this.byKey = newByKey;
        this.byType = newByType;
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<?>> list = byType.getOrDefault(type, List.of());
        return (List<RecipeHolder<T>>) (List<?>) list;
    }

    /** The first recipe of the type (in load order) that matches the input. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        if (input.isEmpty()) {
            return Optional.empty();
        }
        return getAllRecipesFor(type).stream().filter(holder -> holder.value().matches(input, level)).findFirst();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byKey.get(id));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return List.copyOf(byKey.values());
    }
}
