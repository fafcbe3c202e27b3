/*
 * Reads the running app's version code and version name from the package manager, and its display
 * name from string resources. Each lookup is independent, and the two version reads return a
 * fallback value instead of throwing when the package lookup fails.
 */
package com.dravitra.larkapp.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dravitra.larkapp.R;

public class AppUtils {
    /**
     * 获取版本码
     */
    public static long getAppVersionCode(Context context) {
        // Returned as 0 if the package lookup throws.
        long appVersionCode = 0;
        try {
            Context applicationContext = context.getApplicationContext();
            PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 (P) the long version code is read, which holds the major part in its
            // high 32 bits; older releases only expose the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return appVersionCode;
    }

    /**
     * 获得版本名
     */
    public static String getAppVersionName(Context context) {
        // Returned as an empty string if the package lookup throws.
        String versionName = "";
        try {
            Context applicationContext = context.getApplicationContext();
            PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return versionName;
    }

    /**
     * 获取应用名字
     */
    public static String getAppName(Context context) {
        // The name comes from the app_name string resource in the current locale, not from the
        // package manager.
        return context.getString(R.string.app_name);
    }
}
