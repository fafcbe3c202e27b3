/*
 * Computes MD5 digests of strings and formats them as 32 lowercase hex characters; appKeyMD5 first
 * joins its three arguments in order.
 */
package com.dravitra.larkapp.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static String encode32(String string) {
        //加密后的字符串
        StringBuffer buf = new StringBuffer("");
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            md.update(string.getBytes());
            //加密
            byte[] b = md.digest();
            for (int offset = 0; offset < b.length; offset++) {
                int i = b[offset];
                // Bytes are signed, so e.g. -1 becomes 255 and prints as ff; values below 16 get a
                // leading 0 so every byte gives two digits, e.g. 5 becomes 05.
                if (i < 0) i += 256;
                if (i < 16) buf.append("0");
                buf.append(Integer.toHexString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable nothing was appended, and an empty string is returned.
        return buf.toString();
    }

    /**
     * 参数三个字符串相加转换为md5
     */
    public static String appKeyMD5(String oemModel, String email, String ios) {
        String encryptStr = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // String concatenation turns a null argument into the text "null" before hashing.
            encryptStr = oemModel + email + ios;
            byte[] md5Bytes = md5.digest(encryptStr.getBytes());
            StringBuilder hexValue = new StringBuilder();
            for (int i = 0; i < md5Bytes.length; i++) {
                // Masking with 0xff gives the same 0 to 255 value as the +256 step in encode32.
                int val = ((int) md5Bytes[i]) & 0xff;
                String hexString = Integer.toHexString(val);
                if (val < 16) {
                    hexValue.append('0');
                }
                hexValue.append(hexString);
            }
            encryptStr = hexValue.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns null if MD5 is unavailable, unlike encode32.
        return encryptStr;
    }
}
