/*
 * Turns an SSID, a password and a random byte into the ordered list of UDP packet lengths for
 * AirKiss, all built in the constructor. The list is 50 rounds of the leading lengths, then 20
 * rounds of the magic code, then 15 rounds of the prefix code, each round followed by every data
 * group. A null password is treated as empty.
 */
package com.dravitra.larkairkiss;

import java.util.ArrayList;
import java.util.List;

/**
 * AirKiss编码：信息只放在UDP包长里。
 * <ul>
 * <li>引导域：包长1、2、3、4</li>
 * <li>magic code：0x00|总长高4位（为0时用0x08）、0x10|总长低4位、0x20|ssid的CRC8高4位、0x30|低4位；
 * 总长 = 密码长 + 1 + ssid长</li>
 * <li>prefix code：0x40|密码长高4位、0x50|低4位、0x60|密码长CRC8高4位、0x70|低4位</li>
 * <li>sequence：数据（密码、随机数、ssid）每4字节一组：0x80|CRC8(序号+本组数据)低7位、0x80|序号，
 * 然后每字节0x100|字节</li>
 * </ul>
 */
public class LarkAirKissEncoder {
    private static final int LEADING_TIMES = 50;
    private static final int MAGIC_TIMES = 20;
    private static final int SEQUENCE_TIMES = 15;

    private final List<Short> lengths = new ArrayList<>();

    public LarkAirKissEncoder(String ssid, String pwd, char random) {
        byte[] ssidBytes = LarkConfigUtils.getBytes(ssid);
        byte[] pwdBytes = pwd == null ? new byte[0] : LarkConfigUtils.getBytes(pwd);

        for (int i = 0; i < LEADING_TIMES; i++) {
            for (int j = 1; j <= 4; j++) {
                add(j);
            }
        }

        // For SSID "ab" and password "1234": 4 + 1 + 2 = 7.
        int length = pwdBytes.length + 1 + ssidBytes.length;
        int ssidCrc = LarkConfigUtils.crc8(ssidBytes, ssidBytes.length);
        int high = length >>> 4 & 0xF;
        // A high nibble of 0 is sent as 0x08, so the first magic length is never 0: length 7 gives
        // 0x08, 0x17, and length 20 gives 0x01, 0x14.
        int[] magic = {high == 0 ? 0x08 : high, 0x10 | (length & 0xF), 0x20 | (ssidCrc >>> 4 & 0xF), 0x30 | (ssidCrc & 0xF)};
        for (int i = 0; i < MAGIC_TIMES; i++) {
            for (int code : magic) {
                add(code);
            }
        }

        byte[] data = new byte[length];
        System.arraycopy(pwdBytes, 0, data, 0, pwdBytes.length);
        // The random byte sits between password and SSID, so in the example data is
        // '1','2','3','4',random,'a','b'.
        data[pwdBytes.length] = (byte) random;
        System.arraycopy(ssidBytes, 0, data, pwdBytes.length + 1, ssidBytes.length);

        // This CRC covers only the one byte holding the password length, not the password itself.
        int pwdCrc = LarkConfigUtils.crc8(new byte[]{(byte) pwdBytes.length}, 1);
        int[] prefix = {0x40 | (pwdBytes.length >>> 4 & 0xF), 0x50 | (pwdBytes.length & 0xF),
                0x60 | (pwdCrc >>> 4 & 0xF), 0x70 | (pwdCrc & 0xF)};
        for (int i = 0; i < SEQUENCE_TIMES; i++) {
            for (int code : prefix) {
                add(code);
            }
            // For 7 data bytes this makes index 0 with 4 bytes and index 1 with the remaining 3;
            // each group's CRC takes its index as the first byte.
            for (int index = 0; index * 4 < data.length; index++) {
                int count = Math.min(4, data.length - index * 4);
                byte[] crcData = new byte[count + 1];
                crcData[0] = (byte) index;
                System.arraycopy(data, index * 4, crcData, 1, count);
                add(0x80 | (LarkConfigUtils.crc8(crcData, crcData.length) & 0x7F));
                add(0x80 | index);
                for (int k = 0; k < count; k++) {
                    add(0x100 | (data[index * 4 + k] & 0xFF));
                }
            }
        }
    }

    /**
     * @return 依次要发送的包长
     */
    public List<Short> getLengths() {
        return lengths;
    }

    private void add(int length) {
        lengths.add((short) length);
    }
}
