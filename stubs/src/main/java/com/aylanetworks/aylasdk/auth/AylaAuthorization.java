// Stand-in for the Ayla SDK's AylaAuthorization (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.auth;

/** The tokens that a sign-in returns (the user service's JSON answer); this is what gets cached. */
public class AylaAuthorization {

    private String access_token;
    private String refresh_token;
    private int expires_in;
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
