// Stands in for AndroidAutoSize (me.jessyan.autosize), which no registry serves: a plain
// stand-in that keeps the resources' density as it is.
package me.jessyan.autosize;

import android.content.res.Resources;

public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    /** Leaves the density of the given resources unchanged. */
    public static void autoConvertDensityOfGlobal(Resources resources) {
    }
}
