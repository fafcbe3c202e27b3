/*
 * Wraps an AylaGroup whose name string holds a JSON record, and on construction decodes it into a
 * display name, a type number and an update time. getStorageName encodes the same fields back into
 * that JSON shape, so a stored name reads back as the same values. Subclasses add their own fields
 * through a pair of hooks. decodeExtra reads them from the nested "param" object, and
 * getStoreParamMap supplies what gets written into it. decodeExtra is called from this
 * constructor, so it runs before any subclass field initializer.
 */
package com.dravitra.larkapp.refactor.beans;

import com.peltebex.larksdkcommon.group.beans.AylaGroup;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseGroupBean {
    protected String name;
    protected int type;
    protected long updateTime;
    protected AylaGroup groupResultBean;

    public BaseGroupBean(AylaGroup groupResultBean) {
        this.groupResultBean = groupResultBean;
        try {
            // the group name holds a JSON object with the bean's stored fields
            String storageName = groupResultBean.getName();
            // getString, getInt, getLong and getJSONObject throw when a key is missing or has the
            // wrong type. Fields set before the failure keep their values, but the catch then
            // forces type to -1.
            JSONObject jsonObject = new JSONObject(storageName);
            this.name = jsonObject.getString("groupName");
            this.type = jsonObject.getInt("groupType");
            this.updateTime = jsonObject.getLong("groupTime");
            JSONObject paramJSON = jsonObject.getJSONObject("param");
            // Because this runs inside the superclass constructor, a subclass field that
            // decodeExtra sets must have no initializer, or the initializer would run afterwards
            // and overwrite the decoded value.
            decodeExtra(paramJSON);
        } catch (Exception e) {
            // A type of -1 marks a record that could not be fully read, for example a plain
            // non-JSON group name or a subclass decodeExtra that threw.
            type = -1;
            e.printStackTrace();
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public final String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public AylaGroup getGroupResultBean() {
        return groupResultBean;
    }

    public final String getStorageName() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("groupName", name);
            jsonObject.put("groupType", type);
            // An updateTime of 0 counts as never set, so the current time is written instead. The
            // field itself is not updated, so each such call stamps a fresh time.
            long createTime = updateTime == 0 ? System.currentTimeMillis() : updateTime;
            jsonObject.put("groupTime", createTime);

            JSONObject paramJSON = new JSONObject();
            Map<String, Object> extraMap = getStoreParamMap();
            // The base hook returns null, which still writes an empty "param" object. That keeps
            // the record readable, because the constructor requires "param" to be present.
            if (extraMap != null) {
                for (String key : extraMap.keySet()) {
                    Object value = extraMap.get(key);
                    paramJSON.put(key, value);
                }
            }
            jsonObject.put("param", paramJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String getShowName() {
        return name;
    }

    /**
     * Default does nothing. Subclasses override it to read their fields, and any exception it
     * throws sends the constructor into its catch.
     */
    public void decodeExtra(JSONObject paramJSON) throws Exception {

    }

    protected Map<String, Object> getStoreParamMap() {
        return null;
    }
}
