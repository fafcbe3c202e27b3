/*
 * Pairs one action type from the server list with a selectable flag. The wrapped bean is fixed at
 * construction; the flag starts true and changes only through setSelectable.
 */
package com.dravitra.larkapp.refactor.smart.bean;

import com.peltebex.larkcore.api.RuleEngineActionTypeBean;

/**
 * 列表里的一项动作类型，已被规则用过时不可选
 */
public class RuleActionTypeBean {
    private RuleEngineActionTypeBean.ActionsBean actionsBean;
    private boolean selectable = true;

    public RuleActionTypeBean(RuleEngineActionTypeBean.ActionsBean actionsBean) {
        this.actionsBean = actionsBean;
    }

    public RuleEngineActionTypeBean.ActionsBean getActionsBean() {
        return actionsBean;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
