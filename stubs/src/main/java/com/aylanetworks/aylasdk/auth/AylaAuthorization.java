// Stand-in for the Ayla SDK's AylaAuthorization (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.auth;

import com.google.gson.annotations.Expose;

/** The tokens that a sign-in returns (the user service's JSON answer); this is what gets cached. */
public class AylaAuthorization {

    @Expose
    private String access_token;
    @Expose
    private String refresh_token;
    @Expose
    private int expires_in;
    @Expose
    private String role;

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public int getSecondsToExpiry() {
        return expires_in;
    }

    public String getRole() {
        return role;
    }
}
