// Stand-in for the Ayla SDK's GoogleOAuthProvider (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.auth;

import android.webkit.WebView;

import com.google.gson.JsonObject;

/** Signs in with a Google server auth code, traded for an authorization at the user service. */
public class GoogleOAuthProvider extends BaseAuthProvider {

    private final String authCode;

    public GoogleOAuthProvider(String authCode, WebView webView) {
        this.authCode = authCode;
    }

    @Override
    public void authenticate(AuthProviderListener listener, String sessionName) {
        JsonObject body = new JsonObject();
        body.addProperty("code", authCode);
        body.addProperty("provider", "google_provider");
        body.add("app", application());
        postSignIn("users/provider_auth.json", body, listener);
    }
}
