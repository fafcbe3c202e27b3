/*
 * Pairs one device function from the server list with a selectable flag. The function bean is set
 * once in the constructor; the flag starts true and changes only through setSelectable.
 */
package com.dravitra.larkapp.refactor.smart.bean;

import com.peltebex.larkcore.api.RuleEnginePropertyFunctionBean;

/**
 * 列表里的一项设备功能，已被规则用过时不可选
 */
public class RuleEnginePropertyBean {
    private RuleEnginePropertyFunctionBean.FunctionsBean functionsBean;
    private boolean selectable = true;

    public RuleEnginePropertyBean(RuleEnginePropertyFunctionBean.FunctionsBean functionsBean) {
        this.functionsBean = functionsBean;
    }

    public RuleEnginePropertyFunctionBean.FunctionsBean getFunctionsBean() {
        return functionsBean;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
