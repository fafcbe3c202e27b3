/*
 * Marks linkage actions as multi-type list items that can be serialized; the constants are the
 * item-type codes that implementations return.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.beans;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public interface ZigBeeLinkageActionBean extends MultiItemEntity, Serializable {

    int NOTIFY = 1;                     //发送通知
    int DEVICE = 2;                     //改变设备状态
}
