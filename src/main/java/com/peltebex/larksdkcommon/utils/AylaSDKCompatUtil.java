/*
 * Formats a Date as ISO 8601 text with the Ayla SDK formatter, and reads a device's non-public
 * "key" field by reflection. Neither helper throws: the formatter gives null on error, and the key
 * lookup prints the stack trace and gives 0.
 */
package com.peltebex.larksdkcommon.utils;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.util.DateUtils;

import java.lang.reflect.Field;
import java.util.Date;

public class AylaSDKCompatUtil {

    public static String toJsonString(Date date) {
        try {
            return DateUtils.getISO8601DateFormat().format(date);
        } catch (Exception ex) {
            return null;
        }
    }

    public static Number getDeviceKey(AylaDevice device) {
        Number deviceKey = 0;
        try {
            Class<?> cls = device.getClass();
            // isAssignableFrom is true once cls is AylaDevice or one of its supertypes, so for any
            // subclass the loop stops at AylaDevice, where "key" is looked up. A null device
            // throws at getClass, which the catch turns into the default 0.
            while (!cls.isAssignableFrom(AylaDevice.class)) {
                cls = cls.getSuperclass();
            }
            Field keyField = cls.getDeclaredField("key");
            keyField.setAccessible(true);
            deviceKey = (Number)keyField.get(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceKey;
    }

}
