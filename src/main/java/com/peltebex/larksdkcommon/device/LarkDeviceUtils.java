/*
 * Builds AylaScheduleAction objects that set a device property when a schedule fires. Each
 * overload fills in the name, type, base type, active flag, fire point and value on a new action.
 * The overloads differ only in how the base type is found: taken as given, taken from the device's
 * property of the same name with the argument as fallback, or given explicitly with the device's
 * property as the only fallback.
 */
package com.peltebex.larksdkcommon.device;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaScheduleAction;

public class LarkDeviceUtils {

    /**
     * Uses baseType exactly as passed. The action is always active and fires AtStart, with the
     * fixed type SchedulePropertyAction.
     */
    public static AylaScheduleAction getAction(String baseType, String actionName, String value) {
        AylaScheduleAction action = new AylaScheduleAction();
        action.setName( actionName);
        action.setType( "SchedulePropertyAction");
        action.setBaseType(baseType);
        action.setActive(true);
        action.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart);
        action.setValue(value);
        return action;
    }

    public static AylaScheduleAction getAction(String dsn, String baseType, String actionName, String value) {
        AylaScheduleAction action = new AylaScheduleAction();
        action.setName( actionName);
        action.setType( "SchedulePropertyAction");
        AylaDevice device = LarkDeviceManager.getDevice(dsn);
        // The device's own property type wins over the argument. For a property whose base type is
        // "boolean", passing "integer" still yields "boolean". The argument is used only when the
        // DSN is unknown, the property is absent, or its base type is empty.
        if (device!=null&&device.getProperty(actionName)!=null&&!TextUtils.isEmpty(device.getProperty(actionName).getBaseType())) {
            action.setBaseType(device.getProperty(actionName).getBaseType());
        } else {
            action.setBaseType(baseType);
        }
        action.setActive(true);
        action.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart);
        action.setValue(value);
        return action;
    }
    public static AylaScheduleAction getAction(String dsn, String actionName, String typeName, String baseTypeValue, boolean active, String value, @NonNull AylaScheduleAction.AylaScheduleActionFirePoint firePoint) throws Exception {
        AylaScheduleAction action = new AylaScheduleAction();
        action.setName( actionName);
        action.setType( typeName);
        AylaDevice device = LarkDeviceManager.getDevice(dsn);
        // Here the argument wins. Only when baseTypeValue is null or empty is the device's
        // property consulted. If that also gives nothing, the method throws instead of returning
        // an action without a base type.
        if (TextUtils.isEmpty(baseTypeValue)) {
            if (device != null && device.getProperty(actionName) != null
                    && !TextUtils.isEmpty(device.getProperty(actionName).getBaseType())) {
                action.setBaseType(device.getProperty(actionName).getBaseType());
            } else {
                throw new Exception("getBaseType 失败！");
            }
        } else {
            action.setBaseType(baseTypeValue);
        }
        action.setActive(active);
        action.setScheduleActionFirePoint(firePoint);
        action.setValue(value);
        return action;
    }

}
