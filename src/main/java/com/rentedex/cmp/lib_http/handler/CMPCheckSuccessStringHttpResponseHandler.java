package com.rentedex.cmp.lib_http.handler;

import org.json.JSONObject;

/**
 * A CMPStringHttpResponseHandler that also treats a 2xx JSON reply saying "success": false as an
 * error, handing that object to onError. Other bodies, plain text included, reach onSuccess.
 */
public abstract class CMPCheckSuccessStringHttpResponseHandler extends CMPStringHttpResponseHandler {

    @Override
    void deliver(String body) {
        JSONObject json = null;
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            // not a JSON object: plain text is a success
        }
        if (json != null && json.has("success") && !json.optBoolean("success", true)) {
            onError(json);
        } else {
            onSuccess(body);
        }
    }
}
