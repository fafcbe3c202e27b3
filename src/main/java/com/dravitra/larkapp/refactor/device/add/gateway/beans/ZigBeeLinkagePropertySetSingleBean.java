/*
 * Pairs one ElementsBean from a property-status response with a selection flag, so a list of
 * elements can record which ones are picked. selected starts false and changes only through
 * setSelected; the wrapped element can be swapped with setElementsBean.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.beans;

import com.peltebex.larkcore.api.LinkagePropertyStatusSingleBean;

public class ZigBeeLinkagePropertySetSingleBean {
    private LinkagePropertyStatusSingleBean.ModelBean.ElementsBean elementsBean;
    private boolean selected;

    public ZigBeeLinkagePropertySetSingleBean(LinkagePropertyStatusSingleBean.ModelBean.ElementsBean elementsBean){
        this.elementsBean=elementsBean;
    }

    public LinkagePropertyStatusSingleBean.ModelBean.ElementsBean getElementsBean() {
        return elementsBean;
    }

    public void setElementsBean(LinkagePropertyStatusSingleBean.ModelBean.ElementsBean elementsBean) {
        this.elementsBean = elementsBean;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }


}
