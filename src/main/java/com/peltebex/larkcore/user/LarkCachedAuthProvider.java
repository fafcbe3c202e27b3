package com.peltebex.larkcore.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.CachedAuthProvider;
import com.aylanetworks.aylasdk.error.AylaError;
import com.google.gson.Gson;
import com.peltebex.larkcore.api.TokenBean;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

/**
 * @说明: LarkCachedAuthProvider
 * @说明: 缓存授权提供者 使用缓存的token刷新后再进行登录
 */
public class LarkCachedAuthProvider extends LarkBaseAuthProvider {

    /**
     * Kept apart from the Ayla CachedAuthProvider key; clearCachedAuthorization removes both.
     */
    public static final String PHONE_SDK_CACHED_CREDENTIAL_KEY = "com.dravitra.lark.credential";


    /**
     * Weak so that a cached provider does not keep an Activity alive; the context may be gone by
     * the time it is needed.
     */
    private WeakReference<Context> contextWeakReference;


    /**
     * Private; instances come only from getCachedProvider, which makes sure tokenBean is not null.
     */
    private LarkCachedAuthProvider(TokenBean tokenBean, Context context) {
        this.tokenBean = tokenBean;
        this.contextWeakReference = new WeakReference<>(context);
    }

    /**
     * Get a cached credential from shared preferences to reuse an existing authorization
     *
     * @param context Application or Activity context of this app, to access SharedPreferences
     * @return The cached provider, if available, otherwise {@code null}
     */
    public static LarkCachedAuthProvider getCachedProvider(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String credentialJson = prefs.getString(PHONE_SDK_CACHED_CREDENTIAL_KEY, null);
        if (credentialJson != null) {
            Gson gSon = new Gson();
            // Empty JSON gives null here, and then no provider is returned.
            TokenBean tokenBean = gSon.fromJson(credentialJson, TokenBean.class);
            if (tokenBean != null) {
                return new LarkCachedAuthProvider(tokenBean, context);
            }
        }
        return null;
    }

    /**
     * Save the current token to shared preferences. After successfully
     * signing in to an account, this token can be saved and used with
     * {@link #getCachedProvider(Context)} to avoid having the user sign in again later.
     *
     * @param context Application or Activity context of this app, to access SharedPreferences
     */
    public static void cacheAuthorization(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        Gson gson = new Gson();
        // Writes whatever LarkAuthManager.tokenBean holds at this moment; if no login has happened
        // it is null, and Gson stores the text "null".
        String credentialJson = gson.toJson(LarkAuthManager.tokenBean);
        ed.putString(PHONE_SDK_CACHED_CREDENTIAL_KEY, credentialJson);
        ed.apply();
    }

    /**
     * Clear the cached authorization, if any, from shared preferences
     *
     * @param context Application or Activity context of this app, to access SharedPreferences
     */
    public static void clearCachedAuthorization(Context context) {
        // Clears the Ayla cached credential as well, so neither layer tries to reuse the old
        // login.
        CachedAuthProvider.clearCachedAuthorization(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(PHONE_SDK_CACHED_CREDENTIAL_KEY);
        ed.apply();
    }

    @Override
    public void authenticate(final AylaAuthProvider.AuthProviderListener listener, final String sessionName) {
        // The catch only handles exceptions thrown while the call is built, such as a null token
        // field. Network failures go to the error consumer instead and leave the cache alone.
        try {
            LarkAuthManager.refreshToken(tokenBean.getAccess_token(), tokenBean.getRefresh_token())
                    .subscribe(new Consumer<TokenBean>() {
                        @Override
                        public void accept(TokenBean tokenBean) throws Exception {
                            LarkAuthManager.setTokenBean(tokenBean);
                            // The refresh must succeed before Ayla authentication starts, and the
                            // new token bean is stored first so later caching saves the refreshed
                            // tokens.
                            LarkCachedAuthProvider.super.authenticate(listener, sessionName);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            listener.didFailAuthentication(new AylaError(AylaError.ErrorType.AylaError, null, throwable));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();

            if (contextWeakReference != null) {
                Context context = contextWeakReference.get();
                if (context != null) {
                    // The cache is dropped only when the context still exists; if the context is
                    // gone, the stored credential stays in place.
                    clearCachedAuthorization(context);
                }
            }

            listener.didFailAuthentication(new AylaError(AylaError.ErrorType.AylaError, null, e));
        }
    }
}
