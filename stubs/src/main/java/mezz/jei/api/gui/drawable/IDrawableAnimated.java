// Stand-in for JEI's IDrawableAnimated: a drawable that animates over time (e.g. the recipe arrow).
package mezz.jei.api.gui.drawable;

public interface IDrawableAnimated extends IDrawable {
}
