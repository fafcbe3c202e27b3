// Stand-in for the Ayla SDK's FaceBookOAuthProvider (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.auth;

import android.webkit.WebView;

import com.aylanetworks.aylasdk.error.AuthError;

/**
 * Facebook sign-in. The real provider runs an OAuth page in the WebView; with no Facebook service
 * here, it reports that the sign-in did not complete.
 */
public class FaceBookOAuthProvider extends BaseAuthProvider {

    public FaceBookOAuthProvider(WebView webView) {
    }

    @Override
    public void authenticate(AuthProviderListener listener, String sessionName) {
        listener.didFailAuthentication(new AuthError("{\"error\":\"Could not authenticate access code\"}", null));
    }
}
