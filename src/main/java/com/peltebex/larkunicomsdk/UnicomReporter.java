package com.peltebex.larkunicomsdk;

import android.util.Log;

/**
 * Reports account events (a user signed in, a user deleted) to the operator. No report endpoint is
 * known, so the reports are only logged.
 */
public class UnicomReporter {

    private static final String TAG = "UnicomReporter";

    /**
     * userJson holds the user's ids, names, e-mail and phone; isPhone tells a phone sign-in.
     */
    public static void reportNewUser(boolean isPhone, String userJson) {
        Log.d(TAG, "reportNewUser: phone=" + isPhone + " " + userJson);
    }

    public static void reportDeleteUser(String userUuid) {
        Log.d(TAG, "reportDeleteUser: " + userUuid);
    }
}
