// Stand-in for JEI's IIngredientType: names a kind of ingredient (here only item stacks).
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
