/*
 * Holds the platform list and the token map. getJSONObject builds a new org.json object on each
 * call, turning null fields into an empty array or object.
 */
package com.rentedex.push.entity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push platforms asked for and the device token of each, as handed to the page.
 */
public class PushRerturnParm {
    private String[] platforms;
    private Map<String, String> tokens;

    public String[] getPlatforms() {
        return platforms;
    }

    public void setPlatforms(String[] platforms) {
        this.platforms = platforms;
    }

    public Map<String, String> getTokens() {
        return tokens;
    }

    public void setTokens(Map<String, String> tokens) {
        this.tokens = tokens;
    }

    /** {"platforms": [...], "tokens": {platform: token}} */
    public JSONObject getJSONObject() {
        JSONObject object = new JSONObject();
        try {
            JSONArray platformArray = new JSONArray();
            // A null array gives "platforms": [] rather than leaving the key out.
            if (platforms != null) {
                for (String platform : platforms) {
                    platformArray.put(platform);
                }
            }
            object.put("platforms", platformArray);
            // new JSONObject(map) copies the entries, e.g. {"p1": "abc"} becomes "tokens": {"p1":
            // "abc"}.
            object.put("tokens", tokens == null ? new JSONObject() : new JSONObject(tokens));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
