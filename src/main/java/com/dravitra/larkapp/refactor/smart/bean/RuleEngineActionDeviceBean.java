/*
 * Action item for a device: holds rule-engine function info and a Compare, reporting type DEVICE
 * so a multi-type list adapter can choose its layout.
 */
package com.dravitra.larkapp.refactor.smart.bean;

import com.peltebex.larkcore.api.RuleEngineFunctionInfoResponseBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;

public class RuleEngineActionDeviceBean implements RuleEngineActionBean {
    private RuleEngineFunctionInfoResponseBean.ListBean otherInfo;
    private Compare compare;

    public RuleEngineFunctionInfoResponseBean.ListBean getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(RuleEngineFunctionInfoResponseBean.ListBean otherInfo) {
        this.otherInfo = otherInfo;
    }

    public Compare getCompare() {
        return compare;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }

    /**
     * Always DEVICE, whatever otherInfo or compare hold.
     */
    @Override
    public int getItemType() {
        return DEVICE;
    }
}
