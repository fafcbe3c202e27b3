/*
 * Carries one first-level category with its numeric id, its name in typeOne and its second-level
 * types in typeTwo. Each second-level type has a name, an icon, and connectType and connectMode
 * ints.
 */
package com.peltebex.larkcore.api;

import java.util.List;

/**
 * A product category with its sub types, from products/types.
 */
public class ProductTypesBean {
    private int typeId;
    private String typeOne;
    private List<TypeTwoBean> typeTwo;

    public int getTypeId() {
        return typeId;
    }

    public String getTypeOne() {
        return typeOne;
    }

    public List<TypeTwoBean> getTypeTwo() {
        return typeTwo;
    }

    /**
     * There are no setters; values come only from the fields as filled.
     */
    public static class TypeTwoBean {
        private String typeName;
        private String icon;
        /**
         * 1 Wi-Fi guide, 2 BLE, 3 BLE mesh, 4 ZigBee gateway, 5 and 6 scan.
         */
        private int connectType;
        private int connectMode;

        public String getTypeName() {
            return typeName;
        }

        public String getIcon() {
            return icon;
        }

        /**
         * Returns the raw int; values outside 1 to 6 are not checked here.
         */
        public int getConnectType() {
            return connectType;
        }

        public int getConnectMode() {
            return connectMode;
        }
    }
}
