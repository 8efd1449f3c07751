// Stand-in for JEI's IGuiHelper: makes the drawables categories use (texture regions, animated arrow, ingredient icons).
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.resources.ResourceLocation;

public interface IGuiHelper {
    IDrawableStatic createDrawable(ResourceLocation resourceLocation, int u, int v, int width, int height);

    IDrawableAnimated createAnimatedRecipeArrow(int ticksPerCycle);

    <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient);
}
