package com.rentedex.cmp.cmpex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the error objects that handlers and plugins hand to pages: {code, message, detail}, and
 * requestID when the error belongs to a request.
 */
public class CMPToJsErrorEntityUtile {

    public static JSONObject creatError(int code, String message, String detail) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", code);
            error.put("message", message);
            error.put("detail", detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error;
    }

    public static JSONObject creatError(String requestId, int code, String message, String detail) {
        JSONObject error = creatError(code, message, detail);
        try {
            error.put("requestID", requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error;
    }

    /**
     * The error object as a CMPErrorCode, or null when it has no numeric code.
     */
    public static CMPErrorCode getCMPError(JSONObject error) {
        if (error == null) {
            return null;
        }
        double code = error.optDouble("code");
        if (Double.isNaN(code)) {
            return null;
        }
        return new CMPErrorCode((int) code, error.optString("message"), error.optString("detail", error.toString()));
    }
}
