package com.peltebex.larksdkcommon.h5.param;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message from the SDK to the web page: the items appended under "params", plus the fields of
 * the subclass (the JS callback of a reply, or the name of a push).
 */
public class LarkBridgeParam {

    /**
     * Initialised here, so items appended by a subclass constructor land in it.
     */
    private Map<String, Object> params = new LinkedHashMap<>();

    /**
     * A later item with the same key replaces the earlier one.
     */
    public void appendParamItem(String key, Object value) {
        params.put(key, value);
    }

    /**
     * Serialises this object with its runtime class, so subclass fields are written too.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
