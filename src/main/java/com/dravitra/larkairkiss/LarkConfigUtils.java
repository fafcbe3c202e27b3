/*
 * Static helpers shared by the encoders and reply handling. They cover UTF-8 bytes, CRC-8, reading
 * the hotspot state through reflection, resolving the destination host and reply port from system
 * properties, and parsing device replies. A reply should pass isDsnReceived or
 * isEncryptionDsnReceived before getDsn, getToken or their encrypted forms read it, because those
 * readers do no bounds checks.
 */
package com.dravitra.larkairkiss;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.nio.charset.Charset;

/**
 * 配网的工具方法：编码、CRC8、设备回包的解析，以及发送地址和回包端口的设置。
 * <p>
 * 设备回包（UDP，发往回包端口）：第0字节是发送方的随机数，第1字节是类型（1 明文，2 加密），
 * 第2字节是内容长度n，其后n字节是 "dsn,token"；加密时内容每个字节都与随机数异或。
 * <p>
 * 设置：系统属性 lark.airkiss.host 代替代码里的组播/广播地址，lark.airkiss.port 代替回包端口10000。
 */
public class LarkConfigUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int TYPE_PLAIN = 1;
    private static final int TYPE_ENCRYPTION = 2;

    public static byte[] getBytes(String text) {
        return text.getBytes(UTF8);
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 手机热点是否开着（隐藏接口，取不到时当作没开）
     */
    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            // Reflection may fail or the method may return null; unboxing null throws a
            // NullPointerException, which is caught too, so both cases read as off.
            return (Boolean) method.invoke(wifiManager);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 手机热点的配置（隐藏接口，取不到时为null）
     */
    public static WifiConfiguration getWifiApConfiguration(WifiManager wifiManager) {
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            return (WifiConfiguration) method.invoke(wifiManager);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * @param codeHost 代码里的地址
     * @return 设置了 lark.airkiss.host 时用它，否则codeHost
     */
    public static String getDestHost(String codeHost) {
        String host = System.getProperty("lark.airkiss.host");
        return host == null || host.isEmpty() ? codeHost : host;
    }

    /**
     * @param codePort 代码里的端口
     * @return 设置了 lark.airkiss.port 时用它，否则codePort
     */
    public static int getReplyPort(int codePort) {
        // Integer.getInteger falls back to codePort when the property is missing or not a number.
        return Integer.getInteger("lark.airkiss.port", codePort);
    }

    /**
     * CRC-8/MAXIM（多项式0x31反射为0x8C，初值0）
     */
    public static int crc8(byte[] data, int length) {
        // Bits are taken lowest first; for the single byte 0x01 the loop yields 0x5E.
        int crc = 0;
        // Only the first length bytes count, which lets LarkEasyEncoder leave out the CRC slot at
        // the end of its packet.
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x01) != 0) {
                    crc = (crc >>> 1) ^ 0x8C;
                } else {
                    crc >>>= 1;
                }
            }
        }
        return crc & 0xFF;
    }

    public static boolean isDsnReceived(byte[] data, char airkiss) {
        // Only the low byte of the char is compared, since the reply carries one byte.
        return isReply(data) && (data[0] & 0xFF) == (airkiss & 0xFF) && data[1] == TYPE_PLAIN;
    }

    public static boolean isEncryptionDsnReceived(byte[] data, char airkiss, char easy) {
        // An encrypted reply is accepted with either the AirKiss or the EasyConfig random number.
        return isReply(data) && data[1] == TYPE_ENCRYPTION
                && ((data[0] & 0xFF) == (airkiss & 0xFF) || (data[0] & 0xFF) == (easy & 0xFF));
    }

    public static String getDsn(byte[] data) {
        return field(content(data, false), 0);
    }

    public static String getToken(byte[] data) {
        return field(content(data, false), 1);
    }

    public static String getEncryptionDsn(byte[] data) {
        return field(content(data, true), 0);
    }

    public static String getEncryptionToken(byte[] data) {
        return field(content(data, true), 1);
    }

    private static boolean isReply(byte[] data) {
        // The length check makes sure all n content bytes after the 3-byte header exist: for {r,
        // 1, 3, x, y, z}, 3 + 3 <= 6 passes, and any shorter array fails.
        return data != null && data.length >= 3 && 3 + (data[2] & 0xFF) <= data.length
                && (data[1] == TYPE_PLAIN || data[1] == TYPE_ENCRYPTION);
    }

    private static String content(byte[] data, boolean encryption) {
        int length = data[2] & 0xFF;
        byte[] content = new byte[length];
        for (int i = 0; i < length; i++) {
            // The key is data[0], the random number echoed back, so one more XOR restores each
            // byte.
            content[i] = encryption ? (byte) (data[3 + i] ^ data[0]) : data[3 + i];
        }
        return new String(content, UTF8);
    }

    private static String field(String content, int index) {
        // Splits at the first comma only: "D1,ab,c" gives dsn "D1" and token "ab,c"; with no comma
        // the token is null.
        String[] fields = content.split(",", 2);
        return index < fields.length ? fields[index] : null;
    }
}
