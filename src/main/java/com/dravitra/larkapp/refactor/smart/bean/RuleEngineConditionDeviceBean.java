/*
 * Condition item for a device: stores rule-engine function info and a Compare, and always reports
 * item type DEVICE, letting a multi-type list adapter choose this condition's row layout.
 */
package com.dravitra.larkapp.refactor.smart.bean;

import com.peltebex.larkcore.api.RuleEngineFunctionInfoResponseBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;

public class RuleEngineConditionDeviceBean implements RuleEngineConditionBean {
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
     * The value never depends on the stored fields.
     */
    @Override
    public int getItemType() {
        return DEVICE;
    }
}
