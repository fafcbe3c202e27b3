package com.peltebex.larkcore.api;

import java.util.List;

/**
 * Product ids: sent as the products to check, answered with those that support the linkage.
 */
public class LinkageDeviceSupportBean {
    private List<String> products;

    public List<String> getProducts() {
        return products;
    }

    public void setProducts(List<String> products) {
        this.products = products;
    }
}
