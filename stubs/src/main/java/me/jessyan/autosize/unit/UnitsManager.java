// Stands in for AndroidAutoSize (me.jessyan.autosize), which no registry serves: which units
// AutoSize would scale.
package me.jessyan.autosize.unit;

public class UnitsManager {
    private boolean isSupportDP = true;
    private boolean isSupportSP = true;
    private Subunits mSupportSubunits = Subunits.NONE;

    public UnitsManager setSupportDP(boolean supportDP) {
        isSupportDP = supportDP;
        return this;
    }

    public UnitsManager setSupportSP(boolean supportSP) {
        isSupportSP = supportSP;
        return this;
    }

    public UnitsManager setSupportSubunits(Subunits supportSubunits) {
        mSupportSubunits = supportSubunits;
        return this;
    }

    public boolean isSupportDP() {
        return isSupportDP;
    }

    public boolean isSupportSP() {
        return isSupportSP;
    }

    public Subunits getSupportSubunits() {
        return mSupportSubunits;
    }
}
