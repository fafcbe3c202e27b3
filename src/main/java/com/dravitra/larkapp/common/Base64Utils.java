/*
 * Converts strings to and from Base64 through their UTF-8 bytes, and returns the input unchanged
 * if either conversion throws.
 */
package com.dravitra.larkapp.common;

import android.util.Base64;

public class Base64Utils {
    public static String encodeToString(String source) {
        try {
            // DEFAULT wraps the output into lines and ends it with a newline.
            return Base64.encodeToString(source.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    public static String decodeToString(String source) {
        try {
            return new String(Base64.decode(source.getBytes("UTF-8"), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }
}
