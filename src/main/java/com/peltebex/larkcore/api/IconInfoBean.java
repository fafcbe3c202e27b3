package com.peltebex.larkcore.api;

/**
 * Icon of a product, from products/icon/{pid}.
 */
public class IconInfoBean {
    private String icon_url;

    public String getIcon_url() {
        return icon_url;
    }
}
