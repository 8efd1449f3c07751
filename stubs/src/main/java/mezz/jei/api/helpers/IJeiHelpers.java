// Stand-in for JEI's IJeiHelpers: access to JEI's helpers (only the gui helper here).
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
