/*
 * Wraps one ConditionsBean from a LinkageConditionTypeBean with a selectable flag that starts
 * true, letting a screen grey out entries. The wrapped bean has no setter; only the flag changes
 * after construction.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.beans;

import com.peltebex.larkcore.api.LinkageConditionTypeBean;

/**
 * 列表里的一项条件类型，已被联动用过时不可选
 */
public class ZigBeeLinkageConditionTypeBean {
    private LinkageConditionTypeBean.ConditionsBean conditionsBean;
    private boolean selectable = true;

    public ZigBeeLinkageConditionTypeBean(LinkageConditionTypeBean.ConditionsBean conditionsBean) {
        this.conditionsBean = conditionsBean;
    }

    public LinkageConditionTypeBean.ConditionsBean getConditionsBean() {
        return conditionsBean;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
