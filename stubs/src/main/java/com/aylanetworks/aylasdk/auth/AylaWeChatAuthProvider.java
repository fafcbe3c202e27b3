// Stand-in for the Ayla SDK's AylaWeChatAuthProvider (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.auth;

import com.aylanetworks.aylasdk.error.AuthError;
import com.google.gson.JsonObject;

/**
 * WeChat sign-in: waits until the WeChat activity hands over its auth code
 * ({@link #activityDidAuthenticate(String)}), then trades the code for an authorization at the
 * user service. {@link #activityCancelAuth(String)} ends a pending sign-in with an error.
 */
public class AylaWeChatAuthProvider extends BaseAuthProvider {

    private static AylaWeChatAuthProvider sPending;

    private final String appId;
    private AuthProviderListener listener;

    public AylaWeChatAuthProvider(String appId) {
        this.appId = appId;
    }

    @Override
    public void authenticate(AuthProviderListener listener, String sessionName) {
        this.listener = listener;
        synchronized (AylaWeChatAuthProvider.class) {
            sPending = this;
        }
    }

    public static void activityDidAuthenticate(String code) {
        AylaWeChatAuthProvider pending = takePending();
        if (pending != null) {
            JsonObject body = new JsonObject();
            body.addProperty("code", code);
            body.addProperty("provider", "wechat_provider");
            body.addProperty("wechat_app_id", pending.appId);
            body.add("app", application());
            postSignIn("users/provider_auth.json", body, pending.listener);
        }
    }

    public static void activityCancelAuth(String message) {
        AylaWeChatAuthProvider pending = takePending();
        if (pending != null) {
            pending.listener.didFailAuthentication(new AuthError(message, null));
        }
    }

    private static synchronized AylaWeChatAuthProvider takePending() {
        AylaWeChatAuthProvider pending = sPending;
        sPending = null;
        return pending;
    }
}
