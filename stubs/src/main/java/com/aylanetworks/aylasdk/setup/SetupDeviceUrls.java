// Part of the stand-in for the Ayla SDK (com.aylanetworks.aylasdk), which no registry serves: where a device in setup mode answers.
package com.aylanetworks.aylasdk.setup;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

/**
 * The HTTP address of a device in setup mode. A soft-AP device answers on its own access point;
 * when the system property {@code lark.server} is set, the stand-in device answers at
 * {@code <lark.server>/ayla/setup-device/} instead.
 */
final class SetupDeviceUrls {

    private SetupDeviceUrls() {
    }

    /** The device's base URL (ending in "/"), or null if no device address is known. */
    static String base() {
        String server = System.getProperty("lark.server");
        if (server != null && !server.isEmpty()) {
            return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + "/ayla/setup-device/";
        }
        return null;
    }

    /** A request object for a step done on the phone itself (never sent over HTTP). */
    static final class LocalRequest extends AylaAPIRequest<Object> {
        private final Handler handler = new Handler(Looper.getMainLooper());

        LocalRequest(String what) {
            super(Request.Method.GET, "local:" + what, null, Object.class, null, null, null);
        }

        /** Runs r on the main thread unless this request was cancelled. */
        void post(final Runnable r, long delayMs) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isCanceled()) {
                        r.run();
                    }
                }
            }, delayMs);
        }

        void fail(final ErrorListener errorListener, final AylaError error) {
            post(new Runnable() {
                @Override
                public void run() {
                    errorListener.onErrorResponse(error);
                }
            }, 0);
        }
    }
}
