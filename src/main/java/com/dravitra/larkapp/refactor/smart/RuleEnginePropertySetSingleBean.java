/*
 * Wraps one element of a single-choice property model with a selection flag, so the list adapter
 * can mark which element the user picked; the flag starts false.
 */
package com.dravitra.larkapp.refactor.smart;

import com.peltebex.larkcore.api.RuleEnginePropertyStatusSingleBean;

public class RuleEnginePropertySetSingleBean {

    private RuleEnginePropertyStatusSingleBean.ModelBean.ElementsBean elementsBean;
    /**
     * Set by the single-choice fragment; after each click, only the clicked row's flag is true.
     */
    private boolean selected;

    public RuleEnginePropertySetSingleBean(RuleEnginePropertyStatusSingleBean.ModelBean.ElementsBean elementsBean) {
        this.elementsBean = elementsBean;
    }

    public RuleEnginePropertyStatusSingleBean.ModelBean.ElementsBean getElementsBean() {
        return elementsBean;
    }

    public void setElementsBean(RuleEnginePropertyStatusSingleBean.ModelBean.ElementsBean elementsBean) {
        this.elementsBean = elementsBean;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public boolean isSelected() {
        return selected;
    }
}
