/*
 * Group bean for smart lists that keeps an image string and an action number in the group's param
 * JSON, reading them back with defaults so that records without these keys still decode.
 */
package com.dravitra.larkapp.refactor.beans;

import com.peltebex.larksdkcommon.group.beans.AylaGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmartListBean extends BaseGroupBean {
    protected String groupImage;
    /**
     * Has no initializer, so the value that decodeExtra sets during the superclass constructor is
     * kept.
     */
    protected int action;

    public SmartListBean(AylaGroup g) {
        super(g);
    }

    public int getAction() {
        return action;
    }

    public String getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(String groupImage) {
        this.groupImage = groupImage;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public void decodeExtra(JSONObject paramJSON) throws Exception {
        // optString and optInt fall back to "" and 0 instead of throwing, so a missing key does
        // not set the base type to -1.
        groupImage = paramJSON.optString("groupImage", "");
        action = paramJSON.optInt("groupAction", 0);
    }

    @Override
    protected Map<String, Object> getStoreParamMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("groupImage", groupImage);
        map.put("groupAction", action);
        return map;
    }
}
