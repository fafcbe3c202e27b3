/*
 * Runs the shared second sign-in stage and the account operations for the phone auth providers.
 * authenticate posts the identity provider's access token, with the app id and secret, to the user
 * service's token sign-in endpoint. On success it copies the token bundle into the
 * PhoneServerManager singleton and registers the returned session token with the identity
 * provider. Only after both steps does it report success. Subclasses have to set accessTokenBean
 * before this stage runs. deleteUser, signout and updateUserProfile ignore the session manager and
 * forward to PhoneServerManager, which works from the bundle stored there.
 */
package com.dravitra.phoneservice;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaJsonRequest;
import com.aylanetworks.aylasdk.AylaLoginManager;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaSystemSettings;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PhoneBaseAuthProvider implements AylaAuthProvider {

    /**
     * Token bundle from the identity provider. Subclasses fill it before authenticate runs, and
     * authenticate sends its access_token and later copies the whole bundle into the singleton.
     */
    PhoneServerManager.IdentityProviderAuth.AccessTokenBean accessTokenBean;

    @Override
    public void authenticate(AuthProviderListener listener) {
        // Dispatches to the two-argument form with null userData. On a subclass that form is the
        // subclass override, so its first stage runs before this class's stage.
        authenticate(listener, null);
    }

    @Override
    public void authenticate(AuthProviderListener listener, String userData) {

        AylaLoginManager mgr = AylaNetworks.sharedInstance().getLoginManager();
        String url = mgr.userServiceUrl("api/v1/token_sign_in.json");
        AylaSystemSettings settings = AylaNetworks.sharedInstance().getSystemSettings();
        JSONObject body = new JSONObject();
        try {
            body.put("token", accessTokenBean.getAccess_token());
            body.put("app_id", settings.appId);
            body.put("app_secret", settings.appSecret);
        } catch (JSONException ex) {
            // A failure while building the body is reported to the listener, and no request is
            // sent.
            listener.didFailAuthentication(new AuthError("JSONException in signIn()", ex));
            return;
        }

        // Perform the request to Ayla user service
        AylaJsonRequest<AylaAuthorization> request = new AylaJsonRequest<>(Request.Method.POST,
                url, body.toString(), null,
                AylaAuthorization.class, null,
                new Response.Listener<AylaAuthorization>() {
                    @Override
                    public void onResponse(AylaAuthorization authorization) {
                        // This has to come before registerAylaToken. That method takes the uuid
                        // and the Authorization header from the singleton's bundle, so without
                        // this copy it would use whatever bundle was stored earlier, or none.
                        PhoneServerManager.getInstance().accessTokenBean = accessTokenBean;
                        PhoneServerManager.getInstance().registerAylaToken(authorization.getAccessToken(), new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                // Success is reported only after both the token sign-in and the
                                // token registration have succeeded. A failure in either step
                                // reaches didFailAuthentication instead.
                                listener.didAuthenticate(authorization, false);
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                listener.didFailAuthentication(error);
                            }
                        });
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        listener.didFailAuthentication(error);
                    }
                });

        // The outcome arrives only through the two listeners above. Nothing is returned to the
        // caller.
        mgr.sendUserServiceRequest(request);
    }

    @Override
    public AylaAPIRequest deleteUser(AylaSessionManager sessionManager, Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        // These three methods read the bundle held by PhoneServerManager. That bundle is set only
        // after a successful run of authenticate in this class, whether from a password sign-in or
        // a cached restore.
        return PhoneServerManager.getInstance().deleteUser(listener, errorListener);
    }

    @Override
    public AylaAPIRequest signout(AylaSessionManager sessionManager, Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        return PhoneServerManager.getInstance().signout(listener, errorListener);
    }

    @Override
    public AylaAPIRequest updateUserProfile(AylaSessionManager sessionManager, AylaUser profile, Response.Listener<AylaUser> listener, ErrorListener errorListener) {
        return PhoneServerManager.getInstance().updateUserProfile(profile, listener, errorListener);
    }
}
