// Stands in for AndroidAutoSize (me.jessyan.autosize), which no registry serves: which units
// AutoSize would scale; this stand-in scales none.
package me.jessyan.autosize.unit;

public class UnitsManager {
    public UnitsManager setSupportDP(boolean supportDP) {
        return this;
    }

    public UnitsManager setSupportSP(boolean supportSP) {
        return this;
    }

    public UnitsManager setSupportSubunits(Subunits supportSubunits) {
        return this;
    }
}
