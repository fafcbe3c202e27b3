// Stands in for AndroidAutoSize (me.jessyan.autosize), which no registry serves: takes the
// scaling settings; this stand-in rescales nothing.
package me.jessyan.autosize;

import me.jessyan.autosize.unit.UnitsManager;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private final UnitsManager mUnitsManager = new UnitsManager();

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        return this;
    }

    public UnitsManager getUnitsManager() {
        return mUnitsManager;
    }
}
