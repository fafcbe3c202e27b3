/*
 * Wraps one ActionsBean from a LinkageActionTypeBean with a selectable flag that starts true, so a
 * screen can disable entries. The wrapped bean has no setter; only the flag changes after
 * construction.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.beans;

import com.peltebex.larkcore.api.LinkageActionTypeBean;

/**
 * 列表里的一项动作类型，已被联动用过时不可选
 */
public class ZigBeeLinkageActionTypeBean {
    private LinkageActionTypeBean.ActionsBean actionsBean;
    private boolean selectable = true;

    public ZigBeeLinkageActionTypeBean(LinkageActionTypeBean.ActionsBean actionsBean) {
        this.actionsBean = actionsBean;
    }

    public LinkageActionTypeBean.ActionsBean getActionsBean() {
        return actionsBean;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
