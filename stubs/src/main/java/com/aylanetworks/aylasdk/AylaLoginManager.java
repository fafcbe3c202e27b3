// Stand-in for the Ayla SDK's AylaLoginManager (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.util.ServiceUrls;
import com.google.gson.JsonObject;

/** Sign-in (which opens a named session), sign-up and password calls of the user service. */
public class AylaLoginManager {

    private final AylaNetworks networks;

    AylaLoginManager(AylaNetworks networks) {
        this.networks = networks;
    }

    /** Authenticates with the provider, then opens the session of that name. */
    public void signIn(final AylaAuthProvider authProvider, final String sessionName,
                       final Response.Listener<AylaAuthorization> successListener,
                       final ErrorListener errorListener) {
        authProvider.authenticate(new AylaAuthProvider.AuthProviderListener() {
            @Override
            public void didAuthenticate(AylaAuthorization authorization, boolean isOffline) {
                AylaSessionManager old = networks.getSessionManager(sessionName);
                if (old != null) {
                    old.close();
                }
                AylaSessionManager session = new AylaSessionManager(networks, sessionName, authProvider, authorization);
                networks.putSessionManager(sessionName, session);
                session.start();
                successListener.onResponse(authorization);
            }

            @Override
            public void didFailAuthentication(AylaError error) {
                errorListener.onErrorResponse(error);
            }
        }, sessionName);
    }

    public AylaAPIRequest signUp(AylaUser user, AylaEmailTemplate emailTemplate,
                                 Response.Listener<AylaUser> successListener, ErrorListener errorListener) {
        JsonObject userJson = networks.getGson().toJsonTree(user).getAsJsonObject();
        userJson.add("application", application());
        JsonObject body = new JsonObject();
        body.add("user", userJson);
        if (emailTemplate != null) {
            emailTemplate.addTo(body);
        }
        return sendUserServiceRequest(new AylaJsonRequest<>(Request.Method.POST, userServiceUrl("users.json"),
                body.toString(), null, AylaUser.class, null, successListener, errorListener));
    }

    public AylaAPIRequest confirmSignUp(String token, Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                        ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.addProperty("confirmation_token", token);
        return sendUserServiceRequest(new AylaJsonRequest<>(Request.Method.PUT, userServiceUrl("users/confirmation.json"),
                body.toString(), null, AylaAPIRequest.EmptyResponse.class, null, successListener, errorListener));
    }

    public AylaAPIRequest resendConfirmationEmail(String email, AylaEmailTemplate emailTemplate,
                                                  Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                                  ErrorListener errorListener) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.add("application", application());
        JsonObject body = new JsonObject();
        body.add("user", user);
        if (emailTemplate != null) {
            emailTemplate.addTo(body);
        }
        return sendUserServiceRequest(new AylaJsonRequest<>(Request.Method.POST, userServiceUrl("users/confirmation.json"),
                body.toString(), null, AylaAPIRequest.EmptyResponse.class, null, successListener, errorListener));
    }

    public AylaAPIRequest requestPasswordReset(String email, AylaEmailTemplate emailTemplate,
                                               Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                               ErrorListener errorListener) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.add("application", application());
        JsonObject body = new JsonObject();
        body.add("user", user);
        if (emailTemplate != null) {
            emailTemplate.addTo(body);
        }
        return sendUserServiceRequest(new AylaJsonRequest<>(Request.Method.POST, userServiceUrl("users/password.json"),
                body.toString(), null, AylaAPIRequest.EmptyResponse.class, null, successListener, errorListener));
    }

    public AylaAPIRequest resetPassword(String newPassword, String token,
                                        Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                        ErrorListener errorListener) {
        JsonObject user = new JsonObject();
        user.addProperty("reset_password_token", token);
        user.addProperty("password", newPassword);
        user.addProperty("password_confirmation", newPassword);
        JsonObject body = new JsonObject();
        body.add("user", user);
        return sendUserServiceRequest(new AylaJsonRequest<>(Request.Method.PUT, userServiceUrl("users/password.json"),
                body.toString(), null, AylaAPIRequest.EmptyResponse.class, null, successListener, errorListener));
    }

    /** The full URL of a path on the user service. */
    public String userServiceUrl(String path) {
        return networks.getServiceUrl(ServiceUrls.CloudService.User, path);
    }

    public <T> AylaAPIRequest<T> sendUserServiceRequest(AylaAPIRequest<T> request) {
        return networks.sendRequest(request);
    }

    private JsonObject application() {
        JsonObject app = new JsonObject();
        app.addProperty("app_id", networks.getSystemSettings().appId);
        app.addProperty("app_secret", networks.getSystemSettings().appSecret);
        return app;
    }
}
