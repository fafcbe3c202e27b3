/*
 * Wraps one ConditionsBean from a LinkagePropertyFunctionBean with a selectable flag that starts
 * true, letting a screen grey out entries. The wrapped bean has no setter; only the flag changes
 * after construction.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.beans;

import com.peltebex.larkcore.api.LinkagePropertyFunctionBean;

/**
 * 列表里的一项设备功能，已被联动用过时不可选
 */
public class ZigBeeLinkagePropertyBean {
    private LinkagePropertyFunctionBean.ConditionsBean conditionsBean;
    private boolean selectable = true;

    public ZigBeeLinkagePropertyBean(LinkagePropertyFunctionBean.ConditionsBean conditionsBean) {
        this.conditionsBean = conditionsBean;
    }

    public LinkagePropertyFunctionBean.ConditionsBean getConditionsBean() {
        return conditionsBean;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
