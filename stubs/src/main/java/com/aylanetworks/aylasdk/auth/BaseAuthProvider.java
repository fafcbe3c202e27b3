// Stand-in for the Ayla SDK's auth providers (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.auth;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaJsonRequest;
import com.aylanetworks.aylasdk.AylaLoginManager;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaSystemSettings;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.PreconditionError;
import com.google.gson.JsonObject;

/**
 * What the SDK's providers share: profile update, account deletion and sign-out on the Ayla user
 * service, and a sign-in POST whose answer is an {@link AylaAuthorization}.
 */
abstract class BaseAuthProvider implements AylaAuthProvider {

    @Override
    public void authenticate(AuthProviderListener listener) {
        authenticate(listener, null);
    }

    /** POSTs a sign-in body to the user service and reports the authorization it answers. */
    static void postSignIn(String path, JsonObject body, final AuthProviderListener listener) {
        if (AylaNetworks.sharedInstance() == null) {
            listener.didFailAuthentication(new PreconditionError("AylaNetworks is not initialized"));
            return;
        }
        AylaLoginManager loginManager = AylaNetworks.sharedInstance().getLoginManager();
        AylaJsonRequest<AylaAuthorization> request = new AylaJsonRequest<>(Request.Method.POST,
                loginManager.userServiceUrl(path), body.toString(), null, AylaAuthorization.class, null,
                new Response.Listener<AylaAuthorization>() {
                    @Override
                    public void onResponse(AylaAuthorization authorization) {
                        if (authorization == null || authorization.getAccessToken() == null) {
                            listener.didFailAuthentication(new AuthError("No access token in the answer", null));
                        } else {
                            listener.didAuthenticate(authorization, false);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        listener.didFailAuthentication(error);
                    }
                });
        loginManager.sendUserServiceRequest(request);
    }

    /** The application part of a sign-in body. */
    static JsonObject application() {
        AylaSystemSettings settings = AylaNetworks.sharedInstance().getSystemSettings();
        JsonObject app = new JsonObject();
        app.addProperty("app_id", settings.appId);
        app.addProperty("app_secret", settings.appSecret);
        return app;
    }

    @Override
    public AylaAPIRequest updateUserProfile(AylaSessionManager sessionManager, AylaUser user,
                                            Response.Listener<AylaUser> successListener,
                                            ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.add("user", AylaNetworks.sharedInstance().getGson().toJsonTree(user));
        AylaJsonRequest<AylaUser> request = new AylaJsonRequest<>(Request.Method.PUT,
                AylaNetworks.sharedInstance().getLoginManager().userServiceUrl("users/update_profile.json"), body.toString(), null,
                AylaUser.class, sessionManager, successListener, errorListener);
        return AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
    }

    @Override
    public AylaAPIRequest deleteUser(AylaSessionManager sessionManager,
                                     Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                     ErrorListener errorListener) {
        AylaAPIRequest<AylaAPIRequest.EmptyResponse> request = new AylaAPIRequest<>(Request.Method.DELETE,
                AylaNetworks.sharedInstance().getLoginManager().userServiceUrl("users.json"), null, AylaAPIRequest.EmptyResponse.class,
                sessionManager, successListener, errorListener);
        return AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
    }

    @Override
    public AylaAPIRequest signout(AylaSessionManager sessionManager,
                                  Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                  ErrorListener errorListener) {
        JsonObject user = new JsonObject();
        user.addProperty("access_token", sessionManager.getAccessToken());
        JsonObject body = new JsonObject();
        body.add("user", user);
        AylaJsonRequest<AylaAPIRequest.EmptyResponse> request = new AylaJsonRequest<>(Request.Method.POST,
                AylaNetworks.sharedInstance().getLoginManager().userServiceUrl("users/sign_out.json"), body.toString(), null,
                AylaAPIRequest.EmptyResponse.class, sessionManager, successListener, errorListener);
        return AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
    }
}
