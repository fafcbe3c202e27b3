package com.dravitra.larkapp.refactor;

/**
 * Converts names to and from \\uXXXX escapes, the form rule names are stored in.
 */
public class Unicode {

    /**
     * Escapes every character: "ab" gives "\\u0061\\u0062".
     */
    public static String stringToUnicode(String string) {
        if (string == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            sb.append(String.format("\\u%04x", (int) string.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * Decodes each \\uXXXX escape; any other text is kept as it is, so a plain name comes back
     * unchanged.
     */
    public static String unicodeToString(String unicode) {
        if (unicode == null) return null;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < unicode.length()) {
            char c = unicode.charAt(i);
            if (c == '\\' && i + 1 < unicode.length() && unicode.charAt(i + 1) == 'u' && isHex(unicode, i + 2)) {
                sb.append((char) Integer.parseInt(unicode.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int from) {
        if (from + 4 > s.length()) return false;
        for (int i = from; i < from + 4; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) return false;
        }
        return true;
    }
}
