package com.peltebex.larkcore.api;

/**
 * Tokens of a Lark cloud session, from login2 and refresh_token.
 */
public class TokenBean {
    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
