// Stand-in for JEI's IRecipeSlotsView: the view of a recipe's laid-out slots passed to draw (no member is read here).
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
