// Stand-in for the Ayla SDK's AylaSessionManager (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.util.ServiceUrls;
import com.google.gson.JsonObject;

import java.net.URLEncoder;

/**
 * A signed-in session: its token, its device manager and rules service, and the user-level calls
 * (profile, password, account, shares, user datum).
 */
public class AylaSessionManager {

    private final AylaNetworks networks;
    private final String sessionName;
    private final AylaAuthProvider authProvider;
    private AylaAuthorization authorization;
    private final AylaDeviceManager deviceManager;
    private final AylaRulesService rulesService;

    AylaSessionManager(AylaNetworks networks, String sessionName, AylaAuthProvider authProvider,
                       AylaAuthorization authorization) {
        this.networks = networks;
        this.sessionName = sessionName;
        this.authProvider = authProvider;
        this.authorization = authorization;
        deviceManager = new AylaDeviceManager(this);
        rulesService = new AylaRulesService(this);
    }

    void start() {
        deviceManager.start();
    }

    /** Ends the session locally: polling stops and the token is dropped. */
    void close() {
        deviceManager.shutDown();
        authorization = null;
        if (networks.getSessionManager(sessionName) == this) {
            networks.putSessionManager(sessionName, null);
        }
    }

    public String getSessionName() {
        return sessionName;
    }

    AylaNetworks getNetworks() {
        return networks;
    }

    public AylaDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public AylaRulesService getRulesService() {
        return rulesService;
    }

    /** The access token, or "" once the session has ended (then the user must sign in again). */
    public String getAccessToken() {
        return authorization == null || authorization.getAccessToken() == null ? "" : authorization.getAccessToken();
    }

    String userServiceUrl(String path) {
        return networks.getServiceUrl(ServiceUrls.CloudService.User, path);
    }

    <T> AylaAPIRequest<T> sendUserServiceRequest(AylaAPIRequest<T> request) {
        return networks.sendRequest(request);
    }

    public AylaAPIRequest fetchUserProfile(Response.Listener<AylaUser> successListener, ErrorListener errorListener) {
        return sendUserServiceRequest(new AylaAPIRequest<>(Request.Method.GET,
                userServiceUrl("users/get_user_profile.json"), null, AylaUser.class, this,
                successListener, errorListener));
    }

    public AylaAPIRequest updateUserProfile(AylaUser user, Response.Listener<AylaUser> successListener,
                                            ErrorListener errorListener) {
        return authProvider.updateUserProfile(this, user, successListener, errorListener);
    }

    public AylaAPIRequest updatePassword(String currentPassword, String newPassword,
                                         Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                         ErrorListener errorListener) {
        JsonObject user = new JsonObject();
        user.addProperty("current_password", currentPassword);
        user.addProperty("password", newPassword);
        JsonObject body = new JsonObject();
        body.add("user", user);
        return sendUserServiceRequest(new AylaJsonRequest<>(Request.Method.PUT,
                userServiceUrl("users.json"), body.toString(), null, AylaAPIRequest.EmptyResponse.class,
                this, successListener, errorListener));
    }

    /** Signs out at the provider; the session ends whatever the answer. */
    public AylaAPIRequest shutDown(final Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                   final ErrorListener errorListener) {
        return authProvider.signout(this, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                close();
                successListener.onResponse(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                close();
                errorListener.onErrorResponse(error);
            }
        });
    }

    public AylaAPIRequest deleteAccount(final Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                        ErrorListener errorListener) {
        // The session stays: its callers end it with shutDown after the account is gone.
        return authProvider.deleteUser(this, successListener, errorListener);
    }

    // ---- shares

    public AylaAPIRequest fetchOwnedShares(Response.Listener<AylaShare[]> successListener, ErrorListener errorListener) {
        return fetchShares("api/v1/users/shares.json", successListener, errorListener);
    }

    public AylaAPIRequest fetchReceivedShares(Response.Listener<AylaShare[]> successListener, ErrorListener errorListener) {
        return fetchShares("api/v1/users/shares/received.json", successListener, errorListener);
    }

    private AylaAPIRequest fetchShares(String path, final Response.Listener<AylaShare[]> successListener,
                                       ErrorListener errorListener) {
        return sendUserServiceRequest(new AylaAPIRequest<>(Request.Method.GET, userServiceUrl(path), null,
                AylaShare.Wrapper[].class, this, new Response.Listener<AylaShare.Wrapper[]>() {
            @Override
            public void onResponse(AylaShare.Wrapper[] response) {
                successListener.onResponse(AylaShare.Wrapper.unwrap(response));
            }
        }, errorListener));
    }

    public AylaAPIRequest createShare(AylaShare share, String emailTemplateId,
                                      final Response.Listener<AylaShare> successListener, ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.add("share", networks.getGson().toJsonTree(share));
        if (emailTemplateId != null) {
            body.addProperty("email_template_id", emailTemplateId);
        }
        return sendUserServiceRequest(new AylaJsonRequest<>(Request.Method.POST,
                userServiceUrl("api/v1/users/shares.json"), body.toString(), null, AylaShare.Wrapper.class, this,
                new Response.Listener<AylaShare.Wrapper>() {
                    @Override
                    public void onResponse(AylaShare.Wrapper response) {
                        successListener.onResponse(response.share);
                    }
                }, errorListener));
    }

    public AylaAPIRequest deleteShare(String shareId, Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                      ErrorListener errorListener) {
        return sendUserServiceRequest(new AylaAPIRequest<>(Request.Method.DELETE,
                userServiceUrl("api/v1/users/shares/" + shareId + ".json"), null, AylaAPIRequest.EmptyResponse.class,
                this, successListener, errorListener));
    }

    // ---- user datum

    public AylaAPIRequest createDatum(String key, String value, Response.Listener<AylaDatum> successListener,
                                      ErrorListener errorListener) {
        return DatumCalls.create(this, userServiceUrl("api/v1/users/data.json"), key, value, successListener,
                errorListener, true);
    }

    public AylaAPIRequest updateDatum(String key, String value, Response.Listener<AylaDatum> successListener,
                                      ErrorListener errorListener) {
        return DatumCalls.update(this, userServiceUrl("api/v1/users/data/" + encode(key) + ".json"), key, value,
                successListener, errorListener, true);
    }

    public AylaAPIRequest fetchAylaDatum(String key, Response.Listener<AylaDatum> successListener,
                                         ErrorListener errorListener) {
        return DatumCalls.fetch(this, userServiceUrl("api/v1/users/data/" + encode(key) + ".json"),
                successListener, errorListener, true);
    }

    public AylaAPIRequest deleteDatum(String key, Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                      ErrorListener errorListener) {
        return DatumCalls.delete(this, userServiceUrl("api/v1/users/data/" + encode(key) + ".json"),
                successListener, errorListener, true);
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
