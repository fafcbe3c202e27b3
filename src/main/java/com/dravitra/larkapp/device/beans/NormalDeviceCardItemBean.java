/*
 * Wraps one LarkDevice as a home list card of item type TYPE_DEVICE, which is 1; that type selects
 * the single-device row layout.
 */
package com.dravitra.larkapp.device.beans;

/**
 * The card of one device.
 */
public class NormalDeviceCardItemBean extends AbstractCardItemBean {
    private final LarkDevice larkDevice;

    public NormalDeviceCardItemBean(LarkDevice larkDevice) {
        this.larkDevice = larkDevice;
    }

    public LarkDevice getLarkDevice() {
        return larkDevice;
    }

    @Override
    public int getItemType() {
        return TYPE_DEVICE;
    }
}
