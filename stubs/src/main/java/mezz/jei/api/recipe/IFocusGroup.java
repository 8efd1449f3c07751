// Stand-in for JEI's IFocusGroup: what the user is looking up, passed to setRecipe (no member is read here).
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
