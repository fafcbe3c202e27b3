/*
 * Thin wrappers that build a toast, short or long, and show it at once. Toast.makeText needs a
 * thread with a Looper, so callers normally use the main thread.
 */
package com.dravitra.larkapp.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts from a string or a string resource.
 */
public class ToastUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
