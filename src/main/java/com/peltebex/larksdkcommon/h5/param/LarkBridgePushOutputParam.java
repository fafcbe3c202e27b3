package com.peltebex.larksdkcommon.h5.param;

/**
 * A push to the web page that answers no call: it carries the name of the pushed event instead of
 * a JS callback.
 */
public class LarkBridgePushOutputParam extends LarkBridgeParam {

    private String name;

    public LarkBridgePushOutputParam(String name) {
        this.name = name;
    }
}
