/*
 * Exception that parses a JSON error string into an integer code and a message; the constants name
 * three token error codes.
 */
package com.peltebex.larkcore;

import org.json.JSONObject;

public class SunseaError extends Exception {

    public static final int INVALID_ACCESS_TOKEN = 753;

    public static final int INVALID_REFRESH_TOKEN = 754;

    public static final int UNMATCH_TOKEN = 755;

    private int code;

    private String message;

    public SunseaError(String error) {
        try {
            JSONObject object = new JSONObject(error);
            code = object.getInt("code");
            message = object.getString("message");
        } catch (Exception e) {
            // Malformed JSON leaves code 0 and message null; if only "message" is missing, the
            // parsed code is kept.
            e.printStackTrace();
        }
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
