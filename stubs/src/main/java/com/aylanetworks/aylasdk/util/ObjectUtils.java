// Stand-in for the Ayla SDK's ObjectUtils (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.util;

import java.security.SecureRandom;

/** Small helpers: random tokens and JSON string quoting. */
public class ObjectUtils {

    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random alphanumeric token of that length (e.g. a setup token). */
    public static String generateRandomToken(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(TOKEN_CHARS.charAt(RANDOM.nextInt(TOKEN_CHARS.length())));
        }
        return sb.toString();
    }

    /** The string in double quotes, with quotes and backslashes escaped. */
    public static String quote(String s) {
        if (s == null) {
            return null;
        }
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The string without surrounding double quotes (escapes undone), or unchanged if not quoted. */
    public static String unquote(String s) {
        if (s == null || s.length() < 2 || !s.startsWith("\"") || !s.endsWith("\"")) {
            return s;
        }
        return s.substring(1, s.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
    }
}
