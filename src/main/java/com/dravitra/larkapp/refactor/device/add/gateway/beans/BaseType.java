/*
 * Four constants, each with a fixed integer code that getValue returns unchanged; the codes are
 * not consecutive.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.beans;

/**
 * 属性的数据类型，value是联动字符串里的data_type编码
 */
public enum BaseType {

    INTEGER(2),
    STRING(5),
    DECIMAL(11),
    BOOLEAN(15);

    private int value;

    BaseType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
