// Stand-in for the Ayla SDK's AylaLog (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import android.util.Log;

/** The SDK's logger, over android.util.Log. */
public class AylaLog {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void consoleLogDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
