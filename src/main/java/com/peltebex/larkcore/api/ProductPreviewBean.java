package com.peltebex.larkcore.api;

/**
 * Device given by an OEM share code: its dsn and product id.
 */
public class ProductPreviewBean {
    private String dsn;
    private String pid;

    public String getDsn() {
        return dsn;
    }

    public String getPid() {
        return pid;
    }
}
