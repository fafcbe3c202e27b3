/*
 * Holds one device-state condition of a linkage: a dsn, the property name, the value it is
 * compared with, a Compare operator and a BaseType. Every field can be changed through setters
 * after construction. getItemType always returns DEVICE, which lets a list of
 * ZigBeeLinkageConditionBean items tell these apart from TIMER schedule conditions.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.beans;

import com.peltebex.larkcore.api.LinkageFunctionInfoResponseBean;

public class ZigBeeLinkageConditionDeviceBean implements ZigBeeLinkageConditionBean {

    private final String TAG = this.getClass().getSimpleName();

    private String dsn;
    private String propertyName;
    /**
     * The value is stored as a String whatever the property's real type, so callers must convert
     * it themselves before comparing.
     */
    private String propertyValue;
    private Compare compare;
    private BaseType baseType;
    /**
     * The constructor does not set this field, so it stays null until setOtherInfo is called;
     * readers of getOtherInfo must handle null.
     */
    private LinkageFunctionInfoResponseBean.ListBean otherInfo;

    public ZigBeeLinkageConditionDeviceBean(String dsn, String propertyName,
                                            String propertyValue, Compare compare, BaseType baseType) {
        this.dsn = dsn;
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
        this.compare = compare;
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

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    public Compare getCompare() {
        return compare;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }

    public BaseType getBaseType() {
        return baseType;
    }

    public void setBaseType(BaseType baseType) {
        this.baseType = baseType;
    }

    @Override
    public int getItemType() {
        return DEVICE;
    }
}
