/*
 * Client for a phone-number identity provider, sending requests through the SDK's request queue. A
 * single shared instance builds each JSON or query-string request from the static base URL plus a
 * fixed path. It hands the request to AylaNetworks or its login manager, and results arrive only
 * through the listener and the error listener. setBaseUrl has to run before any request, because
 * each URL is the static base joined to a path by plain concatenation. The package-private
 * accessTokenBean is filled by PhoneBaseAuthProvider after sign-in, and it supplies the uuid and
 * the Authorization header for calls made for the signed-in user. The nested bean classes mirror
 * the provider's JSON replies.
 */
package com.dravitra.phoneservice;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaJsonRequest;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSystemSettings;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.PreconditionError;
import com.aylanetworks.aylasdk.util.URLHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneServerManager {

    /**
     * Created lazily by getInstance. The private constructor keeps it the only instance.
     */
    private static PhoneServerManager instance;

    /**
     * Base for every endpoint. Each method appends a path such as api/v1/user/login with no
     * separator, so the value needs a trailing slash. For example, a base ending in /phone/ gives
     * /phone/api/v1/user/login.
     */
    private static String _identityProviderBaseUrl;

    private PhoneServerManager() {
    }

    public static PhoneServerManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made while
        // holding the lock, stops a thread that waited on the lock from creating a second instance
        // after another thread already made one.
        if (instance == null) {
            synchronized (PhoneServerManager.class) {
                if (instance == null) {
                    instance = new PhoneServerManager();
                }
            }
        }

        return instance;
    }

    /**
     * When the system property is set, the argument is ignored. A property value of base gives
     * base/phone/, whatever url is passed.
     */
    public void setBaseUrl(String url) {
        // The setting lark.server (base URL of the stand-in cloud) replaces the given URL.
        _identityProviderBaseUrl = System.getProperty("lark.server") != null ? System.getProperty("lark.server") + "/phone/" : url;
    }

    /**
     * Token bundle of the signed-in user. PhoneBaseAuthProvider sets it once the token sign-in
     * succeeds, and PhoneCacheAuthProvider.cacheAuthorization saves it. updatePassword,
     * registerAylaToken, deleteUser, signout and updateUserProfile call its getters directly, so
     * it has to be set before they run.
     */
    IdentityProviderAuth.AccessTokenBean accessTokenBean;

    /**
     * Registers a new account and parses the reply as a UserBean. No token is stored. Keys go out
     * exactly as written, and their case differs across endpoints: appid here, appId in
     * getSmsCode, app_id in the token sign-in. Each key has to match what its own endpoint
     * expects. The smcCode parameter is sent under the key smsCode.
     */
    public AylaAPIRequest idpSignUp(String phone, String password, String firstName, String lastName, String nickname, String smcCode, String nationcode, String oemId, Response.Listener<IdentityProviderAuth.UserBean> listener, ErrorListener errorListener) {
        AylaSystemSettings settings = AylaNetworks.sharedInstance().getSystemSettings();

        String url = _identityProviderBaseUrl + "api/v1/user";
        JSONObject body = new JSONObject();
        try {
            body.put("appid", settings.appId);
            body.put("appsecret", settings.appSecret);
            body.put("phone", phone);
            body.put("password", password);
            body.put("firstname", firstName);
            body.put("lastname", lastName);
            body.put("nickname", nickname);
            body.put("oemid", oemId);
            body.put("smsCode", smcCode);
            body.put("nationcode", nationcode);
        } catch (JSONException e) {
            // When building the body fails, the error listener is called synchronously and null is
            // returned instead of a request. Callers of every JSON method below have to allow for
            // that null.
            errorListener.onErrorResponse(new PreconditionError("JsonException while creating json body"));
            return null;
        }

        AylaJsonRequest<IdentityProviderAuth.UserBean> request = new AylaJsonRequest<>(Request.Method.POST,
                url, body.toString(), null,
                IdentityProviderAuth.UserBean.class, null,
                listener,
                errorListener);

        return AylaNetworks.sharedInstance().sendUserServiceRequest(request);
    }

    public AylaAPIRequest getSmsCode(String phone, String appName, String oemId,
                                     String appid, String appSecret,
                                     String type, String language, String nationcode, String applicationId,
                                     Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        // Asks the provider to send an SMS code. The app id and secret come from the caller rather
        // than from the system settings, and type and language are passed through as given. The
        // reply body is not used.
        String url = _identityProviderBaseUrl + "api/v1/sms/smsCode";
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("appName", appName);
            body.put("oemId", oemId);
            body.put("type", type);
            body.put("language", language);
            body.put("nationcode", nationcode);
            body.put("applicationId", applicationId);
            body.put("appId", appid);
            body.put("appSecret", appSecret);
        } catch (JSONException e) {
            errorListener.onErrorResponse(new PreconditionError("JsonException while creating json body"));
            return null;
        }
        AylaJsonRequest<AylaAPIRequest.EmptyResponse> request = new AylaJsonRequest<>(Request.Method.POST,
                url, body.toString(), null,
                AylaAPIRequest.EmptyResponse.class, null,
                listener,
                errorListener);

        return AylaNetworks.sharedInstance().sendUserServiceRequest(request);
    }

    /**
     * Changes the password of a signed-in user. The uuid in the body and the access token in the
     * header identify the account.
     */
    public AylaAPIRequest updatePassword(String oldPassword, String newPassword, Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        String url = _identityProviderBaseUrl + "api/v1/user/password/oldpassword";
        JSONObject body = new JSONObject();
        try {
            body.put("uuid", accessTokenBean.getUuid());
            body.put("oldPassword", oldPassword);
            body.put("newPassword", newPassword);
        } catch (JSONException e) {
            errorListener.onErrorResponse(new PreconditionError("JsonException while creating json body"));
            return null;
        }

        AylaJsonRequest<AylaAPIRequest.EmptyResponse> request = new AylaJsonRequest<>(Request.Method.POST,
                url, body.toString(),
                getTokenHeader(),
                AylaAPIRequest.EmptyResponse.class, null,
                listener,
                errorListener);

        return AylaNetworks.sharedInstance().sendUserServiceRequest(request);
    }

    public AylaAPIRequest requestPasswordUpdate(String smsCode, String newPassword, String phone, String oemId, String appId, String appSecret, Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        // Resets the password of a user who need not be signed in. The SMS code is the proof of
        // identity here, so no token header is sent.
        String url = _identityProviderBaseUrl + "api/v1/user/password/smsCode";
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("oemid", oemId);
            body.put("smsCode", smsCode);
            body.put("newPassword", newPassword);
            body.put("appId", appId);
            body.put("appSecret", appSecret);
        } catch (JSONException e) {
            errorListener.onErrorResponse(new PreconditionError("JsonException while creating json body"));
            return null;
        }

        AylaJsonRequest<AylaAPIRequest.EmptyResponse> request = new AylaJsonRequest<>(Request.Method.POST,
                url, body.toString(), null,
                AylaAPIRequest.EmptyResponse.class, null,
                listener,
                errorListener);

        return AylaNetworks.sharedInstance().sendUserServiceRequest(request);
    }

    public AylaAPIRequest fetchUserProfileWihPhone(String uuid, String appid, String appSecret, String type, Response.Listener<IdentityProviderAuth.UserBean> listener, ErrorListener errorListener) {
        // The uuid and type become path segments, and URLHelper then adds the app credentials as
        // query parameters. For example, uuid 42 and type phone give api/v1/user/42/phone followed
        // by the appid and appsecret parameters.
        String url = _identityProviderBaseUrl + "api/v1/user/" + uuid + "/" + type;

        Map<String, String> params = new HashMap<>();
        params.put("appid", appid);
        params.put("appsecret", appSecret);
        url = URLHelper.appendParameters(url, params);

        AylaAPIRequest<IdentityProviderAuth.UserBean> request = new AylaAPIRequest<>(Request.Method.GET,
                url, null,
                IdentityProviderAuth.UserBean.class, null,
                listener,
                errorListener);

        return AylaNetworks.sharedInstance().sendUserServiceRequest(request);
    }

    /**
     * Links the session token from the user service's token sign-in to the phone account.
     * PhoneBaseAuthProvider calls it right after storing the new bundle here, so the uuid and the
     * header belong to the user who just signed in.
     */
    AylaAPIRequest registerAylaToken(String aylaToken, Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {

        String url = _identityProviderBaseUrl + "api/v1/user/ayla_access_token";
        JSONObject body = new JSONObject();
        try {
            body.put("access_token", aylaToken);
            body.put("uuid", accessTokenBean.getUuid());
        } catch (JSONException e) {
            errorListener.onErrorResponse(new PreconditionError("JsonException while creating json body"));
            return null;
        }

        // The wrapping listeners only forward to the caller's listeners unchanged.
        AylaJsonRequest<AylaAPIRequest.EmptyResponse> request = new AylaJsonRequest<>(Request.Method.POST,
                url, body.toString(), getTokenHeader(),
                AylaAPIRequest.EmptyResponse.class, null,
                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        listener.onResponse(response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        errorListener.onErrorResponse(error);
                    }
                });

        // Sent through the login manager, as idpSignIn and refreshToken are. The other methods use
        // AylaNetworks.sendUserServiceRequest.
        return AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
    }

    /**
     * First stage of a password sign-in. The reply is a full IdentityProviderAuth holding a token
     * bundle and a user. Nothing is stored here: PhoneAuthProvider keeps the bundle, and the base
     * provider copies it into this manager only after the second stage succeeds.
     */
    AylaAPIRequest idpSignIn(String phone, String password, String appId, String appSecret, Response.Listener<PhoneServerManager.IdentityProviderAuth> listener, ErrorListener errorListener) {
        String url = _identityProviderBaseUrl + "api/v1/user/login";
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("password", password);
            body.put("appid", appId);
            body.put("appsecret", appSecret);
        } catch (JSONException e) {
            errorListener.onErrorResponse(new PreconditionError("JsonException while creating json body"));
            return null;
        }

        AylaJsonRequest<PhoneServerManager.IdentityProviderAuth> request = new AylaJsonRequest<PhoneServerManager.IdentityProviderAuth>(Request.Method.POST,
                url, body.toString(), null,
                PhoneServerManager.IdentityProviderAuth.class, null,
                listener,
                errorListener) {

            // A default Gson maps JSON keys to Java field names as written, such as accessToken,
            // access_token and refresh_token, and does not filter on @Expose. Renaming a bean
            // field therefore changes which key it reads.
            @Override
            protected Gson getGson() {
                return new Gson();
            }
        };

        return AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
    }

    AylaAPIRequest deleteUser(Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        // The numeric uuid is concatenated into the path, so uuid 1001 gives api/v1/user/1001. The
        // bundle is read directly here.
        String url = _identityProviderBaseUrl + "api/v1/user/" + accessTokenBean.getUuid();
        AylaAPIRequest<AylaAPIRequest.EmptyResponse> request = new AylaAPIRequest<>(Request.Method.DELETE,
                url, getTokenHeader(),
                AylaAPIRequest.EmptyResponse.class, null,
                listener,
                errorListener);

        return AylaNetworks.sharedInstance().sendUserServiceRequest(request);
    }

    AylaAPIRequest signout(Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        String url = _identityProviderBaseUrl + "api/v1/user/signout";
        JSONObject body = new JSONObject();
        try {
            // Sign-out carries the access token in the body, and the request has no token header.
            body.put("access_token", accessTokenBean.getAccess_token());
        } catch (JSONException e) {
            errorListener.onErrorResponse(new PreconditionError("JsonException while creating json body"));
            return null;
        }

        AylaJsonRequest<AylaAPIRequest.EmptyResponse> request = new AylaJsonRequest<>(Request.Method.POST,
                url, body.toString(), null,
                AylaAPIRequest.EmptyResponse.class, null,
                listener,
                errorListener);

        return AylaNetworks.sharedInstance().sendUserServiceRequest(request);
    }

    /**
     * Sends the phone number and names from the given AylaUser, with the uuid from the stored
     * bundle, as a PUT. The reply is parsed as an AylaUser.
     */
    AylaAPIRequest updateUserProfile(AylaUser user, Response.Listener<AylaUser> listener, ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", user.getPhone());
            body.put("firstname", user.getFirstname());
            body.put("lastname", user.getLastname());
            body.put("uuid", accessTokenBean.getUuid());
        } catch (JSONException e) {
            errorListener.onErrorResponse(new PreconditionError("JsonException while creating json body"));
            return null;
        }

        String url = _identityProviderBaseUrl + "api/v1/user";
        AylaJsonRequest<AylaUser> request = new AylaJsonRequest<>(Request.Method.PUT,
                url, body.toString(), getTokenHeader(),
                AylaUser.class, null,
                listener,
                errorListener);

        return AylaNetworks.sharedInstance().sendUserServiceRequest(request);
    }

    /**
     * Exchanges a refresh token for a new bundle. The reply is the AccessTokenBean itself, not
     * wrapped in IdentityProviderAuth as idpSignIn's reply is. Nothing is stored here; the caller
     * decides what to keep.
     */
    AylaAPIRequest refreshToken(String refreshToken, Response.Listener<IdentityProviderAuth.AccessTokenBean> listener, ErrorListener errorListener) {
        String url = _identityProviderBaseUrl + "api/v1/user/refresh";
        JSONObject body = new JSONObject();
        try {
            body.put("refresh_token", refreshToken);
        } catch (JSONException e) {
            errorListener.onErrorResponse(new PreconditionError("JsonException while creating json body"));
            return null;
        }

        AylaJsonRequest<IdentityProviderAuth.AccessTokenBean> request = new AylaJsonRequest<IdentityProviderAuth.AccessTokenBean>(Request.Method.POST,
                url, body.toString(), null,
                IdentityProviderAuth.AccessTokenBean.class, null,
                listener,
                errorListener) {

            // Uses the same default Gson as idpSignIn, so the same field names are matched.
            @Override
            protected Gson getGson() {
                return new Gson();
            }
        };
        return AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
    }

    /**
     * Returns null when no bundle is stored, and the request then goes out with no extra headers.
     * Otherwise it returns one Authorization header holding the raw access token with no scheme
     * prefix, so a token abc gives Authorization: abc.
     */
    private Map<String, String> getTokenHeader() {
        Map<String, String> headers = null;
        if (accessTokenBean != null) {
            headers = new HashMap<>();
            headers.put("Authorization", accessTokenBean.getAccess_token());
        }
        return headers;
    }

    /**
     * Reply of the password sign-in: a token bundle plus the user profile.
     */
    public static class IdentityProviderAuth {
        @Expose
        private AccessTokenBean accessToken;
        @Expose
        private UserBean user;

        public AccessTokenBean getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(AccessTokenBean accessToken) {
            this.accessToken = accessToken;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        /**
         * Token bundle returned by sign-in and refresh. cacheAuthorization also serializes this
         * exact object, so its field names are the keys both of the reply and of the saved JSON.
         */
        public static class AccessTokenBean {
            @Expose
            private boolean expired;
            @Expose
            private String access_token;
            /**
             * Numeric account id. It is sent as uuid in request bodies and used as the path
             * segment in deleteUser.
             */
            @Expose
            private long uuid;
            @Expose
            private long expiration;
            @Expose
            private int expiresIn;
            /**
             * Nested refresh token. PhoneCacheAuthProvider takes refresh_token from it to renew
             * the bundle.
             */
            @Expose
            private RefreshTokenBean refreshToken;

            public long getUuid() {
                return uuid;
            }

            public void setUuid(long uuid) {
                this.uuid = uuid;
            }

            public long getExpiration() {
                return expiration;
            }

            public void setExpiration(long expiration) {
                this.expiration = expiration;
            }

            public int getExpiresIn() {
                return expiresIn;
            }

            public void setExpiresIn(int expiresIn) {
                this.expiresIn = expiresIn;
            }

            public RefreshTokenBean getRefreshToken() {
                return refreshToken;
            }

            public void setRefreshToken(RefreshTokenBean refreshToken) {
                this.refreshToken = refreshToken;
            }

            public boolean isExpired() {
                return expired;
            }

            public void setExpired(boolean expired) {
                this.expired = expired;
            }

            public String getAccess_token() {
                return access_token;
            }

            public void setAccess_token(String access_token) {
                this.access_token = access_token;
            }

            /**
             * Refresh token with its own expiration, separate from the access token's.
             */
            public static class RefreshTokenBean {
                @Expose
                private long expiration;
                @Expose
                private String refresh_token;

                public long getExpiration() {
                    return expiration;
                }

                public void setExpiration(long expiration) {
                    this.expiration = expiration;
                }

                public String getRefresh_token() {
                    return refresh_token;
                }

                public void setRefresh_token(String refresh_token) {
                    this.refresh_token = refresh_token;
                }
            }
        }

        /**
         * Profile returned by sign-up and profile fetch.
         */
        public static class UserBean {
            @Expose
            private long uuid;
            @Expose
            private String phone;
            @Expose
            private String email;
            @Expose
            private String firstname;
            @Expose
            private String lastname;
            @Expose
            private String nickname;
            @Expose
            private String appid;
            @Expose
            private String oemid;
            /**
             * Typed Object, so Gson keeps whatever JSON shape arrives (a map, list, string or
             * number) without needing a fixed class.
             */
            @Expose
            private Object role;
            @Expose
            private long createtime;
            @Expose
            private long updatetime;

            public long getUuid() {
                return uuid;
            }

            public void setUuid(long uuid) {
                this.uuid = uuid;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public String getFirstname() {
                return firstname;
            }

            public void setFirstname(String firstname) {
                this.firstname = firstname;
            }

            public String getLastname() {
                return lastname;
            }

            public void setLastname(String lastname) {
                this.lastname = lastname;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAppid() {
                return appid;
            }

            public void setAppid(String appid) {
                this.appid = appid;
            }

            public String getOemid() {
                return oemid;
            }

            public void setOemid(String oemid) {
                this.oemid = oemid;
            }

            public Object getRole() {
                return role;
            }

            public void setRole(Object role) {
                this.role = role;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }

            public long getUpdatetime() {
                return updatetime;
            }

            public void setUpdatetime(long updatetime) {
                this.updatetime = updatetime;
            }
        }
    }
}
