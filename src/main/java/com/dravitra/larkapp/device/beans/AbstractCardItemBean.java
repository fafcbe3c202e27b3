package com.dravitra.larkapp.device.beans;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One card of the home device list: a single device or a device group. The item type picks the
 * card's row layout in GroupDeviceAdapter.
 */
public abstract class AbstractCardItemBean implements MultiItemEntity {
    public static final int TYPE_DEVICE = 1;
    public static final int TYPE_DEVICE_GROUP = 2;
}
