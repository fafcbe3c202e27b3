// Stands in for AndroidAutoSize (me.jessyan.autosize), which no registry serves: keeps the
// scaling settings; this stand-in does not rescale anything.
package me.jessyan.autosize;

import me.jessyan.autosize.unit.UnitsManager;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private final UnitsManager mUnitsManager = new UnitsManager();
    private boolean isBaseOnWidth = true;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        isBaseOnWidth = baseOnWidth;
        return this;
    }

    public boolean isBaseOnWidth() {
        return isBaseOnWidth;
    }

    public UnitsManager getUnitsManager() {
        return mUnitsManager;
    }
}
