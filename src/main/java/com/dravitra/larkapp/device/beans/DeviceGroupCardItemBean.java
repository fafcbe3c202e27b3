/*
 * Wraps one DeviceGroupBean as a home list card whose item type selects the group row layout.
 */
package com.dravitra.larkapp.device.beans;

import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;

/**
 * The card of one device group.
 */
public class DeviceGroupCardItemBean extends AbstractCardItemBean {
    private final DeviceGroupBean deviceGroupBean;

    public DeviceGroupCardItemBean(DeviceGroupBean deviceGroupBean) {
        this.deviceGroupBean = deviceGroupBean;
    }

    public DeviceGroupBean getDeviceGroupBean() {
        return deviceGroupBean;
    }

    /**
     * Always TYPE_DEVICE_GROUP, which is 2, the key of the group layout in the multi-type adapter.
     */
    @Override
    public int getItemType() {
        return TYPE_DEVICE_GROUP;
    }
}
