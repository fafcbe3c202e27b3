/*
 * Builds a bridge response whose "code" and "msg" items are added through the inherited
 * appendParamItem, and keeps the jscallback name for getJscallback.
 */
package com.peltebex.larksdkcommon.h5.param;

public class LarkBridgeResponseOutputParam extends LarkBridgeParam {

    private String jscallback;

    public LarkBridgeResponseOutputParam(boolean isSuccess, String jscallback) {
        this.jscallback = jscallback;
        if (isSuccess) {
            appendParamItem("code", 200);
            appendParamItem("msg", "ok");
        } else {
            appendParamItem("code", 0);
            appendParamItem("msg", "error");
        }
    }

    /**
     * Every code given here gets msg "error", including 200, so use the boolean constructor for an
     * "ok" response.
     */
    public LarkBridgeResponseOutputParam(int code, String jscallback) {
        this.jscallback = jscallback;
        appendParamItem("code", code);
        appendParamItem("msg", "error");
    }

    public String getJscallback() {
        return jscallback;
    }
}
