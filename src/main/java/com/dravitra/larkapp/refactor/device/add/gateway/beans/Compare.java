/*
 * Converts between three forms of a combined-condition comparison operator: the enum constant, an
 * integer code from 1 to 6, and operator text such as ">=". Both lookups fall back to EQUAL when
 * nothing matches, so unknown input quietly becomes an equality test.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.beans;

/**
 * 组合条件比较运算符
 */
public enum Compare {

    // ==相同；
    EQUAL(1),
    // !=不同；
    DIFFERENT(2),
    //大于 >；
    GREATER(3),
    // >=大于等于；
    GE(4),
    // <小于；
    LESS(5),
    // <=小于等于；
    LE(6);

    private int value;

    Compare(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans values() in order. For example, 4 returns GE, while 0 or 7 match nothing and return
     * EQUAL.
     */
    public static Compare getInstance(int value) {
        for (Compare item : Compare.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        return EQUAL;
    }

    public static Compare getInstance(String text) {
        switch (text) {
            case "==":
                return EQUAL;
            case "!=":
                return DIFFERENT;
            case ">":
                return GREATER;
            case ">=":
                return GE;
            case "<":
                return LESS;
            case "<=":
                return LE;
        }
        return EQUAL;
    }

}
