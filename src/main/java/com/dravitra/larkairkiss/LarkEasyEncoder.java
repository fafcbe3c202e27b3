/*
 * Builds the EasyConfig packet as a byte array, then turns each byte with its index into a
 * LarkDataCode, in order; a null password counts as empty.
 */
package com.dravitra.larkairkiss;

import java.util.ArrayList;
import java.util.List;

/**
 * EasyConfig编码：报文为 ssid长度、密码长度、随机数、ssid、密码、CRC8（前面所有字节），
 * 每个字节编成一个{@link LarkDataCode}
 */
public class LarkEasyEncoder {

    /**
     * @param bssid 路由器的bssid，设备从空口已能看到，不进报文
     */
    public List<LarkDataCode> preparePack(String ssid, String pwd, String bssid, byte random) {
        byte[] ssidBytes = LarkConfigUtils.getBytes(ssid);
        byte[] pwdBytes = pwd == null ? new byte[0] : LarkConfigUtils.getBytes(pwd);
        // The packet is the 3-byte header, the SSID, the password and one CRC byte: SSID "ab" and
        // password "1234" give 10 bytes, with index 9 holding the CRC of bytes 0 to 8.
        byte[] pack = new byte[3 + ssidBytes.length + pwdBytes.length + 1];
        pack[0] = (byte) ssidBytes.length;
        pack[1] = (byte) pwdBytes.length;
        pack[2] = random;
        System.arraycopy(ssidBytes, 0, pack, 3, ssidBytes.length);
        System.arraycopy(pwdBytes, 0, pack, 3 + ssidBytes.length, pwdBytes.length);
        pack[pack.length - 1] = (byte) LarkConfigUtils.crc8(pack, pack.length - 1);

        List<LarkDataCode> codes = new ArrayList<>();
        for (int i = 0; i < pack.length; i++) {
            codes.add(new LarkDataCode(i, pack[i]));
        }
        return codes;
    }
}
