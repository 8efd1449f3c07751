// Stand-in for JEI's RecipeType: a category's uid plus the class of the recipes it shows.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class RecipeType<T> {
    private final ResourceLocation uid;

    /**
     * recipeClass is ignored, unlike JEI's RecipeType, which keeps it for getRecipeClass.
     */
    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) {
        this.uid = uid;
    }

    public static <T> RecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(ResourceLocation.fromNamespaceAndPath(namespace, path), recipeClass);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <R extends Recipe<?>> RecipeType<RecipeHolder<R>> createRecipeHolderType(ResourceLocation uid) {
        Class<? extends RecipeHolder<R>> holderClass = (Class) RecipeHolder.class;
        return new RecipeType<>(uid, holderClass);
    }

    public ResourceLocation getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "RecipeType[" + uid + "]";
    }
}
