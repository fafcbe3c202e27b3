package com.peltebex.larksdkcommon.h5.param;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * A command from the web page: {"name": ..., "jscallback": ..., "params": {...}}. Parameter values
 * are as Gson reads them untyped: numbers are Doubles, arrays ArrayLists, objects Maps.
 */
public class LarkJavaScriptMode {

    private String name;
    private String jscallback;
    private Map<String, Object> params;

    public static LarkJavaScriptMode getInstance(String json) {
        return new Gson().fromJson(json, LarkJavaScriptMode.class);
    }

    public String getName() {
        return name;
    }

    public String getJscallback() {
        return jscallback;
    }

    /**
     * The raw value, or null when the parameter is absent.
     */
    public Object objectValueFromParams(String key) {
        if (params == null) {
            return null;
        }
        return params.get(key);
    }

    /**
     * Null when absent; a non-text value is turned into text.
     */
    public String stringValueFromParams(String key) {
        Object value = objectValueFromParams(key);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        return String.valueOf(value);
    }

    /**
     * 0 when absent or not a number; decimals are cut toward zero.
     */
    public int intValueFromParams(String key) {
        return (int) doubleValueFromParams(key);
    }

    /**
     * 0 when absent or not a number.
     */
    public float floatValueFromParams(String key) {
        return (float) doubleValueFromParams(key);
    }

    /**
     * Null when absent or not an array; the items are turned into text.
     */
    public String[] stringArrayValueFromParams(String key) {
        Object value = objectValueFromParams(key);
        if (!(value instanceof List)) {
            return null;
        }
        List list = (List) value;
        String[] array = new String[list.size()];
        for (int i = 0; i < array.length; i++) {
            Object item = list.get(i);
            array[i] = item == null ? null : String.valueOf(item);
        }
        return array;
    }

    /**
     * 0 when absent or not a number.
     */
    public double doubleValueFromParams(String key) {
        Object value = objectValueFromParams(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
