/*
 * Signs a user in with a phone number and password in two stages. First,
 * PhoneServerManager.idpSignIn posts the credentials to the phone identity provider. When that
 * returns a token bundle, the inherited authenticate exchanges the bundle for a session. A failure
 * in the first stage goes straight to the listener, and the second stage is never started.
 */
package com.dravitra.phoneservice;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSystemSettings;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

public class PhoneAuthProvider extends PhoneBaseAuthProvider {
    /**
     * Kept only so authenticate can send it to idpSignIn. Nothing else reads it.
     */
    private String _phone;
    private String _password;

    public PhoneAuthProvider(String phone, String password) {
        this._phone = phone;
        this._password = password;
    }

    @Override
    public void authenticate(AylaAuthProvider.AuthProviderListener listener, String userData) {
        AylaSystemSettings settings = AylaNetworks.sharedInstance().getSystemSettings();
        PhoneServerManager.getInstance().idpSignIn(_phone, _password, settings.appId, settings.appSecret, new Response.Listener<PhoneServerManager.IdentityProviderAuth>() {
            @Override
            public void onResponse(PhoneServerManager.IdentityProviderAuth identityProviderAuth) {
                // The inherited authenticate reads accessTokenBean, so this assignment has to come
                // before the super call on the next line.
                accessTokenBean = identityProviderAuth.getAccessToken();
                PhoneAuthProvider.super.authenticate(listener, userData);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                listener.didFailAuthentication(error);
            }
        });
    }
}
