// Stand-in for the Ayla SDK's AylaWeChatAuthProvider (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.auth;

import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.error.AuthError;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in: asks WeChat for an auth code through the WeChat SDK, then waits until the app's
 * WeChat activity hands over the code ({@link #activityDidAuthenticate(String)}) and trades it
 * for an authorization at the user service. {@link #activityCancelAuth(String)} ends a pending
 * sign-in with an error, and so does a request that WeChat could not be sent.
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
        IWXAPI api = WXAPIFactory.createWXAPI(AylaNetworks.sharedInstance().getContext(), appId, false);
        api.registerApp(appId);
        SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        if (!api.sendReq(request)) {
            activityCancelAuth("Could not send the request to WeChat");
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
