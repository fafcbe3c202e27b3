// Stand-in for the Ayla SDK's CachedAuthProvider (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Signs in again with an authorization kept in SharedPreferences: its refresh token is traded for
 * a new authorization at the user service.
 */
public class CachedAuthProvider extends BaseAuthProvider {

    private static final String CACHED_CREDENTIAL_KEY = "com.aylanetworks.aylasdk.cachedCredential";

    private final AylaAuthorization cachedAuthorization;

    private CachedAuthProvider(AylaAuthorization authorization) {
        cachedAuthorization = authorization;
    }

    /** A provider built from the cached authorization, or null if there is none. */
    public static CachedAuthProvider getCachedProvider(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(CACHED_CREDENTIAL_KEY, null);
        if (json == null) {
            return null;
        }
        AylaAuthorization authorization = new Gson().fromJson(json, AylaAuthorization.class);
        if (authorization == null || authorization.getRefreshToken() == null) {
            return null;
        }
        return new CachedAuthProvider(authorization);
    }

    public static void cacheAuthorization(Context context, AylaAuthorization authorization) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(CACHED_CREDENTIAL_KEY, new Gson().toJson(authorization)).apply();
    }

    public static void clearCachedAuthorization(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(CACHED_CREDENTIAL_KEY).apply();
    }

    @Override
    public void authenticate(final AuthProviderListener listener, String sessionName) {
        JsonObject user = new JsonObject();
        user.addProperty("refresh_token", cachedAuthorization.getRefreshToken());
        JsonObject body = new JsonObject();
        body.add("user", user);
        postSignIn("users/refresh_token.json", body, new AuthProviderListener() {
            @Override
            public void didAuthenticate(AylaAuthorization authorization, boolean isOffline) {
                listener.didAuthenticate(authorization, isOffline);
            }

            @Override
            public void didFailAuthentication(AylaError error) {
                if (error instanceof AuthError && AylaNetworks.sharedInstance() != null) {
                    // a refused refresh token is of no further use
                    clearCachedAuthorization(AylaNetworks.sharedInstance().getContext());
                }
                listener.didFailAuthentication(error);
            }
        });
    }
}
