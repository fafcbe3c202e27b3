package com.dravitra.larkapp.common;

import com.aylanetworks.aylasdk.AylaDevice;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Groups small classes whose instances carry data, or only their type, between parts of the app.
 * As classes nested in an interface they are implicitly public and static, so each is created with
 * a plain new.
 */
public interface Events {

    /**
     * Wraps the WeChat SDK's response object so it can be passed on unchanged.
     */
    class WeChartResult {
        public WeChartResult(BaseResp resp) {
            this.resp = resp;
        }

        public BaseResp resp;
    }

    /**
     * Empty marker class: the type itself is the whole message. deviceListChanged,
     * SignInSuccessEvent and MsgCenterNewArrived work the same way.
     */
    class NotifyWeekUp {
    }

    class DeviceDsnPid {

        private String dsn;

        private String pid;

        public DeviceDsnPid(String dsn, String pid) {
            this.dsn = dsn;
            this.pid = pid;
        }

        public String getDsn() {
            return dsn;
        }

        public void setDsn(String dsn) {
            this.dsn = dsn;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }
    }

    class deviceError {

        public String dsn;

        public deviceError(String dsn) {
            this.dsn = dsn;
        }
    }

    class deviceChanged {
        public AylaDevice device;
        public boolean deviceListUpdate;

        public boolean isDeviceListUpdate() {
            return deviceListUpdate;
        }

        public void setDeviceListUpdate(boolean deviceListUpdate) {
            this.deviceListUpdate = deviceListUpdate;
        }

        /**
         * Each constructor sets one field and leaves the other at its default, a null device or a
         * false deviceListUpdate; setDevice returns this, so new deviceChanged(true).setDevice(d)
         * sets both.
         */
        public deviceChanged(boolean update) {
            this.deviceListUpdate = update;
        }

        public deviceChanged(AylaDevice device) {
            this.device = device;
        }

        public deviceChanged setDevice(AylaDevice device) {
            this.device = device;
            return this;
        }
    }

    class deviceListChanged {
    }

    class SignInSuccessEvent {
    }


    class MsgCenterNewArrived {

    }
}
