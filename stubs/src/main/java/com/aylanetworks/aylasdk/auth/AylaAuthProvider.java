// Stand-in for the Ayla SDK's AylaAuthProvider (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.auth;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

/** A way of signing in; also owns the calls that end or change the signed-in account. */
public interface AylaAuthProvider {

    interface AuthProviderListener {
        void didAuthenticate(AylaAuthorization authorization, boolean isOffline);

        void didFailAuthentication(AylaError error);
    }

    void authenticate(AuthProviderListener listener);

    void authenticate(AuthProviderListener listener, String sessionName);

    AylaAPIRequest updateUserProfile(AylaSessionManager sessionManager, AylaUser user,
                                     Response.Listener<AylaUser> successListener, ErrorListener errorListener);

    AylaAPIRequest deleteUser(AylaSessionManager sessionManager,
                              Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                              ErrorListener errorListener);

    AylaAPIRequest signout(AylaSessionManager sessionManager,
                           Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                           ErrorListener errorListener);
}
