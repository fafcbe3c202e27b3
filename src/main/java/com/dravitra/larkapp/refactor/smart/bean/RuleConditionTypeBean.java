/*
 * Pairs one condition type from the server list with a selectable flag. The condition bean cannot
 * be replaced after construction, and the flag starts true until setSelectable changes it.
 */
package com.dravitra.larkapp.refactor.smart.bean;

import com.peltebex.larkcore.api.RuleEngineConditionTypeBean;

/**
 * 列表里的一项条件类型，已被规则用过时不可选
 */
public class RuleConditionTypeBean {
    private RuleEngineConditionTypeBean.ConditionsBean conditionsBean;
    private boolean selectable = true;

    public RuleConditionTypeBean(RuleEngineConditionTypeBean.ConditionsBean conditionsBean) {
        this.conditionsBean = conditionsBean;
    }

    public RuleEngineConditionTypeBean.ConditionsBean getConditionsBean() {
        return conditionsBean;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
