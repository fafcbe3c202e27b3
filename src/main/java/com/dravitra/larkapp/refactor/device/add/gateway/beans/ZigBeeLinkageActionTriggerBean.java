/*
 * Holds a notify action keyed by a trigger id, with selectable and selected flags for list
 * display. Selectable starts true and selected starts false.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.beans;

import androidx.annotation.StringRes;

import com.dravitra.larkapp.R;

/**
 * Notify action: the gateway fires trigger id (1 is the app notification).
 */
public class ZigBeeLinkageActionTriggerBean implements ZigBeeLinkageActionBean {

    private long id;
    private boolean selectable = true;
    private boolean selected;

    public ZigBeeLinkageActionTriggerBean(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @StringRes
    public int getName() {
        // Returns the same string resource for every id, so the id never changes the shown name.
        return R.string.display_notification;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getItemType() {
        // NOTIFY comes from ZigBeeLinkageActionBean and marks this bean as the notify kind of
        // action.
        return NOTIFY;
    }
}
