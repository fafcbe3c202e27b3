// Stands in for AndroidAutoSize (me.jessyan.autosize), which no registry serves: screen sizes.
package me.jessyan.autosize.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {
    private ScreenUtils() {
    }

    /** The full screen size in pixels, {width, height}, system bars included. */
    public static int[] getRawScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return new int[]{size.x, size.y};
    }

    /** The navigation bar's height in pixels, 0 when the system names none. */
    public static int getHeightOfNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
