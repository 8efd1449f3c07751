// Stand-in for Minecraft's RecipeManager: the loaded recipes by id and by type, in load order.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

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
        return getRecipesFor(type, input, level).stream().findFirst();
    }

    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getRecipesFor(RecipeType<T> type, I input, Level level) {
        if (input.isEmpty()) {
            return List.of();
        }
        List<RecipeHolder<T>> matches = new ArrayList<>();
        for (RecipeHolder<T> holder : getAllRecipesFor(type)) {
            if (holder.value().matches(input, level)) {
                matches.add(holder);
            }
        }
        return matches;
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byKey.get(id));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return List.copyOf(byKey.values());
    }

    public Stream<ResourceLocation> getRecipeIds() {
        return List.copyOf(byKey.keySet()).stream();
    }
}
