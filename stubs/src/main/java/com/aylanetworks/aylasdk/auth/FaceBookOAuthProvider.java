// Stand-in for the Ayla SDK's FaceBookOAuthProvider (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.auth;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aylanetworks.aylasdk.AylaNetworks;
import com.google.gson.JsonObject;

/**
 * Facebook sign-in: shows the user service's Facebook sign-in page in the WebView; when that page
 * comes back to the redirect address with a code, the code is traded for an authorization at the
 * user service.
 */
public class FaceBookOAuthProvider extends BaseAuthProvider {

    private final WebView webView;

    public FaceBookOAuthProvider(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void authenticate(final AuthProviderListener listener, String sessionName) {
        final String page = AylaNetworks.sharedInstance().getLoginManager().userServiceUrl("users/auth/facebook_provider");
        final String redirect = page + "/callback";
        // sign-in runs off the main thread; the WebView is used on it
        webView.post(new Runnable() {
            @Override
            public void run() {
                showPage(page, redirect, listener);
            }
        });
    }

    private void showPage(String page, final String redirect, final AuthProviderListener listener) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(redirect)) {
                    return false;
                }
                view.setVisibility(View.GONE);
                JsonObject body = new JsonObject();
                body.addProperty("code", Uri.parse(url).getQueryParameter("code"));
                body.addProperty("provider", "facebook_provider");
                body.add("app", application());
                postSignIn("users/provider_auth.json", body, listener);
                return true;
            }
        });
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(page + "?redirect_uri=" + Uri.encode(redirect));
    }
}
