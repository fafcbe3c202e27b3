/*
 * Restores a phone sign-in from a token bundle saved as JSON in the app's default
 * SharedPreferences. cacheAuthorization saves the bundle that PhoneServerManager holds, and
 * getCachedProvider rebuilds a provider from that JSON. authenticate trades the saved refresh
 * token for a fresh bundle before running the shared token sign-in stage. If starting the refresh
 * throws, the saved entry is removed, so later restores do not retry it.
 */
package com.dravitra.phoneservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.CachedAuthProvider;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public class PhoneCacheAuthProvider extends PhoneBaseAuthProvider {

    /**
     * Preference key for the saved bundle. Changing it leaves entries saved under the old key
     * unread.
     */
    public static final String PHONE_SDK_CACHED_CREDENTIAL_KEY = "com.dravitra.phoneservice.credential";

    /**
     * Held weakly so the provider does not keep the Context alive. If the Context has been
     * collected, the cleanup on failure skips clearing the cache.
     */
    private WeakReference<Context> contextWeakReference;

    private PhoneCacheAuthProvider(PhoneServerManager.IdentityProviderAuth.AccessTokenBean accessTokenBean, Context context) {
        this.accessTokenBean = accessTokenBean;
        contextWeakReference = new WeakReference<>(context);
    }

    /**
     * Returns null when nothing is saved, or when the saved JSON parses to null, such as the text
     * null.
     */
    public static PhoneCacheAuthProvider getCachedProvider(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String cachedAuth = sp.getString(PHONE_SDK_CACHED_CREDENTIAL_KEY, null);
        PhoneCacheAuthProvider provider = null;
        if (cachedAuth != null) {
            PhoneServerManager.IdentityProviderAuth.AccessTokenBean tokenBean;
            Gson gson = new Gson();
            // Gson fills the bean by its Java field names, such as access_token and refreshToken.
            // Renaming those fields would make older saved entries load with empty values.
            tokenBean = gson.fromJson(cachedAuth, PhoneServerManager.IdentityProviderAuth.AccessTokenBean.class);
            if (tokenBean != null) {
                provider = new PhoneCacheAuthProvider(tokenBean, context);
            }
        }
        return provider;
    }

    public static void cacheAuthorization(Context context) {
        // Clears whatever the SDK's CachedAuthProvider has stored before writing this provider's
        // own entry.
        CachedAuthProvider.clearCachedAuthorization(context);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // Call this only after a sign-in has stored a bundle in the singleton. Otherwise Gson
        // writes the text null, which getCachedProvider later reads back as no provider.
        String accessToken = new Gson().toJson(PhoneServerManager.getInstance().accessTokenBean);
        editor.putString(PHONE_SDK_CACHED_CREDENTIAL_KEY, accessToken);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    public static void clearCachedAuthorization(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(PHONE_SDK_CACHED_CREDENTIAL_KEY);
        editor.apply();
    }

    @Override
    public void authenticate(AylaAuthProvider.AuthProviderListener listener, String userData) {
        try {
            // If the saved bundle has no refreshToken, this line throws NullPointerException
            // before any request starts. The catch below handles that case.
            PhoneServerManager.getInstance().refreshToken(accessTokenBean.getRefreshToken().getRefresh_token(), new Response.Listener<PhoneServerManager.IdentityProviderAuth.AccessTokenBean>() {
                @Override
                public void onResponse(PhoneServerManager.IdentityProviderAuth.AccessTokenBean response) {
                    // The fresh bundle replaces the restored one before the shared stage reads it.
                    // It is not written back to preferences here, so cacheAuthorization has to run
                    // again to persist it.
                    accessTokenBean = response;
                    PhoneCacheAuthProvider.super.authenticate(listener, userData);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(AylaError error) {
                    listener.didFailAuthentication(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the saved entry so the same failing bundle is not restored again, then
            // reports the exception to the listener.
            if (contextWeakReference != null) {
                Context context = contextWeakReference.get();
                if (context != null) {
                    clearCachedAuthorization(context);
                }
            }
            listener.didFailAuthentication(new AylaError(AylaError.ErrorType.AylaError, null, e));
        }
    }
}
