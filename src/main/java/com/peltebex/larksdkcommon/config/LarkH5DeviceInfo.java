package com.peltebex.larksdkcommon.config;

/**
 * A product's device.json from its H5 package (products/<pid>/device.json), parsed with Gson by
 * LarkH5DeviceConfig.
 */
public class LarkH5DeviceInfo {

    private String version;
    private MoreOptionConfigBean more_option_config;
    private TimerOptionConfigBean timer_option_config;

    public String getVersion() {
        return version;
    }

    public MoreOptionConfigBean getMore_option_config() {
        return more_option_config;
    }

    public TimerOptionConfigBean getTimer_option_config() {
        return timer_option_config;
    }

    /**
     * Options of the device's "more" page.
     */
    public static class MoreOptionConfigBean {
        private boolean groupCreationDisabled;

        public boolean isGroupCreationDisabled() {
            return groupCreationDisabled;
        }
    }

    /**
     * Timer style of the device; code 2000 is the cleaning reservation.
     */
    public static class TimerOptionConfigBean {
        private int code;

        public int getCode() {
            return code;
        }
    }
}
