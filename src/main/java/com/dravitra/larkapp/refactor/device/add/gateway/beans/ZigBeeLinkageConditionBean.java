/*
 * Marks linkage conditions as multi-type list items that can be serialized; implementations return
 * TIMER or DEVICE as their item type.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.beans;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public interface ZigBeeLinkageConditionBean extends MultiItemEntity, Serializable {

    int TIMER = 1;                      //定时
    int DEVICE = 2;                     //设备状态改变
}
