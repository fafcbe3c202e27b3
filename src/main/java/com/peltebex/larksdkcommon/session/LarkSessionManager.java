package com.peltebex.larksdkcommon.session;

import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSessionManager;

/**
 * Access to the Ayla session that LarkUserManager signs in.
 */
public class LarkSessionManager {

    /**
     * The session name LarkUserManager.signIn passes to the login manager.
     */
    private static final String SESSION_NAME = "LarkSession";

    /**
     * Returns null when the SDK is not running or nobody is signed in.
     */
    public static AylaSessionManager getAylaSessionManager() {
        AylaNetworks aylaNetworks = AylaNetworks.sharedInstance();
        if (aylaNetworks == null) {
            return null;
        }
        return aylaNetworks.getSessionManager(SESSION_NAME);
    }
}
