package com.dravitra.larkapp.refactor;

import android.content.res.Resources;

/**
 * Small helpers shared by screens.
 */
public class OtherUtils {

    /**
     * Height of the system status bar in pixels, 0 when the platform does not define it.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
