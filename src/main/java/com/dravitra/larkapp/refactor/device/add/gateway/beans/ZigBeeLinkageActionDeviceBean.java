/*
 * Holds one action that sets a device property. The device, property name and data type are fixed
 * at construction, while the target value can be replaced with setPropertyValue. Optional function
 * info is attached separately, and getItemType tags the bean as a device action.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.beans;

import com.peltebex.larkcore.api.LinkageFunctionInfoResponseBean;

/**
 * Device-state action: propertyName of device dsn is set to propertyValue, read as baseType.
 */
public class ZigBeeLinkageActionDeviceBean implements ZigBeeLinkageActionBean {

    private String dsn;
    private String propertyName;
    private String propertyValue;
    private BaseType baseType;
    /**
     * Not set by the constructor, so it stays null until setOtherInfo is called.
     */
    private LinkageFunctionInfoResponseBean.ListBean otherInfo;

    public ZigBeeLinkageActionDeviceBean(String dsn, String propertyName, String propertyValue, BaseType baseType) {
        this.dsn = dsn;
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
        this.baseType = baseType;
    }

    public LinkageFunctionInfoResponseBean.ListBean getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(LinkageFunctionInfoResponseBean.ListBean otherInfo) {
        this.otherInfo = otherInfo;
    }

    public String getDsn() {
        return dsn;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    /**
     * Along with otherInfo, this is the only part of the action that can change; dsn, propertyName
     * and baseType have no setters.
     */
    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    public BaseType getBaseType() {
        return baseType;
    }

    @Override
    public int getItemType() {
        // DEVICE comes from ZigBeeLinkageActionBean and lets a mixed action list tell this kind
        // apart from notify actions.
        return DEVICE;
    }
}
