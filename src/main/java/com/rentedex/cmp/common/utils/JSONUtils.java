package com.rentedex.cmp.common.utils;

import org.json.JSONObject;

/**
 * Reading values out of JSON text.
 */
public class JSONUtils {
    /** The string under key in the JSON object text, or def when the key is missing or the text isn't an object. */
    public static String getString(String json, String key, String def) {
        try {
            JSONObject object = new JSONObject(json);
            return object.has(key) && !object.isNull(key) ? object.getString(key) : def;
        } catch (Exception e) {
            return def;
        }
    }
}
