package cmp.jsbridge.util;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a bridge plugin answers a page call with: the data and whether the call succeeded.
 */
public abstract class Result {
    private final Object data;

    protected Result(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public abstract boolean isSuccess();

    public PluginResult toPluginResult() {
        return toPluginResult(isSuccess() ? PluginResult.Status.OK : PluginResult.Status.ERROR, data);
    }

    /**
     * JSON objects and arrays and integers go to the page as they are, anything else as text.
     */
    public static PluginResult toPluginResult(PluginResult.Status status, Object data) {
        if (data == null) {
            return new PluginResult(status);
        } else if (data instanceof JSONObject) {
            return new PluginResult(status, (JSONObject) data);
        } else if (data instanceof JSONArray) {
            return new PluginResult(status, (JSONArray) data);
        } else if (data instanceof Integer) {
            return new PluginResult(status, (Integer) data);
        }
        return new PluginResult(status, data.toString());
    }
}
