package com.peltebex.larkjs;

/**
 * What a device's H5 page asks of the app itself: its language, native screens, a key-value
 * storage, and changes that the app's own lists show.
 */
public interface Js2NativeCallback {

    String getCurrentLanguage();

    void pushDeviceMoreInfo(String dsn);

    void pushCommonTimer(String dsn, String actionName, String schPredicate);

    void pushCycleTimer(String dsn);

    void popPage();

    void storageSet(String key, String value);

    String storageGet(String key);

    void storageDelete(String key);

    void pushCustomWebView(String url);

    void pushDeviceGroupMoreInfo(String groupId, String groupName);

    void notifyDevicePropertyChanged(String dsn, String propertyName, Object value);

    void notifyDeviceGroupSwitchChanged(int groupKey, boolean groupSwitch);

    void pushSmsAlarm(String dsn, String displayName, String subTitle, String propertyName, String triggerType,
                      String compareType, String value, String content);

    void pushAddDevice();
}
